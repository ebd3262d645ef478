/*
 * Gives access to stored app entries through a Room DAO, and separately builds an unsaved list of
 * Android TV launch entries from the package manager. Reads and deletes run on the caller's
 * thread, while insert hands the row to an AsyncTask and returns before it is written. getAppItem
 * loads the whole list and scans it, so its cost grows with the table. getAndroidTVAppItems never
 * touches the database and builds new AppItem objects on every call.
 */
package com.evlazo.android.fokusonlibrary.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.TextUtils;

import com.evlazo.android.fokusonlibrary.access.database.FokusOnRoomDatabase;
import com.evlazo.android.fokusonlibrary.dao.AppItemDao;
import com.evlazo.android.fokusonlibrary.model.AppItem;

import java.util.ArrayList;
import java.util.List;

public class AppService {

    public static final String TAG = "AppService";
    private AppItemDao mAppItemDao;

    public static final String CATEGORY_LEANBACK_SETTINGS =
            "android.intent.category.LEANBACK_SETTINGS";
    private static final String EXTRA_SEARCH_TYPE = "search_type";
    /**
     * These values go under the search_type extra of the two ACTION_ASSIST intents: 1 marks the
     * voice entry and 2 the keyboard entry.
     */
    private static final int SEARCH_TYPE_VOICE = 1;
    private static final int SEARCH_TYPE_KEYBOARD = 2;

    /**
     * The DAO is fetched once, here, from FokusOnRoomDatabase.getDatabase(context), and every
     * method of this instance reuses it.
     */
    public AppService(Context context){
        mAppItemDao = FokusOnRoomDatabase.getDatabase(context).appItemDao();
    }
    
    public List<AppItem> getAllAppItems(){
    	return mAppItemDao.getAllAppItems();
    }

    /**
     * Scans getAllAppItems in order and returns the first entry whose appId equals the argument,
     * or null when none does.
     */
    public AppItem getAppItem(String appId) {
        List<AppItem> allAppItems = getAllAppItems();
        for (AppItem appItem : allAppItems) {
            if(appItem.getAppId().equals(appId)){
                return appItem;
            }

        }

        return null;
    }

    /**
     * Returns at once and the row is written later on the AsyncTask's background thread, so a
     * getAppItem call straight after may not see it yet.
     */
    public void insert(AppItem app) {
        new insertAppItemAsyncTask(mAppItemDao).execute(app);
    }

    public void delete(String appId) {
        mAppItemDao.delete(appId);
    }

    /**
     * Builds the list in a fixed order: voice assist, keyboard assist, each leanback settings
     * activity that is not also a Wi-Fi settings activity, then the notification panel. For
     * example, three leanback settings activities, one of which also answers the Wi-Fi settings
     * action, give 2 + 2 + 1 = 5 items.
     */
    public List<AppItem> getAndroidTVAppItems(PackageManager packageManager) {
        List<AppItem> settings = new ArrayList<>();

        Intent intent = new Intent(Intent.ACTION_ASSIST)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.putExtra(EXTRA_SEARCH_TYPE, SEARCH_TYPE_VOICE);

        AppItem voiceSearch = new AppItem();
        voiceSearch.setLabel("Google Assist search by voice");
        voiceSearch.setAppId("android.intent.action.ASSIST.voice");
        voiceSearch.setIconUrl("");
        voiceSearch.setBannerUrl("");
        voiceSearch.setInfo(null);
        voiceSearch.setType("APP");
        voiceSearch.setLaunchable(true);
        voiceSearch.setIntent(intent);

        settings.add(voiceSearch);

        // Same action and flags as the voice intent; the search_type extra is the only thing that
        // differs between the two intents.
        Intent keyboardIntent = new Intent(Intent.ACTION_ASSIST)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        keyboardIntent.putExtra(EXTRA_SEARCH_TYPE, SEARCH_TYPE_KEYBOARD);

        AppItem keyboardSearch = new AppItem();
        keyboardSearch.setLabel("Google Assist search by keyboard");
        keyboardSearch.setAppId("android.intent.action.ASSIST.keyboard");
        keyboardSearch.setIconUrl("");
        keyboardSearch.setBannerUrl("");
        keyboardSearch.setInfo(null);
        keyboardSearch.setType("APP");
        keyboardSearch.setLaunchable(true);
        keyboardSearch.setIntent(keyboardIntent);

        settings.add(keyboardSearch);

        // Lists the activities that answer the Wi-Fi settings action in the leanback settings
        // category; the list is used only to filter the loop below.
        Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS)
                .addCategory(CATEGORY_LEANBACK_SETTINGS);
        final List<ResolveInfo> wifiInfoList =
                packageManager.queryIntentActivities(wifiIntent, 0);

