/*
 * Defines the statistics table of the content provider: its URI, column names, a projection, the
 * creation statement and two later column additions. TABLE_CREATE builds seven columns, while
 * allow_submission and update_timestamp exist only after TABLE_ALTER_1 and TABLE_ALTER_2 have run.
 * PROJECTION asks for both of those columns, so it needs the upgraded table.
 */
package com.evlazo.android.fokusonlibrary.access.model;

import android.net.Uri;
import android.provider.BaseColumns;

import com.evlazo.android.fokusonlibrary.access.contentprovider.FokusOnContentProvider;

/**
 * Representation of the statistics table in the Content Provider
 */
public class ContentProviderContractStatistics implements BaseColumns {

    public static final String PATH = "statistics";
    public static final String TABLE_NAME = PATH;

    // Column names
    public static final String REF = "ref";
    public static final String NAME = "name";
    public static final String TYPE = "type";
    public static final String TIME = "time";
    public static final String DURATION = "duration";
    public static final String EXTRA = "extra";
    public static final String ALLOW_SUBMISSION = "allow_submission";
    public static final String UPDATE_TIMESTAMP = "update_timestamp";

    // Array with all column names out in an array. Used to interact with the Android Database
    public static String[] PROJECTION =
            {_ID, DURATION, EXTRA, NAME, REF, TIME, TYPE, UPDATE_TIMESTAMP, ALLOW_SUBMISSION};

    /**
     * Unlike the setting and user projections, PROJECTION uses bare column names, which suits
     * queries on this table alone.
     */
    public static final String TABLE_CREATE =
            "CREATE TABLE " + TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY  AUTOINCREMENT, " +
                    REF + " VARCHAR, " +
                    NAME + " VARCHAR, " +
                    TYPE + " VARCHAR, " +
                    TIME + " INTEGER, " +
                    DURATION + " INTEGER, " +
                    EXTRA + " VARCHAR)";

    /**
     * Rows already present when this runs get allow_submission 1, and so do inserts that leave it
     * out; update_timestamp from TABLE_ALTER_2 defaults to 0 in the same way.
     */
    public static final String TABLE_ALTER_1 = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
            ALLOW_SUBMISSION + " INTEGER DEFAULT 1";

    public static final String TABLE_ALTER_2 = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
            UPDATE_TIMESTAMP + " INTEGER DEFAULT 0";

    /**
     * Uri with the database table for statistics
     */
    public static final Uri CONTENT_URI =
            Uri.parse("content://" + FokusOnContentProvider.AUTHORITY + "/" + PATH);
}
