/*
 * Maps Notification objects to and from database rows whose columns all carry the notification_
 * prefix. notificationToContentValues writes the five columns and cursorToNotification reads the
 * same five back.
 */
package com.evlazo.android.fokusonlibrary.transformer;

import android.content.ContentValues;
import android.database.Cursor;

import com.evlazo.android.fokusonlibrary.model.Notification;

public class NotificationTransformer {


    public NotificationTransformer() {
    }

    /**
     * Convert a Notification to a ContentValues to add to the Database
     *
     * @param notification Notification
     * @return ContentValues
     */
    public ContentValues notificationToContentValues(Notification notification) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("notification_date", notification.getTriggerDate());
        contentValues.put("notification_description", notification.getDescription());
        contentValues.put("notification_id", notification.getId());
        contentValues.put("notification_title", notification.getTitle());
        contentValues.put("notification_request_code", notification.getRequestCode());
        return contentValues;
    }


    /**
     * Convert a Cursor to a Notification
     *
     * @param cursor Cursor
     * @return Notification
     */
    public Notification cursorToNotification(Cursor cursor) {
        // The Notification is created before the check. A null cursor, or one past its last row,
        // therefore returns an empty Notification rather than null, and callers cannot tell a
        // missing row from the result.
        Notification notification = new Notification();
        if (cursor != null && !cursor.isAfterLast()) {
            notification.setDescription(cursor.getString(cursor.getColumnIndex("notification_description")));
            notification.setTitle(cursor.getString(cursor.getColumnIndex("notification_title")));
            notification.setTriggerDate(cursor.getLong(cursor.getColumnIndex("notification_date")));
            // The id is read as a string, while the request code is read as an int, matching how
            // notificationToContentValues stored them.
            notification.setId(cursor.getString(cursor.getColumnIndex("notification_id")));
            notification.setRequestCode(cursor.getInt(cursor.getColumnIndex("notification_request_code")));
        }
        return notification;
    }

}
