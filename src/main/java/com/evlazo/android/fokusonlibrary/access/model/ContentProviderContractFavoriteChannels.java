package com.evlazo.android.fokusonlibrary.access.model;

import android.net.Uri;
import android.provider.BaseColumns;

import com.evlazo.android.fokusonlibrary.access.contentprovider.FokusOnContentProvider;

/**
 * Rows that place a channel in a favorite list. The table is named "favoritelists" but the URI
 * path is "favoritechannels": SQL uses TABLE_NAME, while the content URI uses PATH.
 */
public class ContentProviderContractFavoriteChannels implements BaseColumns
{


    /**
     * Database key for the channel id
     * Type: INTEGER
     */
    public static final String CHANNEL_ID = "channel_id";

    /**
     * Database key for the sort order.
     * Type: INTEGER
     */
    public static final String SORT_ORDER = "sort_order";

    /**
     * Favorite list the row belongs to, with default 0 when no value is given. The favorites table
     * uses the same column name. Type: INTEGER
     */
    public static final String FAVORITE_ID = "favorite_id";


    /**
     * Database key for time of last change.
     * Type: INTEGER
     */
    public static final String UPDATE_TIMESTAMP = "update_timestamp";

    /**
     * Database table name.
     */
    public static final String TABLE_NAME = "favoritelists";
    /**
     * Database table path.
     */
    public static final String PATH = "favoritechannels";

    /**
     * Content URI of the table.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + FokusOnContentProvider.AUTHORITY + "/" + PATH);

    /**
     * Database create table command
     */
    public static final String TABLE_CREATE =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    CHANNEL_ID + " INTEGER, " +
                    SORT_ORDER + " INTEGER DEFAULT 0, " +
                    FAVORITE_ID + " INTEGER DEFAULT 0, " +
                    UPDATE_TIMESTAMP + " INTEGER" +
                    ");";

    /**
     * default query projection
     */
    public static final String[] PROJECTION = {
            TABLE_NAME + "." + _ID,
            TABLE_NAME + "." + CHANNEL_ID,
            TABLE_NAME + "." + SORT_ORDER,
            TABLE_NAME + "." + FAVORITE_ID,
            TABLE_NAME + "." + UPDATE_TIMESTAMP,
    };
}
