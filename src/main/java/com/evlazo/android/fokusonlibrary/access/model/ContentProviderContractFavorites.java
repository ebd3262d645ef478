package com.evlazo.android.fokusonlibrary.access.model;

import android.net.Uri;
import android.provider.BaseColumns;

import com.evlazo.android.fokusonlibrary.access.contentprovider.FokusOnContentProvider;

/**
 * Contract for the favorites table. PATH equals TABLE_NAME, so the URI segment and the SQL table
 * name are both "favorites".
 */
public class ContentProviderContractFavorites implements BaseColumns {

    /**
     * Database table name.
     */
    public static final String TABLE_NAME = "favorites";
    /**
     * Database table path.
     */
    public static final String PATH = TABLE_NAME;

    /**
     * Content URI of the table.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + FokusOnContentProvider.AUTHORITY + "/" + PATH);


    // **** database keys **** //
    /**
     * Database key for the id of the favorite.
     * Type: INTEGER
     */
    public static final String FAVORITE_ID = "favorite_id";
    /**
     * Database key for the name of the favorite.
     * Type: VARCHAR
     */
    public static final String NAME = "name";
    /**
     * Database key for the sort order.
     * Type: INTEGER
     */
    public static final String SORT_ORDER = "sort_oder";
    /**
     * Database key for the selected flag.
     * Type: INTEGER
     */
    public static final String SELECTED = "selected";
    /**
     * Database key for time of last change
     * Type: INTEGER
     */
    public static final String UPDATE_TIMESTAMP = "update_timestamp";
    /**
     * Database key for the channel type.
     * Type: VARCHAR
     */
    public static final String CHANNEL_TYPE = "channel_type";

    /**
     * Database create table command. SORT_ORDER is stored under the string "sort_oder", and
     * queries must use that exact name. UPDATE_TIMESTAMP is created but is not in PROJECTION, so
     * default queries do not return it.
     */
    public static final String TABLE_CREATE =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    FAVORITE_ID + " INTEGER, " +
                    SELECTED + " INTEGER, " +
                    SORT_ORDER + " INTEGER, " +
                    UPDATE_TIMESTAMP + " INTEGER, " +
                    CHANNEL_TYPE + " VARCHAR(250), " +
                    NAME + " VARCHAR(250)" +
                    ");";

    /**
     * default query projection
     */
    public static final String[] PROJECTION = {
            TABLE_NAME + "." + _ID,
            TABLE_NAME + "." + FAVORITE_ID,
            TABLE_NAME + "." + NAME,
            TABLE_NAME + "." + SORT_ORDER,
            TABLE_NAME + "." + SELECTED,
            TABLE_NAME + "." + CHANNEL_TYPE,
    };
}
