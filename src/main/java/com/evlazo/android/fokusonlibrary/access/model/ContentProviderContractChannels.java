package com.evlazo.android.fokusonlibrary.access.model;

import android.net.Uri;
import android.provider.BaseColumns;

import com.evlazo.android.fokusonlibrary.access.contentprovider.FokusOnContentProvider;

/**
 * Contract for the channels table: column names, content URI, create statement and upgrade
 * statements. Columns added by the TABLE_ALTER statements are not in TABLE_CREATE, so a new table
 * only has them once every alter has run after creation.
 */
public class ContentProviderContractChannels implements BaseColumns {


    // **** database keys **** //
    /**
     * Database key for the EPG station id of the channel.
     * Type: INTEGER
     */
    public static final String EPG_STATION_ID = "epg_station_id";

    /**
     * Database key for the operator reference.
     * Type: VARCHAR
     */
    public static final String OPERATOR_REF = "operator_ref";

    /**
     * Database key for the channel type.
     * Type: VARCHAR
     */
    public static final String CHANNELTYPE = "channeltype";

    /**
     * Database key for the channel description.
     * Type: VARCHAR
     */
    public static final String DESCRIPTION = "description";

    /**
     * Database key for the icon reference.
     * Type: VARCHAR
     */
    public static final String ICONIMAGE_REF = "icon_ref";

    /**
     * Database key for the icon extension.
     * Type: VARCHAR
     */
    public static final String ICONIMAGE_EXT = "icon_ext";

    /**
     * Database key for the icon id.
     * Type: VARCHAR
     */
    public static final String ICONIMAGE_ID = "icon_id";

    /**
     * Database key for the channel name.
     * Type: VARCHAR
     */
    public static final String NAME = "name";

    /**
     * Database key for the sort order.
     * Type: INTEGER
     */
    public static final String SORT_ORDER_CHANNEL = "sort_order";
    /**
     * Sort position of the channel within favorites. Added by TABLE_ALTER7 with default 0, so rows
     * that existed before the upgrade all share position 0. Type: INTEGER
     */
    public static final String SORT_ORDER_FAVORITE = "sort_order_favorites";

    /**
     * Database key for the visible flag (1 = visible and 0 = not visible).
     * Type: INTEGER
     */
    public static final String VISIBLE = "visible";

    /**
     * Visible flag for the favorites view. Added by TABLE_ALTER8 with default 1, so rows that
     * existed before the upgrade start out visible. Type: INTEGER
     */
    public static final String VISIBLE_FAVORITE = "visible_favorite";

    /**
     * Database key for the timshiftable flag (0 = not timeshiftable and 1 = timeshiftable).
     * Type: INTEGER
     */
    public static final String TIMESHIFTABLE = "timeshiftable";

    /**
     * The stored column name is "unix_time_start_hour", and queries match on that string, so the
     * value must stay as it is. Added by TABLE_ALTER2 with default 0. Type: INTEGER
     */
    public static final String UNIXTIME_ENDHOUR = "unix_time_start_hour";

    /**
     * Database key for the name of the current program.
     * Type: VARCHAR
     */
    public static final String PROGRAM_NOW_TITLE = "program_title_first";

    /**
     * Database key for the start of the current program.
     * Type: INTEGER
     */
    public static final String PROGRAM_NOW_STARTTIME = "program_starttime_first";

    /**
     * Database key for the end of the current program.
     * Type: INTEGER
     */
    public static final String PROGRAM_NOW_ENDTIME = "program_endtime_first";

    /**
     * Database key for the name of next program.
     * Type: VARCHAR
     */
    public static final String PROGRAM_NEXT_TITLE = "program_title_second";

    /**
     * Database key for the start of the next program.
     * Type: INTEGER
     */
    public static final String PROGRAM_NEXT_STARTTIME = "program_starttime_second";

    /**
     * Database key for the end of the next program.
     * Type: INTEGER
     */
    public static final String PROGRAM_NEXT_ENDTIME = "program_endtime_second";

    /**
     * Time of the last change to the row. Created in TABLE_CREATE. Type: INTEGER
     */
    public static final String UPDATE_TIMESTAMP = "update_timestamp";

    /**
     * Created as VARCHAR(250), so the value is held as text. The favoritelists and programs tables
     * declare channel_id as INTEGER.
     */
    public static final String CHANNEL_ID = "channel_id";

    /**
     * Added by TABLE_ALTER3 with default 0. Type: INTEGER
     */
    public static final String PARENTAL_LOCK = "parental_lock";

    /**
     * Added by TABLE_ALTER4 as VARCHAR. Rows that existed at upgrade time take the default given
     * in that statement.
     */
    public static final String CHANNEL_LOCK = "channel_lock";

    /**
     * Added by TABLE_ALTER5 with default 0. Type: INTEGER
     */
    public static final String CHANNEL_LOCK_VALIDATION_TIMESTAMP = "channel_lock_validation_timestamp";
    
    /**
     * Added by TABLE_ALTER6 with default 0. The programs and recordings tables use the same column
     * name. Type: INTEGER
     */
    public static final String UI_PARENTAL_LOCKED = "ui_parental_locked";

    /**
     * Database table path.
     */
    public static final String PATH = "channels";

    /**
     * Database table name.
     */
    public static final String TABLE_NAME = PATH;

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
                    OPERATOR_REF + " VARCHAR(250), " +
                    CHANNELTYPE + " VARCHAR(250), " +
                    DESCRIPTION + " VARCHAR(250), " +
                    ICONIMAGE_REF + " VARCHAR(250), " +
                    ICONIMAGE_EXT + " VARCHAR(250), " +
                    ICONIMAGE_ID + " VARCHAR(250), " +
                    NAME + " VARCHAR(250), " +
                    EPG_STATION_ID + " INTEGER, " +
                    UPDATE_TIMESTAMP + " INTEGER, " +
                    SORT_ORDER_CHANNEL + " INTEGER, " +
                    VISIBLE + " INTEGER, " +

