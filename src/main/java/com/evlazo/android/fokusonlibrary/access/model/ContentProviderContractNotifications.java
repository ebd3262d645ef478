package com.evlazo.android.fokusonlibrary.access.model;

import android.net.Uri;
import android.provider.BaseColumns;

import com.evlazo.android.fokusonlibrary.access.contentprovider.FokusOnContentProvider;

/**
 * Contract for the notifications table. NOTIFICATION_ID is stored as text and
 * NOTIFICATION_REQUEST_CODE as INTEGER. PROJECTION orders the columns differently from
 * TABLE_CREATE, so cursors must be read by column name, not by position. No column is UNIQUE, so
 * repeated notification ids are accepted.
 */
public class ContentProviderContractNotifications implements BaseColumns
{


    /**
     * Database key for the notification id
     * Type: VARCHAR
     */
    public static final String NOTIFICATION_ID = "notification_id";
    
    /**
     * Database key for the notification title
     * Type: VARCHAR
     */
    public static final String NOTIFICATION_TITLE = "notification_title";
    
    /**
     * Database key for the notification_request_code
     * Type: INTEGER
     */
    public static final String NOTIFICATION_REQUEST_CODE= "notification_request_code";
    /**
     * Database key for the notification description
     * Type: VARCHAR
     */
    public static final String NOTIFICATION_DESCRIPTION = "notification_description";
    
    /**
     * Database key for the notification epg date
     * Type: INTEGER
     */
    public static final String NOTIFICATION_DATE = "notification_date";

    /**
     * Database table name.
     */
    public static final String TABLE_NAME = "notifications";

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
                    NOTIFICATION_ID + " VARCHAR(250), " +
                    NOTIFICATION_TITLE + " VARCHAR(250), " + 
                    NOTIFICATION_DESCRIPTION + " VARCHAR(250), " + 
                    NOTIFICATION_DATE + " INTEGER, " +
                    NOTIFICATION_REQUEST_CODE + " INTEGER " +
                                       
                    ");";

    /**
     * default query projection
     */
    public static final String[] PROJECTION = {
            TABLE_NAME + "." + _ID,
            TABLE_NAME + "." + NOTIFICATION_ID,
            TABLE_NAME + "." + NOTIFICATION_TITLE,
            TABLE_NAME + "." + NOTIFICATION_DESCRIPTION, 
            TABLE_NAME + "." + NOTIFICATION_REQUEST_CODE,
            TABLE_NAME + "." + NOTIFICATION_DATE,            
            
    };
}
