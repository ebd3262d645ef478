/*
 * Tests AppsController. It builds the list of installed TV apps, keeps a per-app open count in its
 * Room database, and serves app icons and banners as WebResourceResponse objects. Lists come back
 * through callbacks: getApps answers a single request, and registered apps listeners hear about
 * later changes. Singletons are reset before and after each test so the database and controller do
 * not carry over. loadApps waits for the first delivered list.
 */
package com.evlazo.android.fokusonlibrary.api;

import static com.evlazo.android.TestSupport.await;
import static com.evlazo.android.fokusonlibrary.api.LibraryTestSupport.installTvApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.webkit.WebResourceResponse;

import com.evlazo.android.fokusonlibrary.access.database.FokusOnRoomDatabase;
import com.evlazo.android.fokusonlibrary.dao.AppItemDao;
import com.evlazo.android.fokusonlibrary.model.AppItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class AppsControllerTest {

    private Application mApp;
    private AppsController mApps;

    @Before
    public void setUp() {
        LibraryTestSupport.resetSingletons();
        mApp = RuntimeEnvironment.getApplication();
        mApps = AppsController.getInstance(mApp);
    }

    @After
    public void tearDown() {
        LibraryTestSupport.resetSingletons();
    }

    private List<AppItem> loadApps() throws InterruptedException {
        List<List<AppItem>> loaded = new ArrayList<>();
        // getApps answers asynchronously, so await polls until the callback has added a list.
        mApps.getApps(loaded::add);
        await(() -> !loaded.isEmpty());
        return loaded.get(0);
    }

    private static AppItem find(List<AppItem> apps, String appId) {
        for (AppItem app : apps) {
            if (app.getAppId().equals(appId)) {
                return app;
            }
        }
        return null;
    }

    @Test
    public void listsTvAppsAndCountsTheirOpening() throws Exception {
        // The last argument of installTvApp decides whether the app gets a banner;
        // answersIconAndBannerRequests shows true yields a PNG and false a 404.
        installTvApp("com.example.tv", "Example TV", true);
        List<List<AppItem>> changed = new ArrayList<>();
        mApps.registerAppsListener(changed::add);

        AppItem tv = find(loadApps(), "com.example.tv");
        assertEquals("Example TV", tv.getLabel());
        // The icon URL is built from the app id under a fixed host and path.
        assertEquals("http://androidplatform.net/icon?id=com.example.tv", tv.getIconUrl());
        assertEquals(0, tv.getNoOfTimesOpened());

        // launchApp returns true and starts the package's Main activity.
        assertTrue(mApps.launchApp("com.example.tv"));
        assertEquals(new ComponentName("com.example.tv", "com.example.tv.Main"),
                shadowOf(mApp).getNextStartedActivity().getComponent());
        await(() -> !changed.isEmpty());
        // The open count reaches 1 both in the listener's update and in a fresh load, so the
        // increment was stored and not only sent out.
        assertEquals(1, find(changed.get(0), "com.example.tv").getNoOfTimesOpened());
        assertEquals(1, find(loadApps(), "com.example.tv").getNoOfTimesOpened());
    }

    @Test
    public void forgetsTheCountsOfUninstalledApps() throws Exception {
        AppItemDao dao = FokusOnRoomDatabase.getDatabase(mApp).appItemDao();
        AppItem gone = new AppItem();
        gone.setAppId("com.example.gone");
        // The row is inserted on another thread because Room refuses database access on the main
        // thread by default.
        Executors.newSingleThreadExecutor().submit(() -> dao.insert(gone)).get();
        mApps.registerAppsListener(apps -> { });

        // Loading drops an app that is no longer installed from the list and also deletes its
        // stored row.
        assertNull(find(loadApps(), "com.example.gone"));
        assertNull(Executors.newSingleThreadExecutor().submit(() -> dao.getAppItem("com.example.gone")).get());
    }

    @Test
    public void answersIconAndBannerRequests() throws Exception {
        installTvApp("com.example.tv", "Example TV", true);
        installTvApp("com.example.plain", "Plain", false);
        mApps.registerAppsListener(apps -> { });
        loadApps();

        WebResourceResponse icon = mApps.getAppIconWebResourceResponse("com.example.tv");
        assertEquals("image/png", icon.getMimeType());
        // A non-negative first read shows the icon stream holds at least one byte.
        assertTrue(icon.getData().read() >= 0);
        assertEquals("image/png", mApps.getAppBannerWebResourceResponse("com.example.tv").getMimeType());
        // An installed app with no banner gets a 404 response rather than null. For an unknown
        // app, the icon lookup returns null and launchApp returns false.
        assertEquals(404, mApps.getAppBannerWebResourceResponse("com.example.plain").getStatusCode());
        assertNull(mApps.getAppIconWebResourceResponse("com.example.unknown"));
        assertFalse(mApps.launchApp("com.example.unknown"));
    }
}
