/*
 * Robolectric tests for the hidden debug-settings path. Tapping four corner buttons on the main
 * hybrid screen finishes that screen and starts DebugSettingActivity. That activity asks for a
 * password, shows device details, can email them, and checks a new portal URL before saving it.
 * setUp saves an empty redirect router URL and then builds the main activity, so every test starts
 * from the same stored setting. tearDown resets the media router through the shared test helper. A
 * third test checks that the corner buttons hide once three seconds pass without taps.
 */
package com.evlazo.android.activity.nativeviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evlazo.android.R;
import com.evlazo.android.TestSupport;
import com.evlazo.android.activity.hybridviews.MainHybridMultiscreenActivity;
import com.evlazo.android.fokusonlibrary.api.SettingController;
import com.evlazo.android.fokusonlibrary.model.Setting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DebugSettingActivityTest {

    /**
     * The corners run clockwise from the top left, which is the order the first test taps them in.
     */
    private static final int[] CORNERS = {R.id.debugButtonLeftTop, R.id.debugButtonRightTop, R.id.debugButtonRightBottom, R.id.debugButtonLeftBottom};

    private final Application app = RuntimeEnvironment.getApplication();
    private MainHybridMultiscreenActivity main;

    @Before
    public void setUp() {
        SettingController settings = SettingController.getInstance(app);
        Setting setting = settings.getSetting();
        // The cleared value is saved through update before the main activity is built, so the
        // activity never sees a router URL left over from an earlier test.
        setting.setRedirectRouterUrl("");
        settings.update(setting);
        // setup() drives the activity through create, start and resume, so the corner buttons
        // exist and are laid out before any test reads them.
        main = Robolectric.buildActivity(MainHybridMultiscreenActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestSupport.resetMediaRouter();
    }

    @Test
    public void theCornerTapsOpenThePasswordedSettingsThatShowTheDeviceAndSaveAValidPortal() {
        for (int corner : CORNERS) {
            View button = main.findViewById(corner);
            // The taps come straight after setup, well inside the window that
            // theTapsMustComeInTime shows closing at three seconds.
            assertEquals(View.VISIBLE, button.getVisibility());
            button.performClick();
        }
        // The fourth tap finishes the main screen. The settings activity is then built from the
        // intent the main screen started, so it gets whatever extras that intent carries.
        assertTrue(main.isFinishing());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DebugSettingActivity.class.getName(), intent.getComponent().getClassName());
        DebugSettingActivity settings = Robolectric.buildActivity(DebugSettingActivity.class, intent).setup().get();

        // A wrong password must raise a toast first; only then is the right one entered.
        enter(settings, R.id.debugSettingPassword, "guess");
        settings.findViewById(R.id.debugSettingBtnOk).performClick();
        assertEquals("Wrong password", toast());
        enter(settings, R.id.debugSettingPassword, "change_me_password_1");
        settings.findViewById(R.id.debugSettingBtnOk).performClick();
        // Running the queued main-looper work lets the prompt give way to the info view before its
        // text views are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Versionname: 3.29.3", text(settings, R.id.debugInfoVersionName));
        assertEquals("Portal url: http://127.0.0.1:8480", text(settings, R.id.debugInfoPortalUrl));
        settings.findViewById(R.id.debugInfoDeviceSendEmailButton).performClick();
        // The email button starts a chooser, and the ACTION_SEND intent sits inside it under
        // EXTRA_INTENT.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Portalurl: http://127.0.0.1:8480"));

        // A value that does not parse as a URL is refused with a toast and the screen stays open.
        // A valid URL is saved and closes the screen.
        enter(settings, R.id.fragment_debug_setting_portalurl_et, "not a url");
        settings.findViewById(R.id.fragment_debug_setting_save).performClick();
        assertEquals("Invalid portal url", toast());
        assertFalse(settings.isFinishing());

        enter(settings, R.id.fragment_debug_setting_portalurl_et, "http://127.0.0.1:9480");
        settings.findViewById(R.id.fragment_debug_setting_save).performClick();
        assertTrue(settings.isFinishing());
        // Reading the URL back from SettingController proves the save reached the stored setting,
        // not just the view.
        assertEquals("http://127.0.0.1:9480", SettingController.getInstance(app).getSetting().getPortalClientUrl());
    }

    @Test
    public void aRecreatedScreenKeepsOnePromptAndThenOneSettings() {
        // The extra makes the activity open on the password prompt.
        Intent intent = new Intent(app, DebugSettingActivity.class).putExtra(DebugSettingActivity.BUNDLE_KEY_REQUEST_PASSWORD, true);
        ActivityController<DebugSettingActivity> controller = Robolectric.buildActivity(DebugSettingActivity.class, intent).setup();
        // Recreating the activity before the password is entered must leave one child in the
        // container, so the restored fragment is not stacked on a new one.
        controller.recreate();
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.fragment_container)).getChildCount());

        enter(controller.get(), R.id.debugSettingPassword, "change_me_password_1");
        controller.get().findViewById(R.id.debugSettingBtnOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After a successful password the activity is recreated again. It must still hold one
        // child, and that child must now be the info view.
        controller.recreate();
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.fragment_container)).getChildCount());
        assertEquals("Versionname: 3.29.3", text(controller.get(), R.id.debugInfoVersionName));
    }

    @Test
    public void theTapsMustComeInTime() {
        // Three seconds with no taps must leave all four corner buttons GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        for (int corner : CORNERS) {
            assertEquals(View.GONE, main.findViewById(corner).getVisibility());
        }
    }

    private static void enter(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // The toast uses a custom view, so its message comes from the toast_text view. Only the
        // latest toast is kept, so each check reads the toast from the click just before it.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }
}
