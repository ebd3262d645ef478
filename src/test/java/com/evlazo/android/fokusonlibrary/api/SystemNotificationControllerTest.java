/*
 * Exercises SystemNotificationController against notifications installed through
 * LibraryTestSupport. It counts and lists them, follows the count through a listener bound to an
 * activity, and checks the intents that open, dismiss and panel requests produce. Each test resets
 * the library singletons and builds a fresh controller on the Robolectric application. loadList
 * and loadCount wrap the callback-based getters and block until the first answer arrives.
 */
package com.evlazo.android.fokusonlibrary.api;

import static com.evlazo.android.fokusonlibrary.api.LibraryTestSupport.addSystemNotification;
import static com.evlazo.android.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.evlazo.android.fokusonlibrary.model.SystemNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SystemNotificationControllerTest {

    private Application mApp;
    private SystemNotificationController mController;

    @Before
    public void setUp() {
        LibraryTestSupport.resetSingletons();
        mApp = RuntimeEnvironment.getApplication();
        mController = new SystemNotificationController(mApp);
    }

    /**
     * The controller answers through a callback that may run later, so the result is collected
     * into a list and awaited; only the first delivered list is returned.
     */
    private List<SystemNotification> loadList() throws InterruptedException {
        List<List<SystemNotification>> lists = new ArrayList<>();
        mController.getSystemNotificationList(lists::add);
        await(() -> !lists.isEmpty());
        return lists.get(0);
    }

    private int loadCount() throws InterruptedException {
        List<Integer> counts = new ArrayList<>();
        mController.getNotificationCount(counts::add);
        await(() -> !counts.isEmpty());
        return counts.get(0);
    }

    @Test
    public void countsListsOpensAndDismissesSystemNotifications() throws Exception {
        LibraryTestSupport.installSystemNotifications();
        addSystemNotification("0|com.example.tv|1", "Update ready");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> liveCounts = new ArrayList<>();
        // The listener reports each new count. Waiting for 1 makes sure the first notification has
        // been seen before the one-shot getters are checked.
        mController.registerNotificationCountListener(activity, liveCounts::add);
        await(() -> liveCounts.contains(1));

        assertEquals(1, loadCount());
        SystemNotification notification = loadList().get(0);
        assertEquals("Update ready", notification.getTitle());
        assertEquals("0|com.example.tv|1", notification.getSbnKey());
        assertEquals(1, notification.getDismissable());

        // Both requests go out as broadcasts in call order: index 0 is the ACTION_VIEW for
        // opening, and index 1 is the ACTION_DELETE for dismissing. The delete intent is aimed at
        // the recommendations package and carries the notification's sbn key as its extra.
        mController.openSystemNotification(notification);
        mController.dismissSystemNotification(notification);
        List<Intent> sent = shadowOf(mApp).getBroadcastIntents();
        assertEquals(Intent.ACTION_VIEW, sent.get(0).getAction());
        assertEquals(Intent.ACTION_DELETE, sent.get(1).getAction());
        assertEquals("com.google.android.tvrecommendations", sent.get(1).getPackage());
        assertEquals("0|com.example.tv|1", sent.get(1).getStringExtra("sbn_key"));

        addSystemNotification("0|com.example.tv|2", "Recording done");
        // Adding a second notification must push a new count of 2 to the listener, which is still
        // registered; it is only unregistered afterwards.
        await(() -> liveCounts.get(liveCounts.size() - 1) == 2);
        mController.unregisterNotificationCountListener(activity);

        // The panel opens as an activity started from the application context, and Android
        // requires FLAG_ACTIVITY_NEW_TASK when starting an activity from outside an activity.
        mController.openSystemNotificationPanel();
        Intent panel = shadowOf(mApp).getNextStartedActivity();
        assertEquals("com.android.tv.action.OPEN_NOTIFICATIONS_PANEL", panel.getAction());
        assertTrue((panel.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void withoutTheSystemProviderThereIsNothingToShow() throws Exception {
        // With no notifications installed, the getters report a count of 0 and an empty list
        // rather than failing.
        assertEquals(0, loadCount());
        assertTrue(loadList().isEmpty());
    }
}
