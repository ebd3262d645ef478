/*
 * Prepares a Robolectric device for the library's tests. It clears the library's static
 * singletons, registers leanback launcher apps with the shadow package manager, creates the TV and
 * system-notification content providers, and inserts rows into them. installTvInputs must run
 * before addTvChannel, because the insert goes through the TV provider it creates. Likewise,
 * installSystemNotifications must run before addSystemNotification. TV inputs are served by a
 * delegating ITvInputManager proxy backed by the nested TvInputService, which returns the list it
 * was built with.
 */
package com.evlazo.android.fokusonlibrary.api;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.tv.ITvInputManager;
import android.media.tv.TvContract;
import android.media.tv.TvInputInfo;

import com.android.providers.tv.TvProvider;
import com.android.tv.notifications.NotificationContentProvider;
import com.evlazo.android.fokusonlibrary.access.database.FokusOnRoomDatabase;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractSystemNotifications;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** What the library's tests share: fresh singletons, the TV system. */
public final class LibraryTestSupport {

    /**
     * Resource ids for the app icon and banner. installTvApp maps both to a drawable for each
     * installed package, so loading either by package resolves.
     */
    private static final int ICON = 0x7f0a0001;
    private static final int BANNER = 0x7f0a0002;

    private LibraryTestSupport() {
    }

    /** The library keeps process-wide singletons; a test's new application needs fresh ones. */
    public static void resetSingletons() {
        // Each field is set by name through reflection, so renaming one of these fields fails here
        // at run time rather than at compile time.
        ReflectionHelpers.setStaticField(BaseController.class, "sContext", null);
        ReflectionHelpers.setStaticField(AppsController.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ApplicationController.class, "sInstance", null);
        ReflectionHelpers.setStaticField(WidgetPortalController.class, "sInstance", null);
        ReflectionHelpers.setStaticField(FokusOnRoomDatabase.class, "INSTANCE", null);
    }

    /** Puts a leanback launcher activity of package pkg on the device. */
    public static void installTvApp(String pkg, String label, boolean withBanner) {
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = pkg + ".Main";
        activity.nonLocalizedLabel = label;
        activity.icon = ICON;
        // A banner id of 0 means no banner, so an app installed without one has no banner resource
        // to load.
        activity.banner = withBanner ? BANNER : 0;
        activity.applicationInfo = new ApplicationInfo();
        activity.applicationInfo.packageName = pkg;
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = activity;
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The app is registered for the MAIN intent with the LEANBACK_LAUNCHER category, so
        // queries for that intent list it.
        packageManager.addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER), info);
        // One 4x4 ARGB bitmap is returned for both the icon id and the banner id.
        BitmapDrawable image = new BitmapDrawable(null, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        packageManager.addDrawableResolution(pkg, ICON, image);
        packageManager.addDrawableResolution(pkg, BANNER, image);
    }

    /** Gives the device the TV provider and a TV input service that lists inputs with these ids. */
    public static void installTvInputs(String... inputIds) {
        // Creates the TV provider under TvContract's authority, so content resolver calls on
        // TvContract URIs reach it.
        Robolectric.buildContentProvider(TvProvider.class).create(TvContract.AUTHORITY);
        final List<TvInputInfo> inputs = new ArrayList<>();
        for (String id : inputIds) {
            // Created through Shadow without calling a constructor, and only the id field is set,
            // so every other field keeps its default.
            TvInputInfo input = Shadow.newInstanceOf(TvInputInfo.class);
            ReflectionHelpers.setField(input, "mId", id);
            inputs.add(input);
        }
        // Registered under the tv_input service name. The proxy forwards each ITvInputManager call
        // to the method with the same signature on TvInputService, which here is only
        // getTvInputList.
        ShadowServiceManager.addBinderService("tv_input", ITvInputManager.class,
                ReflectionHelpers.createDelegatingProxy(ITvInputManager.class, new TvInputService(inputs)));
    }

    /**
     * Inserts one channel row through the provider that installTvInputs created; browsable is
     * stored as 1 or 0.
     */
    public static void addTvChannel(String inputId, String number, String name, boolean browsable) {
        ContentValues values = new ContentValues();
        values.put(TvContract.Channels.COLUMN_INPUT_ID, inputId);
        values.put(TvContract.Channels.COLUMN_DISPLAY_NUMBER, number);
        values.put(TvContract.Channels.COLUMN_DISPLAY_NAME, name);
        values.put(TvContract.Channels.COLUMN_BROWSABLE, browsable ? 1 : 0);
        RuntimeEnvironment.getApplication().getContentResolver().insert(TvContract.Channels.CONTENT_URI, values);
    }

    /** Gives the device Android TV's system notification provider. */
    public static void installSystemNotifications() {
        Robolectric.buildContentProvider(NotificationContentProvider.class)
                .create(ContentProviderContractSystemNotifications.AUTHORITY);
    }

    /**
     * Adds a dismissible notification row from a fixed package, keyed by the given sbnKey.
     */
    public static void addSystemNotification(String sbnKey, String title) {
        ContentValues values = new ContentValues();
        values.put("sbn_key", sbnKey);
        values.put("package_name", "com.example.tv");
        values.put("title", title);
        values.put("dismissible", 1);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(ContentProviderContractSystemNotifications.CONTENT_URI, values);
    }

    /** The one call of the TV input service that the library makes. */
    public static class TvInputService {
        private final List<TvInputInfo> mInputs;

        TvInputService(List<TvInputInfo> inputs) {
            mInputs = inputs;
        }

        /**
         * The userId is ignored, so every user gets the same list.
         */
        public List<TvInputInfo> getTvInputList(int userId) {
            return mInputs;
        }
    }
}
