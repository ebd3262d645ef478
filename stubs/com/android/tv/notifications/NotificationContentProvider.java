/*
 * Stand-in for Android TV's system notification provider (authority
 * com.android.tv.notifications.NotificationContentProvider), which the TV system holds: keeps the
 * notification rows it is given in memory, answers them under "notifications" and their number
 * under "notifications/count". A run registers it under that authority and fills it with insert.
 */
package com.android.tv.notifications;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class NotificationContentProvider extends ContentProvider {

    private final List<ContentValues> mRows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor;
        if ("count".equals(uri.getLastPathSegment())) {
            cursor = new MatrixCursor(new String[]{"count"});
            cursor.addRow(new Object[]{mRows.size()});
        } else {
            cursor = new MatrixCursor(projection);
            for (ContentValues row : mRows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
        }
        // Any change under the authority reaches cursors of both paths
        cursor.setNotificationUri(getContext().getContentResolver(), uri.buildUpon().path("notifications").build());
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        mRows.add(new ContentValues(values));
        getContext().getContentResolver().notifyChange(uri, null);
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
