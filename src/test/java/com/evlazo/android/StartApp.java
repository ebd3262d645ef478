package com.evlazo.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;

import backend.BackendStandIn;

/**
 * The start of the app here: launches it as a launcher would, with the backend stand-in on
 * 127.0.0.1:8480 (the settings' default), lets the start run, prints the activities and fragments
 * that show and the portal URL the WebView loaded, and saves the screen to target/start.png.
 * Run: mvn -B -o test -Dtest=StartApp -DfailIfNoTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = TestSupport.LoadingWebView.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started before the app, so the startup's first requests reach the backend; the finally
        // block stops it even when a step fails.
        BackendStandIn.start(8480);
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The user allows the permission that the startup asks for.
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = null;
            // Builds each activity that the previous one started, until one starts no other;
            // activity is then the last one built.
            while (intent != null) {
                activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup().get();
                // A finished activity is still printed, and the activity it started is still
                // followed.
                System.out.println("Activity: " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
                intent = shadowOf(activity).getNextStartedActivity();
            }
            // Waits up to 20 s of wall clock time for the first non-javascript URL that any
            // WebView loaded.
            String portalUrl = TestSupport.runUntilPageLoaded();
            for (Fragment fragment : activity.getFragmentManager().getFragments()) {
                System.out.println("Fragment: " + fragment.getClass().getName() + (fragment.isVisible() ? "" : " (not visible)"));
            }
            System.out.println("Portal URL: " + portalUrl);
            View screen = activity.getWindow().getDecorView();
            // The decor view must already be laid out; a width or height of 0 makes createBitmap
            // throw.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The path is relative to the working directory.
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: target/start.png");
        } finally {
            BackendStandIn.stop();
        }
    }
}
