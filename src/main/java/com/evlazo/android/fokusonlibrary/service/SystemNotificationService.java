/*
 * Reads and acts on system notifications. A content provider gives the notification count and the
 * full notification list. Opening or dismissing a notification is done by broadcasting a VIEW or
 * DELETE intent to the TV recommendations package, carrying the notification's key in the
 * "sbn_key" extra.
 */
package com.evlazo.android.fokusonlibrary.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractSystemNotifications;

public class SystemNotificationService {
    private static final String TAG = "SystemNotificationService";

    /**
     * setPackage with this name means only that package receives the open and dismiss broadcasts.
     */
    private static final String TVRECOMMENDATIONS_PACKAGE_NAME = "com.google.android.tvrecommendations";

    /**
     * Returns 0 when the query gives no cursor or no rows; otherwise it reads the "count" column
     * of the first row only.
     */
    public int getNotificationCount(Context context) {
        Cursor cursor = context.getContentResolver().query(ContentProviderContractSystemNotifications.NOTIF_COUNT_CONTENT_URI, null, null, null, null);
        int count = 0;
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                count = cursor.getInt(cursor.getColumnIndex("count"));
            }
            cursor.close();
        }
        return count;
    }

    /**
     * The caller receives the open cursor and is responsible for closing it.
     */
    public Cursor getAllNotifications(Context context) {
        return context.getContentResolver().query(ContentProviderContractSystemNotifications.CONTENT_URI, ContentProviderContractSystemNotifications.PROJECTION, null, null, null);
    }

    public void openNotfication(Context context, String sbnKey) {
        // ACTION_VIEW asks the receiving package to open the notification identified by sbnKey.
        Intent broadcastIntent = new Intent(Intent.ACTION_VIEW);
        broadcastIntent.setPackage(TVRECOMMENDATIONS_PACKAGE_NAME);
        broadcastIntent.putExtra("sbn_key", sbnKey);
        context.sendBroadcast(broadcastIntent);
    }

    public void dismissNotification(Context context, String sbnKey) {
        // Same broadcast as openNotfication, but ACTION_DELETE asks the package to dismiss the
        // notification.
        Intent broadcastIntent = new Intent(Intent.ACTION_DELETE);
        broadcastIntent.setPackage(TVRECOMMENDATIONS_PACKAGE_NAME);
        broadcastIntent.putExtra("sbn_key", sbnKey);
        context.sendBroadcast(broadcastIntent);
    }
}