        final Intent baseIntent = new Intent(Intent.ACTION_MAIN)
                .addCategory(CATEGORY_LEANBACK_SETTINGS);
        final List<ResolveInfo> resolveInfoList =
                packageManager.queryIntentActivities(baseIntent, PackageManager.GET_SIGNATURES);
        for (ResolveInfo info : resolveInfoList) {
            // Entries without activityInfo are skipped, since both the duplicate test and the
            // launch intent need its name and package.
            if (info.activityInfo == null) {
                continue;
            }

            // Remove duplicates from default Wi-Fi settings activity
            boolean isDuplicate = false;
            for (ResolveInfo wifiInfo : wifiInfoList) {
                if (wifiInfo.activityInfo == null) {
                    continue;
                }
                // An entry counts as a duplicate only when both the class name and the package
                // match; TextUtils.equals treats two nulls as equal and does not throw.
                if (TextUtils.equals(wifiInfo.activityInfo.name, info.activityInfo.name)
                        && TextUtils.equals(wifiInfo.activityInfo.packageName,
                        info.activityInfo.packageName)) {
                    isDuplicate = true;
                    break;
                }
            }

            if (!isDuplicate) {
                AppItem item = new AppItem();
                item.setLabel(info.loadLabel(packageManager).toString());
                // appId is the package name, so several settings activities from one package share
                // the same appId in this list.
                item.setAppId(info.activityInfo.packageName);
                item.setIconUrl("");
                item.setBannerUrl("");
                item.setInfo(info);
                item.setType("SETTINGS");
                item.setLaunchable(true);

                // Targets the exact activity through its component and clears its task, instead of
                // re-sending the leanback settings action.
                Intent makeMainIntent = Intent.makeMainActivity(
                        new ComponentName(info.activityInfo.packageName, info.activityInfo.name))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                item.setIntent(makeMainIntent);

                settings.add(item);
            }
        }

        AppItem notification = new AppItem();
        notification.setLabel("Notification");
        notification.setAppId("com.android.tv.action.OPEN_NOTIFICATIONS_PANEL");
        notification.setIconUrl("");
        notification.setBannerUrl("");
        notification.setInfo(null);
        notification.setType("SETTINGS");
        notification.setLaunchable(true);

        // A bare action with no component, so the system picks the handling activity when the
        // intent is launched.
        Intent makeMainIntent = new Intent("com.android.tv.action.OPEN_NOTIFICATIONS_PANEL");
        makeMainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notification.setIntent(makeMainIntent);

        settings.add(notification);

        return settings;
    }

    /**
     * Non-static inner class that keeps its own DAO reference; only params[0] is inserted, which
     * matches insert passing exactly one item.
     */
    private class insertAppItemAsyncTask extends AsyncTask<AppItem, Void, Void> {

        private AppItemDao mAsyncTaskDao;

        insertAppItemAsyncTask(AppItemDao appItemDao) { mAsyncTaskDao = appItemDao; }

        @Override
        protected Void doInBackground(final AppItem... params) {
            mAsyncTaskDao.insert(params[0]);
            return null;
        }

    }
	
}
