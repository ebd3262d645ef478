/*
 * Defines the user table of the content provider: its URI, column names, the projection used to
 * read users, the creation statement and ordered column additions. A row is keyed by _ID, while
 * customerno, the id column and username each carry a UNIQUE constraint. PROJECTION mixes user
 * columns with setting.active_userid, so a query using it must join the user table with the
 * setting table. The table prefixes keep same-named columns such as _id apart in that join.
 */
package com.evlazo.android.fokusonlibrary.access.model;

import android.net.Uri;
import android.provider.BaseColumns;

import com.evlazo.android.fokusonlibrary.access.contentprovider.FokusOnContentProvider;

/**
 * Representation of the users table in the Content Provider
 */
public class ContentProviderContractUsers implements BaseColumns {

    public static final String PATH = "user";
    public static final String TABLE_NAME = PATH;
    public static final Uri CONTENT_URI =
            Uri.parse("content://" + FokusOnContentProvider.AUTHORITY + "/" + PATH);

    /**
     * The column name is "id", not the BaseColumns "_id", so the table has both: _ID is the local
     * autoincrement key and CUSTOMER_ID is a separate unique text value.
     */
    public static final String CUSTOMER_ID = "id";
    public static final String CUSTOMER_NO = "customerno";
    public static final String SHOW_HELP_ON_STARTUP = "show_help_on_startup";
    public static final String SHOW_POWER_MESSAGE_ON_STARTUP = "show_power_message_on_startup";
    public static final String EPG_UPDATE_TIMESTAMP = "epg_timestamp";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String STREAMING_PROFILE = "streaming_profile";
    public static final String PRODUCT_TYPE_NETWORK_RECORDING = "product_type_network_recording";
    public static final String SHOW_FAIR_WARNING = "show_fair_warning";
    public static final String DEVICE_ID = "device_id";
    public static final String ACCESS_KEY = "access_key";
    public static final String PREFERRED_SUBTITLES = "preferred_subtitles";
    public static final String AGE_RATING = "age_rating";
    public static final String PROFILE_ID = "profile_id";
    public static final String CUSTOM_SUPPORT_EMAIL = "custom_support_email";
    public static final String CUSTOM_URL_LOGO = "custom_url_logo";
    public static final String CUSTOM_SUPPORT_URL_PAGE = "custom_support_url_page";
    public static final String CUSTOM_SUPPORT_PHONE = "custom_support_phone";

    // Array with all column names out in an array. Used to interact with the Android Database
    public static final String[] PROJECTION = {
            PATH + "." + CUSTOMER_NO,
            PATH + "." + CUSTOMER_ID,
            PATH + "." + _ID,
            PATH + "." + PASSWORD,
            PATH + "." + SHOW_HELP_ON_STARTUP,
            PATH + "." + SHOW_POWER_MESSAGE_ON_STARTUP,
            PATH + "." + EPG_UPDATE_TIMESTAMP,
            PATH + "." + USERNAME,
            PATH + "." + PRODUCT_TYPE_NETWORK_RECORDING,
            ContentProviderContractSetting.PATH + "." + ContentProviderContractSetting.ACTIVE_USERID,
            PATH + "." + SHOW_FAIR_WARNING,
            PATH + "." + DEVICE_ID,
            PATH + "." + ACCESS_KEY,
            PATH + "." + PREFERRED_SUBTITLES,
            PATH + "." + AGE_RATING,
            PATH + "." + PROFILE_ID,
            PATH + "." + CUSTOM_SUPPORT_EMAIL,
            PATH + "." + CUSTOM_URL_LOGO,
            PATH + "." + CUSTOM_SUPPORT_URL_PAGE,
            PATH + "." + CUSTOM_SUPPORT_PHONE,
            PATH + "." + STREAMING_PROFILE

    };

    /**
     * Because customerno, id and username are UNIQUE, inserting a second row that repeats any of
     * them fails the constraint. SQLite treats NULLs as distinct, so several rows may leave one of
     * these columns empty. product_type_network_recording and streaming_profile are already part
     * of this statement.
     */
    public static final String TABLE_CREATE =
            "CREATE TABLE " + PATH + " (" + ContentProviderContractUsers._ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + CUSTOMER_NO + " VARCHAR(250) UNIQUE, "
                    + CUSTOMER_ID + " VARCHAR(250) UNIQUE, "
                    + PASSWORD + " VARCHAR(250), "
                    + SHOW_HELP_ON_STARTUP + " INTEGER, "
                    + SHOW_POWER_MESSAGE_ON_STARTUP + " INTEGER, "
                    + EPG_UPDATE_TIMESTAMP + " INTEGER, "
                    + USERNAME + " VARCHAR(250) UNIQUE, "
                    + PRODUCT_TYPE_NETWORK_RECORDING + " INTEGER DEFAULT 0, "
                    + STREAMING_PROFILE + " VARCHAR(250) );";

    // Incremental schema changes, one per database version
    public static final String TABLE_ALTER_2 = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
            ContentProviderContractUsers.PRODUCT_TYPE_NETWORK_RECORDING +
            " INTEGER DEFAULT 0";
    /**
     * TABLE_ALTER_2 above adds product_type_network_recording, which TABLE_CREATE already creates,
     * so it applies only to a table that lacks that column; SQLite fails it on a table made by the
     * current create statement. This alter gives show_fair_warning the value 1 for existing rows
     * and for inserts that omit it.
     */
    public static final String TABLE_ALTER_3 = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
            ContentProviderContractUsers.SHOW_FAIR_WARNING +
            " INTEGER DEFAULT 1";
    /**
     * DEVICE_ID and ACCESS_KEY are declared INTEGER, so SQLite's integer affinity stores
     * numeric-looking text as an integer and keeps any other text as text.
     */
    public static final String TABLE_ALTER_4 = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
            ContentProviderContractUsers.DEVICE_ID +
            " INTEGER";
    public static final String TABLE_ALTER_5 = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
            ContentProviderContractUsers.ACCESS_KEY +
            " INTEGER";
    public static final String TABLE_ALTER_6 = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
            ContentProviderContractUsers.PREFERRED_SUBTITLES +
            " VARCHAR";
    /**
     * Users that exist before this alter runs get age_rating 0.
     */
    public static final String TABLE_ALTER_7 = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
            ContentProviderContractUsers.AGE_RATING +
            " INTEGER DEFAULT 0";
    /**
     * PROFILE_ID has no default, so it reads NULL for rows that predate it until a value is set.
     */
    public static final String TABLE_ALTER_8 = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
            ContentProviderContractUsers.PROFILE_ID +
            " INTEGER";
    /**
     * TABLE_ALTER_9 through TABLE_ALTER_12 end in a semicolon, which SQLite accepts after a single
     * statement. They add the four custom support columns as nullable text.
     */
    public static final String TABLE_ALTER_9 = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
            ContentProviderContractUsers.CUSTOM_SUPPORT_EMAIL +
            " VARCHAR;";
    public static final String TABLE_ALTER_10 = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
            ContentProviderContractUsers.CUSTOM_URL_LOGO +
            " VARCHAR;";
    public static final String TABLE_ALTER_11 = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
            ContentProviderContractUsers.CUSTOM_SUPPORT_URL_PAGE +
            " VARCHAR; ";
    /**
     * A new user column needs a constant, an alter string and a PROJECTION entry, and cursor
     * indexes follow the order of PROJECTION.
     */
    public static final String TABLE_ALTER_12 = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
            ContentProviderContractUsers.CUSTOM_SUPPORT_PHONE +
            " VARCHAR;";

}
