/*
 * Stand-in for the Android TV system's TV provider (authority android.media.tv, the channels of
 * android.media.tv.TvContract): keeps the channel rows it is given in memory and answers those of
 * the input that a channels URI names (query parameter "input"). A run registers it under
 * TvContract.AUTHORITY and fills it with insert.
 */
package com.android.providers.tv;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.tv.TvContract;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class TvProvider extends ContentProvider {

    private final List<ContentValues> mChannels = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String inputId = uri.getQueryParameter("input");
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : mChannels) {
            if (inputId == null || inputId.equals(row.getAsString(TvContract.Channels.COLUMN_INPUT_ID))) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put(TvContract.Channels._ID, mChannels.size() + 1L);
        mChannels.add(row);
        return TvContract.buildChannelUri(mChannels.size());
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
