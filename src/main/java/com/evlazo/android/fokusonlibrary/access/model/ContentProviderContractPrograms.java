package com.evlazo.android.fokusonlibrary.access.model;

import android.net.Uri;
import android.provider.BaseColumns;

import com.evlazo.android.fokusonlibrary.access.contentprovider.FokusOnContentProvider;

/**
 * Contract for program rows. The SQL table name and URI path are both "stations", and each row is
 * one program with a start and end time.
 */
public class ContentProviderContractPrograms implements BaseColumns {

    /**
     * Database key for id of the program.
     * Type: VARCHAR
     */
    public static final String STATION_ID = "station_id";

    /**
     * Flag saying whether the program has an image. Type: INTEGER
     */
    public static final String HAS_IMAGE = "has_image";

    /**
     * Database key for the start time of the program.
     * Type: INTEGER
     */
    public static final String START_TIME = "starttime";

    /**
     * Database key for the end time of the program.
     * Type: INTEGER
     */
    public static final String END_TIME = "endtime";

    /**
     * Database key for the recorded state of the program.
     * Type: INTEGER
     */
    public static final String RECORDING = "recording";

    /**
     * Database key for the genre of the program.
     * Type: VARCHAR
     */
    public static final String GENRE = "genre";

    /**
     * Database key for the name of the program.
     * Type: VARCHAR
     */
    public static final String TITLE = "title";
    
    /**
     * Database key for the long text of the program.
     * Type: VARCHAR
     */
    public static final String LONG_TEXT = "long_text";    

    /**
     * Database key for the short description of the program.
     * Type: VARCHAR
     */
    public static final String SHORT_TEXT = "shorttext";

    /**
     * Database key for the type of the program.
     * Type: INTEGER
     */
    public static final String ITEM_TYPE = "item_type";

    /**
     * Database key for the update timestamp of the program.
     * Type: INTEGER
     */
    public static final String UPDATE_TIMESTAMP = "update_timestamp";

    /**
     * Added by TABLE_ALTER3 with default 1, so rows that existed before the upgrade count as
     * recordable. Type: INTEGER
     */
    public static final String RECORDABLE = "recordable";

    /**
     * Added by TABLE_ALTER6 with no default, so rows that existed before the upgrade read NULL.
     * Type: INTEGER
     */
    public static final String CHANNEL_ID = "channel_id";
    
    /**
     * Added by TABLE_ALTER4 with default 0. Type: INTEGER
     */
    public static final String MINIMUM_AGE = "minimum_age";

    /**
     * EPG station id, created in TABLE_CREATE. The channels table has a column of the same name.
     * Type: INTEGER
     */
    public static final String EPG_STATION_ID = "epg_station_id";
    
    /**
     * Added by TABLE_ALTER5 with default 0. Type: INTEGER
     */
    public static final String UI_PARENTAL_LOCKED = "ui_parental_locked";

    /**
     * Values stored in ITEM_TYPE. 1 marks a content row.
     */
    public static final int TYPE_CONTENT = 1;
    /**
     * ITEM_TYPE value 2.
     */
    public static final int TYPE_PAGINATE = 2;
    /**
     * ITEM_TYPE value 3.
     */
    public static final int TYPE_BUSY = 3;
    /**
     * ITEM_TYPE value 4.
     */
    public static final int TYPE_SECTION = 4;


    /**
     * Database table name.
     */
    public static final String TABLE_NAME = "stations";

    /**
     * Database table path.
     */
    public static final String PATH = "stations";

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
                    STATION_ID + " VARCHAR(250), " +
                    START_TIME + " INTEGER, " +
                    END_TIME + " INTEGER, " +
                    HAS_IMAGE + " INTEGER, " +
                    UPDATE_TIMESTAMP + " INTEGER, " +
                    GENRE + " VARCHAR(250), " +
                    TITLE + " VARCHAR(250), " +
                    EPG_STATION_ID + " INTEGER, " +
                    SHORT_TEXT + " VARCHAR(250), " +
                    ITEM_TYPE + " INTEGER, " +
                    LONG_TEXT + " VARCHAR(250) " +
                   ");";

    /**
     * Adds recording with default 0. Each alter here may run only once, because SQLite rejects
     * adding an existing column.
     */
    public static final String TABLE_ALTER2 =
            "ALTER TABLE " + TABLE_NAME + " " +
                    "ADD COLUMN " + RECORDING + " INTEGER DEFAULT 0";

    /**
     * Adds recordable with default 1.
     */
    public static final String TABLE_ALTER3 =
            "ALTER TABLE " + TABLE_NAME + " " +
                    "ADD COLUMN " + RECORDABLE + " INTEGER DEFAULT 1";

    /**
     * Adds minimum_age with default 0.
     */
    public static final String TABLE_ALTER4 =
            "ALTER TABLE " + TABLE_NAME + " " +
                    "ADD COLUMN " + MINIMUM_AGE + " INTEGER DEFAULT 0";

    /**
     * Adds ui_parental_locked with default 0.
     */
    public static final String TABLE_ALTER5 =
            "ALTER TABLE " + TABLE_NAME + " " +
                    "ADD COLUMN " + UI_PARENTAL_LOCKED + " INTEGER DEFAULT 0";

    /**
     * Adds channel_id with no default. PROJECTION lists every altered column, so all of these
     * alters must have run before default queries.
     */
    public static final String TABLE_ALTER6 =
            "ALTER TABLE " + TABLE_NAME + " " +
                    "ADD COLUMN " + CHANNEL_ID + " INTEGER";
    /**
     * default query projection
     */
    public static final String[] PROJECTION = {
            TABLE_NAME + "." + _ID,
            TABLE_NAME + "." + STATION_ID,
            TABLE_NAME + "." + START_TIME,
            TABLE_NAME + "." + END_TIME,
            TABLE_NAME + "." + GENRE,
            TABLE_NAME + "." + TITLE,
            TABLE_NAME + "." + SHORT_TEXT,
            TABLE_NAME + "." + UPDATE_TIMESTAMP,
            TABLE_NAME + "." + EPG_STATION_ID,
            TABLE_NAME + "." + HAS_IMAGE,
            TABLE_NAME + "." + ITEM_TYPE,
            TABLE_NAME + "." + RECORDING,
            TABLE_NAME + "." + RECORDABLE,
            TABLE_NAME + "." + MINIMUM_AGE,
            TABLE_NAME + "." + UI_PARENTAL_LOCKED,
            TABLE_NAME + "." + CHANNEL_ID,
            TABLE_NAME + "." + LONG_TEXT,
    };

}
