/*
 * Tests for StartupActivity, the launcher entry. It applies the saved native UI language and asks
 * for READ_PHONE_STATE. It opens MainHybridMultiscreenActivity only once that permission is
 * granted. The rationale and denial paths show a dialog fragment tagged TAG_FRAGMENT_DIALOG_ERROR,
 * whose buttons either ask again, open the app's system settings page, or close the app. launch()
 * resolves the manifest's launcher intent. deny() forces a first request and then sets the
 * rationale flag the denial handler will see. nextStarted() skips the permission-request intents
 * that Robolectric records as started activities. shownDialog() runs pending looper work before
 * fetching the dialog.
 */
package com.evlazo.android.activity.nativeviews;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.evlazo.android.activity.hybridviews.MainHybridMultiscreenActivity;
import com.evlazo.android.fokusonlibrary.api.ApplicationController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

    private static final String PERMISSION = Manifest.permission.READ_PHONE_STATE;

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the app as the launcher does, through the manifest's MAIN/LAUNCHER activity. */
    private StartupActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Checking the component proves that the manifest really names StartupActivity as the
        // launcher, rather than just building the class directly.
        assertEquals(StartupActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(StartupActivity.class, intent).setup().get();
    }

    @Test
    public void startAppliesTheSavedLanguageAsksForThePermissionThenOpensTheMainScreen() throws Exception {
        // The saved language is German while the resources are English. After launch, a German
        // configuration shows the activity applied the saved preference itself.
        ApplicationController.getInstance(app).setPreferredNativeUILanguage(app, "de");
        app.getResources().getConfiguration().setLocale(java.util.Locale.ENGLISH);

        StartupActivity activity = launch();

        assertEquals("de", activity.getResources().getConfiguration().locale.getLanguage());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{PERMISSION}, request.requestedPermissions);
        // The request is made but the activity keeps running, waiting for the answer.
        assertFalse(activity.isFinishing());

        // The grant is recorded with the shadow application as well as delivered to the callback,
        // so any later permission check also sees it granted.
        shadowOf(app).grantPermissions(PERMISSION);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_GRANTED});

        // A grant makes the activity finish itself and start the main screen.
        assertTrue(activity.isFinishing());
        assertEquals(MainHybridMultiscreenActivity.class.getName(),
                nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void aGrantedPermissionGoesStraightToTheMainScreen() {
        // With the permission already held, launch skips the request and starts the main screen
        // directly.
        shadowOf(app).grantPermissions(PERMISSION);
        StartupActivity activity = launch();
        assertEquals(MainHybridMultiscreenActivity.class.getName(),
                nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void theRationaleDialogsOkAsksForThePermission() {
        // When a rationale is due, the dialog appears first and no request is made until its OK
        // button is pressed.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSION, true);
        StartupActivity activity = launch();
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());

        AlertDialog dialog = shownDialog(activity);
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        assertArrayEquals(new String[]{PERMISSION}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void aDenialForGoodOffersTheSettingsAndItsButtonsActAsLabelled() {
        // With no rationale after a denial, the dialog offers Settings and Close.
        StartupActivity activity = deny(false);
        AlertDialog dialog = shownDialog(activity);
        assertEquals("Settings", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Close", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        click(dialog, DialogInterface.BUTTON_POSITIVE);

        Intent settings = nextStarted(activity);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // Settings opens the system details page for this package through a package: URI, then
        // finishes the activity.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertTrue(activity.isFinishing());

        // A fresh activity is needed for the Close path because the first one has already
        // finished. Close finishes without starting anything.
        StartupActivity closed = deny(false);
        click(shownDialog(closed), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(closed.isFinishing());
        assertEquals(null, nextStarted(closed));
    }

    @Test
    public void aDenialWithRationaleOffersToTryAgainOrClose() {
        // When a rationale is due after a denial, the dialog offers Try again and Close.
        StartupActivity activity = deny(true);
        AlertDialog dialog = shownDialog(activity);
        assertEquals("Try again", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Close", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();

        click(dialog, DialogInterface.BUTTON_POSITIVE);

        // Try again issues a new request, which the reference comparison detects, and the activity
        // stays open.
        assertTrue(first != shadowOf(activity).getLastRequestedPermission());
        assertFalse(activity.isFinishing());

        StartupActivity closed = deny(true);
        click(shownDialog(closed), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(closed.isFinishing());
    }

    /** Launches, then answers the permission request with a denial. */
    private StartupActivity deny(boolean rationale) {
        // The rationale flag is off during launch, so launch asks for the permission directly
        // instead of showing the dialog. The caller's value is set only afterwards, so only the
        // denial handler sees it.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSION, false);
        StartupActivity activity = launch();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSION, rationale);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_DENIED});
        return activity;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Click handlers can post work, so the main looper is drained before the result is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity started, past the system's permission requests. */
    private static Intent nextStarted(StartupActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Robolectric records each permission request as a started activity with this action. The
        // loop drops those and returns the first real start, or null when none is left.
        while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    private static AlertDialog shownDialog(StartupActivity activity) {
        // Draining the looper first lets a pending fragment transaction commit, so the tagged
        // dialog fragment can be found.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag("TAG_FRAGMENT_DIALOG_ERROR");
        return (AlertDialog) fragment.getDialog();
    }
}
