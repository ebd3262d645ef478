/*
 * Stores notifications through a content provider and schedules a wake-up broadcast alarm for each
 * one. schedule assigns or reuses a request code, puts the serialized notification in the intent,
 * inserts the row and sets the alarm at the trigger date; delete rebuilds the PendingIntent from
 * the same request code to cancel the alarm and removes the row. The PendingIntent helper is the
 * shared link, so the intent and request code given to delete must match those used when
 * scheduling.
 */
package com.evlazo.android.fokusonlibrary.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractNotifications;
import com.evlazo.android.fokusonlibrary.model.Notification;
import com.evlazo.android.fokusonlibrary.transformer.NotificationTransformer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public class NotificationService extends BaseService {
    private static final String TAG = NotificationService.class.getSimpleName();

    private Context mContext;
    private AlarmManager mAlarmManager;

    public NotificationService(Context context) {
        mContext = context;
    }

    /**
     * Add the notification to the internal scheduler.
     * If the notification already contains a requestCode then this one will be used instead otherwise
     * a new one will be generated and set in the notification.
     *
     * @param intent           the intent containing all information necessary for creating the pending intent
     * @param notification     the notification to be scheduled
     */
    public void schedule(Intent intent, Notification notification) {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(notification.getTriggerDate());

        // Generate a requestCode for the pendingIntent,
        // if the notification does not already contain one
        int requestCode;
        // -1 marks a notification with no request code yet; a generated code is written back into
        // the notification so the stored row and later delete calls can rebuild the same
        // PendingIntent.
        if (notification.getRequestCode() == -1) {
            requestCode = generateRequestCode();
            notification.setRequestCode(requestCode);
        } else {
            requestCode = notification.getRequestCode();
        }

        // The notification travels as Java-serialized bytes; if serialization fails the extra
        // holds null.
        intent.putExtra("BUNDLE_KEY_NOTIFICATION", convertToByteArray(notification));
        // Runs after the request code is written back, so the content values built from the
        // notification see that code.
        insert(notification);
        PendingIntent pendingIntent = getPendingIntent(mContext, intent, requestCode);

        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        // On API 23 and up the exact alarm also fires in Doze; on 19 to 22 setExact is used
        // because set became inexact from 19; below 19 plain set is already exact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, notification.getTriggerDate(), pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, notification.getTriggerDate(), pendingIntent);
        } else {
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, notification.getTriggerDate(), pendingIntent);
        }
    }

    /**
     * Uses Java object serialization, so Notification and its fields must be serializable; returns
     * null when an IOException occurs.
     */
    private byte[] convertToByteArray(Notification notification) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutput out = null;
        byte[] yourBytes;
        try {
            out = new ObjectOutputStream(bos);
            out.writeObject(notification);
            out.flush();
            yourBytes = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            yourBytes = null;

        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return yourBytes;
    }

    /**
     * insert task in the database
     *
     * @param notification The notification
     */
    private long insert(Notification notification) {
        NotificationTransformer notificationTransformer = new NotificationTransformer();
        ContentValues contentValues = notificationTransformer.notificationToContentValues(notification);
        Uri uri = mContext.getContentResolver().insert(ContentProviderContractNotifications.CONTENT_URI, contentValues);
        return ContentUris.parseId(uri);
    }

    /**
     * Delete the notification from the scheduler
     *
     * @param intent       the intent containing all information necessary for creating the pending intent,
     *                     which is necessary in order to remove the notification from the scheduler
     *                       @param notification The notification
     */
    public int delete(Intent intent, com.evlazo.android.fokusonlibrary.model.Notification notification) {
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // Extras play no part in PendingIntent matching, so cancellation depends only on the
        // request code and the intent's action, data, type, component and categories.
        intent.putExtra("BUNDLE_KEY_NOTIFICATION", notification);

        mAlarmManager.cancel(getPendingIntent(mContext, intent, notification.getRequestCode()));
        String selection = "notification_id=?";
        // The row is deleted by the notification's id; the return value is the number of rows
        // removed.
        String[] selectionArgs = {"" + notification.getId()};
        return mContext.getContentResolver().delete(ContentProviderContractNotifications.CONTENT_URI, selection, selectionArgs);
    }

    /**
     * Get notification list
     */
    public List<com.evlazo.android.fokusonlibrary.model.Notification> getList() {
        NotificationTransformer notificationTransformer = new NotificationTransformer();
        Cursor cursor = mContext.getContentResolver().query(ContentProviderContractNotifications.CONTENT_URI, ContentProviderContractNotifications.PROJECTION, null, null, null);
        List<com.evlazo.android.fokusonlibrary.model.Notification> notifications = new ArrayList<>();
        while (cursor.moveToNext()) {
            notifications.add(notificationTransformer.cursorToNotification(cursor));
        }

        cursor.close();
        return notifications;
    }

    /**
     * Get notification
     */
    public com.evlazo.android.fokusonlibrary.model.Notification get(String notificationId) {
        String selection = "notification_id=?";
        String[] selectionArgs = {"" + notificationId};
        NotificationTransformer notificationTransformer = new NotificationTransformer();
        Cursor cursor = mContext.getContentResolver().query(ContentProviderContractNotifications.CONTENT_URI, ContentProviderContractNotifications.PROJECTION, selection, selectionArgs, null);
        Notification notification = null;
        // Yields null when no row matches; with several matches only the first is read.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            notification = notificationTransformer.cursorToNotification(cursor);
        }
        cursor.close();
        return notification;
    }

    /**
     * Check for existing notification
     */
    public boolean contains(String notificationId) {
        String selection = "notification_id=?";
        String[] selectionArgs = {"" + notificationId};
        Cursor cursor = mContext.getContentResolver().query(ContentProviderContractNotifications.CONTENT_URI, ContentProviderContractNotifications.PROJECTION, selection, selectionArgs, null);
        boolean contains = cursor.getCount() > 0;
        cursor.close();
        return contains;
    }

    /**
     * Produces a non-negative code in [0, Integer.MAX_VALUE); codes are random, so two
     * notifications can draw the same one and then share a PendingIntent.
     */
    private int generateRequestCode() {
        int i;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            i = ThreadLocalRandom.current().nextInt(0, Integer.MAX_VALUE);
        } else {
            // Seeded with the current time, so two calls in the same millisecond return the same
            // code.
            Random rand = new Random(System.currentTimeMillis());
            i = rand.nextInt(Integer.MAX_VALUE);
        }
        return i;
    }

    public int removeExpiredNotifications() {

        // Deletes rows whose notification_date is before now, e.g. a date of now minus 1 ms is
        // removed; alarms already set are not cancelled here.
        String selection = "notification_date<?";
        String[] selectionArgs = {"" + System.currentTimeMillis()};

        return mContext.getContentResolver().delete(ContentProviderContractNotifications.CONTENT_URI, selection, selectionArgs);
    }

    private PendingIntent getPendingIntent(Context context, Intent intent, int requestCode) {
        // With FLAG_UPDATE_CURRENT a matching existing PendingIntent is kept but its extras are
        // replaced by this intent's, so rescheduling with the same code updates the delivered
        // notification.
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