                    PROGRAM_NOW_TITLE + " VARCHAR(250), " +
                    PROGRAM_NOW_STARTTIME + " INTEGER, " +
                    PROGRAM_NOW_ENDTIME + " INTEGER, " +

                    PROGRAM_NEXT_TITLE + " VARCHAR(250), " +
                    PROGRAM_NEXT_STARTTIME + " INTEGER, " +
                    PROGRAM_NEXT_ENDTIME + " INTEGER, " +

                    CHANNEL_ID + " VARCHAR(250) " +
                    ");";

    /**
     * Each alter adds one column. SQLite rejects ADD COLUMN when the column already exists, so
     * each statement may run only once per database. Default 1 marks channels that existed before
     * the upgrade as timeshiftable.
     */
    public static final String TABLE_ALTER1 =
            "ALTER TABLE " + TABLE_NAME + " " +
            "ADD COLUMN " + TIMESHIFTABLE + " INTEGER DEFAULT 1";

    /**
     * Adds unix_time_start_hour with default 0. Must run after TABLE_CREATE and only once.
     */
    public static final String TABLE_ALTER2 =
            "ALTER TABLE " + TABLE_NAME + " " +
            "ADD COLUMN " + UNIXTIME_ENDHOUR + " INTEGER DEFAULT 0";

    /**
     * Adds parental_lock. Rows that existed before the upgrade get 0.
     */
    public static final String TABLE_ALTER3 =
                    "ALTER TABLE " + TABLE_NAME + " "
                    + "ADD COLUMN " + PARENTAL_LOCK + " INTEGER DEFAULT 0"
                    ;
    
    /**
     * Adds channel_lock as VARCHAR, using the default written in this statement.
     */
    public static final String TABLE_ALTER4 =
    		"ALTER TABLE " + TABLE_NAME +  " "
    		+ "ADD COLUMN " + CHANNEL_LOCK + " VARCHAR DEFAULT UNDEFINED"
    		;

    /**
     * Adds the lock validation timestamp. Rows that existed before the upgrade get 0.
     */
    public static final String TABLE_ALTER5 =
        	"ALTER TABLE " + TABLE_NAME + " "
    		+ "ADD COLUMN " + CHANNEL_LOCK_VALIDATION_TIMESTAMP + " INTEGER DEFAULT 0"
    		;
    
    /**
     * Adds ui_parental_locked. Rows that existed before the upgrade get 0.
     */
    public static final String TABLE_ALTER6 =
        	"ALTER TABLE " + TABLE_NAME + " "
    		+ "ADD COLUMN " + UI_PARENTAL_LOCKED + " INTEGER DEFAULT 0"
    		;

    /**
     * Adds sort_order_favorites. PROJECTION already lists it, so default queries fail on a
     * database where this has not run.
     */
    public static final String TABLE_ALTER7 =
            "ALTER TABLE " + TABLE_NAME + " "
                    + "ADD COLUMN " + SORT_ORDER_FAVORITE + " INTEGER DEFAULT 0"
            ;

    /**
     * Adds visible_favorite with default 1. PROJECTION lists it too, so this alter must have run
     * before default queries.
     */
    public static final String TABLE_ALTER8 =
            "ALTER TABLE " + TABLE_NAME + " "
                    + "ADD COLUMN " + VISIBLE_FAVORITE + " INTEGER DEFAULT 1"
            ;
    

    /**
     * default query projection
     */
    public static final String[] PROJECTION = {
            TABLE_NAME + "." + _ID,
            TABLE_NAME + "." + CHANNELTYPE,
            TABLE_NAME + "." + DESCRIPTION,
            TABLE_NAME + "." + ICONIMAGE_REF,
            TABLE_NAME + "." + ICONIMAGE_EXT,
            TABLE_NAME + "." + ICONIMAGE_ID,
            TABLE_NAME + "." + EPG_STATION_ID,
            TABLE_NAME + "." + OPERATOR_REF,
            TABLE_NAME + "." + UPDATE_TIMESTAMP,
            TABLE_NAME + "." + NAME,
            TABLE_NAME + "." + SORT_ORDER_CHANNEL,
            TABLE_NAME + "." + SORT_ORDER_FAVORITE,
            TABLE_NAME + "." + VISIBLE_FAVORITE,


            TABLE_NAME + "." + PROGRAM_NOW_TITLE,
            TABLE_NAME + "." + PROGRAM_NOW_STARTTIME,
            TABLE_NAME + "." + PROGRAM_NOW_ENDTIME,

            TABLE_NAME + "." + PROGRAM_NEXT_TITLE,
            TABLE_NAME + "." + PROGRAM_NEXT_STARTTIME,
            TABLE_NAME + "." + PROGRAM_NEXT_ENDTIME,

            TABLE_NAME + "." + TIMESHIFTABLE,
            TABLE_NAME + "." + UNIXTIME_ENDHOUR,
            TABLE_NAME + "." + PARENTAL_LOCK,
            TABLE_NAME + "." + CHANNEL_LOCK,
            TABLE_NAME + "." + CHANNEL_LOCK_VALIDATION_TIMESTAMP,
            TABLE_NAME + "." + UI_PARENTAL_LOCKED,

            TABLE_NAME + "." + CHANNEL_ID,

    };
}
