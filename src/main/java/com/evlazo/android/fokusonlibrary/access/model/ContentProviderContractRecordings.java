/*
 * Declares the contract for the recordings table served by the content provider: column keys,
 * table name and path, the content URI, the create statement, the column-adding alter statements
 * and a default projection. The base table holds the core recording columns, while LONG_TEXT,
 * CUSTOMER_RECORDING_ID, MINIMUM_AGE, UI_PARENTAL_LOCKED, RECORDING_PARENTAL_LOCK and STATUS exist
 * only after their TABLE_ALTER statements run. PROJECTION names those added columns, so SQLite
 * rejects a query using it until every alter has been applied. Each projection entry is prefixed
 * with the table name so it stays unambiguous in joins.
 */
package com.evlazo.android.fokusonlibrary.access.model;

import android.net.Uri;
import android.provider.BaseColumns;

import com.evlazo.android.fokusonlibrary.access.contentprovider.FokusOnContentProvider;

/**
 * Implementing BaseColumns supplies _ID, which the create statement makes the autoincrement
 * primary key; RECORDING_ID is a separate VARCHAR column.
 */
public class ContentProviderContractRecordings implements BaseColumns {

    /**
     * Database key for the recording id
     * Type: VARCHAR
     */
    public static final String RECORDING_ID = "recording_id";

    /**
     * Database key for the channel id
     * Type: INTEGER
     */
    public static final String CHANNELID = "channel_id";

    /**
     * Database key for the program id
     * Type: INTEGER
     */
    public static final String PROGRAM_ID = "program_id";

    /**
     * Database key for the recording type
     * Type: VARCHAR
     */
    public static final String RECORDING_TYPE = "recording_type";

    /**
     * Database key for the starttime
     * Type: INTEGER
     */
    public static final String START_TIME = "start_time";

    /**
     * Database key for the endtime
     * Type: INTEGER
     */
    public static final String END_TIME = "end_time";

    /**
     * Database key for the title
     * Type: VARCHAR
     */
    public static final String TITLE = "title";
    
    /**
     * Database key for the long_text
     * Type: VARCHAR
     */
    public static final String LONG_TEXT = "long_text";

    /**
     * The stored column name is recording_parental_locked; it is added by TABLE_ALTER6 as a
     * VARCHAR with a default.
     */
    public static final String RECORDING_PARENTAL_LOCK = "recording_parental_locked";
    
    /**
     * Added by TABLE_ALTER3 as INTEGER, unlike RECORDING_ID, which is VARCHAR.
     */
    public static final String CUSTOMER_RECORDING_ID = "customer_recording_id";

    /**
     * This and the next three keys are INTEGER columns of the base table, so they exist without
     * any alter.
     */
    public static final String PLAYABLE_FROM = "playable_from";

    public static final String DURATION_SECONDS = "duration_seconds";

    public static final String START_EARLY_SECONDS = "start_early_seconds";

    public static final String FINISH_LATE_SECONDS = "finish_late_seconds";

    /**
     * Added by TABLE_ALTER4 with default 0, so rows stored before the alter read as 0.
     */
    public static final String MINIMUM_AGE = "minimum_age";

    /**
     * Added by TABLE_ALTER5 with default 0; the channels and stations contracts use the same
     * column name.
     */
    public static final String UI_PARENTAL_LOCKED = "ui_parental_locked";

    /**
     * Added by TABLE_ALTER7 with no default, so rows stored before the alter hold NULL.
     */
    public static final String STATUS = "status";

    /**
     * Database key for the update timestamp of the recording.
     * Type: INTEGER
     */
    public static final String UPDATE_TIMESTAMP = "update_timestamp";

    /**
     * Database table name.
     */
    public static final String TABLE_NAME = "recordings";

    /**
     * Database table path.
     */
    public static final String PATH = TABLE_NAME;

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
                    RECORDING_ID + " VARCHAR(250), " +
                    CHANNELID + " INTEGER, " +
                    PROGRAM_ID + " INTEGER, " +
                    RECORDING_TYPE + " VARCHAR(250), " +
                    START_TIME + " INTEGER, " +
                    END_TIME + " INTEGER, " +
                    UPDATE_TIMESTAMP + " INTEGER, " +
                    TITLE + " VARCHAR(250), " +
                    PLAYABLE_FROM + " INTEGER, " +
                    DURATION_SECONDS + " INTEGER, " +
                    START_EARLY_SECONDS + " INTEGER, " +
                    FINISH_LATE_SECONDS + " INTEGER " +
                    ");";

    /**
     * Each alter adds one column, and SQLite fails when asked to add a column that already exists,
     * so each statement must run only once per database; LONG_TEXT has no default, so older rows
     * hold NULL.
     */
    public static final String TABLE_ALTER2 =
            "ALTER TABLE " + TABLE_NAME + " " +
                    "ADD COLUMN " + LONG_TEXT + " VARCHAR";

    /**
     * No default is given, so rows stored before this alter hold NULL here.
     */
    public static final String TABLE_ALTER3 =
            "ALTER TABLE " + TABLE_NAME + " " +
                    "ADD COLUMN " + CUSTOMER_RECORDING_ID + " INTEGER";

    public static final String TABLE_ALTER4 =
            "ALTER TABLE " + TABLE_NAME + " " +
                    "ADD COLUMN " + MINIMUM_AGE + " INTEGER DEFAULT 0";

    /**
     * Unlike STATUS, this column has a default, so existing rows get 0 instead of NULL.
     */
    public static final String TABLE_ALTER5 =
                    "ALTER TABLE " + TABLE_NAME + " "
                    + "ADD COLUMN " + UI_PARENTAL_LOCKED + " INTEGER DEFAULT 0"
                    ;

    /**
     * Adds the column keyed by RECORDING_PARENTAL_LOCK; existing rows take the declared default.
     */
    public static final String TABLE_ALTER6 =
                    "ALTER TABLE " + TABLE_NAME + " "
                    + "ADD COLUMN " + RECORDING_PARENTAL_LOCK + " VARCHAR DEFAULT UNLOCKED"
                    ;

    /**
     * Last alter in the sequence; STATUS appears in PROJECTION, so queries with it need this alter
     * applied first.
     */
    public static final String TABLE_ALTER7 =
            "ALTER TABLE " + TABLE_NAME + " "
                    + "ADD COLUMN " + STATUS + " VARCHAR"
            ;
    /**
     * default query projection
     */
    public static final String[] PROJECTION = {
            TABLE_NAME + "." + _ID,
            TABLE_NAME + "." + RECORDING_ID,
            TABLE_NAME + "." + CHANNELID,
            TABLE_NAME + "." + PROGRAM_ID,
            TABLE_NAME + "." + RECORDING_TYPE,
            TABLE_NAME + "." + START_TIME,
            TABLE_NAME + "." + END_TIME,
            TABLE_NAME + "." + TITLE,
            TABLE_NAME + "." + PLAYABLE_FROM,
            TABLE_NAME + "." + DURATION_SECONDS,
            TABLE_NAME + "." + START_EARLY_SECONDS,
            TABLE_NAME + "." + FINISH_LATE_SECONDS,
            TABLE_NAME + "." + LONG_TEXT,
            TABLE_NAME + "." + CUSTOMER_RECORDING_ID,
            TABLE_NAME + "." + MINIMUM_AGE,
            TABLE_NAME + "." + UI_PARENTAL_LOCKED,
            TABLE_NAME + "." + RECORDING_PARENTAL_LOCK,
            TABLE_NAME + "." + STATUS,
            TABLE_NAME + "." + UPDATE_TIMESTAMP,
    };


}
