package com.evlazo.android.fokusonlibrary.access.model;

import android.net.Uri;
import android.provider.BaseColumns;

import com.evlazo.android.fokusonlibrary.access.contentprovider.FokusOnContentProvider;

/**
 * Contract for the downloads table. Unlike most other tables, the column names here are camelCase,
 * and queries must use these exact strings.
 */
public class ContentProviderContractDownloads implements BaseColumns {

    /**
     * Identifier of the download, stored as VARCHAR(250). TABLE_CREATE declares no UNIQUE
     * constraint, so the database does not reject duplicate values.
     */
    public static final String UUID = "uuid";

    /**
     * Database table name.
     */
    public static final String TABLE_NAME = "downloads";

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
     * Database key for asset local path.
     * Type: VARCHAR
     */
    public static final String ASSET_LOCAL_PATH = "assetLocalPath";

    /**
     * Database key for download progress.
     * Type: INTEGER
     */
    public static final String DOWNLOAD_PROGRESS = "downloadProgress";

    /**
     * Database key for download status.
     * Type: INTEGER
     */
    public static final String DOWNLOAD_STATUS = "downloadStatus";

    /**
     * Database key for duration of the download.
     * Type: INTEGER
     */
    public static final String DURATION = "duration";

    /**
     * Database key for expiration.
     * Type: INTEGER
     */
    public static final String EXPIRES = "expires";


    /**
     * Database key for DOWNLOADS id.
     * Type: VARCHAR
     */
    public static final String DOWNLOADS_ID = "downloads_id";

    /**
     * Database key for image id.
     * Type: VARCHAR
     */
    public static final String IMAGE_ID = "imageId";

    /**
     * Database key for asset local path for image.
     * Type: VARCHAR
     */
    public static final String IMAGE_ASSET_LOCAL_PATH = "imageAssetLocalPath";

    /**
     * Database key for image url.
     * Type: VARCHAR
     */
    public static final String IMAGE_URL = "imageUrl";

    /**
     * Database key for asset url for image.
     * Type: VARCHAR
     */
    public static final String IMAGE_ASSET_URL = "imageAssetUrl";

    /**
     * Database key for last position
     * Type: INTEGER
     */
    public static final String LAST_POSITION = "lastPosition";

    /**
     * Database key for the date of the last view.
     * Type: INTEGER
     */
    public static final String LASTVIEWED = "lastViewed";

    /**
     * Database key for meta data
     * Type: VARCHAR
     */
    public static final String METADATA = "metadata";

    /**
     * Database key for the origin URL of the download.
     * Type: VARCHAR
     */
    public static final String ORIGIN_URL = "originUrl";


    /**
     * The size of the download.
     * Type: INTEGER
     */
    public static final String SIZE = "size";


    /**
     * The title of the download.
     * Type: VARCHAR
     */
    public static final String TITLE = "title";


    /**
     * The type of download
     */
    public static final String TYPE = "type";

    /**
     * The file extension of the download
     */
    public static final String EXTENSION = "extension";


    /**
     * The file name of the download
     */
    public static final String FILENAME = "filename";

    /**
     * Database create table command
     */
    public static final String TABLE_CREATE =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    ASSET_LOCAL_PATH + " VARCHAR(250), " +
                    DOWNLOAD_PROGRESS + " INTEGER, " +
                    DOWNLOAD_STATUS + " INTEGER, " +
                    DURATION + " INTEGER, " +
                    EXPIRES + " INTEGER, " +
                    DOWNLOADS_ID + " VARCHAR(250), " +
                    IMAGE_ID + " VARCHAR(250), " +
                    IMAGE_ASSET_LOCAL_PATH + " VARCHAR(250), " +
                    IMAGE_URL + " VARCHAR(250), " +
                    IMAGE_ASSET_URL + " VARCHAR(250), " +
                    LAST_POSITION + " INTEGER, " +
                    LASTVIEWED + " INTEGER, " +
                    METADATA + " VARCHAR(250), " +
                    ORIGIN_URL + " VARCHAR(250), " +
                    SIZE + " INTEGER, " +
                    TITLE + " VARCHAR(250), " +
                    UUID + " VARCHAR(250), " +
                    TYPE + " VARCHAR(250)" +
                    ");";

    /**
     * Adds extension with no default, so rows that existed before the upgrade read NULL.
     * PROJECTION lists this column, so it must exist before default queries. It may run only once.
     */
    public static final String TABLE_ALTER1 =
            "ALTER TABLE " + TABLE_NAME + " " + "ADD COLUMN " + EXTENSION + " VARCHAR(250)";

    /**
     * Adds filename with no default, so rows that existed before the upgrade read NULL. PROJECTION
     * lists this column as well.
     */
    public static final String TABLE_ALTER2 =
            "ALTER TABLE " + TABLE_NAME + " " + "ADD COLUMN " + FILENAME + " VARCHAR(250)";

    /**
     * default query projection
     */
    public static final String[] PROJECTION = {
            TABLE_NAME + "." + _ID,
            TABLE_NAME + "." + DOWNLOADS_ID,
            TABLE_NAME + "." + ASSET_LOCAL_PATH,
            TABLE_NAME + "." + DOWNLOAD_PROGRESS,
            TABLE_NAME + "." + DOWNLOAD_STATUS,
            TABLE_NAME + "." + DURATION,
            TABLE_NAME + "." + EXPIRES,
            TABLE_NAME + "." + IMAGE_ASSET_LOCAL_PATH,
            TABLE_NAME + "." + IMAGE_ASSET_URL,
            TABLE_NAME + "." + IMAGE_URL,
            TABLE_NAME + "." + LAST_POSITION,
            TABLE_NAME + "." + IMAGE_ID,
            TABLE_NAME + "." + LASTVIEWED,
            TABLE_NAME + "." + METADATA,
            TABLE_NAME + "." + ORIGIN_URL,
            TABLE_NAME + "." + SIZE,
            TABLE_NAME + "." + TITLE,
            TABLE_NAME + "." + UUID,
            TABLE_NAME + "." + EXTENSION,
            TABLE_NAME + "." + FILENAME,
            TABLE_NAME + "." + TYPE,
    };
}
