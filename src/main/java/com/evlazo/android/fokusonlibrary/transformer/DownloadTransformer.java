/*
 * Converts Download objects between three forms: JSON text or a JSONObject, a database Cursor row,
 * and ContentValues for writing that row. The JSON methods use the key constants below, while the
 * Cursor and ContentValues methods use literal column names, and the two naming sets differ: the
 * JSON key expire is the column expires, and the key id is the column downloads_id.
 * jsonStringToDownload and downloadToJsonObject roughly reverse each other, and so do
 * cursorToDownload and downloadToContentValue. No state is kept between calls.
 */
package com.evlazo.android.fokusonlibrary.transformer;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.evlazo.android.fokusonlibrary.model.Download;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadTransformer {


    /**
     * downloadToJsonObject writes this key and IMAGE_URL, but jsonStringToDownload reads neither
     * of them, so these two values do not survive a JSON round trip.
     */
    private static final String ASSET_URL = "assetUrl";
    private static final String UUID = "uuid";
    private static final String DURATION = "duration";
    private static final String METADATA = "metadata";
    private static final String TITLE = "title";
    private static final String TYPE = "type";
    private static final String ORIGINURL = "originUrl";
    private static final String EXPIRE = "expire";
    private static final String ASSET_LOCAL_PATH = "assetLocalPath";
    private static final String DOWNLOAD_PROGRESS = "downloadProgress";
    private static final String DOWNLOAD_STATUS = "downloadStatus";
    private static final String ID = "id";
    private static final String LAST_POSITION = "lastPosition";
    private static final String LAST_VIEWED = "lastViewed";
    private static final String SIZE = "size";
    private static final String IMAGE_ASSET_LOCAL_PATH = "imageAssetLocalPath";
    private static final String IMAGE_ASSET_URL = "imageAssetUrl";
    private static final String EXTENSION = "extension";
    private static final String FILENAME = "filename";
    private static final String IMAGE_URL = "imageUrl";
    private static final String TAG = DownloadTransformer.class.getSimpleName();

    /**
     * Parses JSON text into a new Download. The keys duration, uuid, metadata, title and type are
     * required, because their get calls throw JSONException when a key is missing or cannot be
     * coerced. Any such failure, and any malformed text, makes the method log the error and return
     * null rather than a partly filled object.
     */
    public Download jsonStringToDownload(String value) {
        JSONObject json;
        Download download = new Download();
        try {
            json = new JSONObject(value);
            download.setDuration(json.getLong(DURATION));
            download.setUuid(json.getString(UUID));
            // getString returns the text of whatever value is stored, so the nested metadata
            // object written by downloadToJsonObject comes back as its JSON text.
            download.setMetadata(json.getString(METADATA));
            download.setTitle(json.getString(TITLE));
            download.setType(json.getString(TYPE));
            // Each optional key is checked with has first, so a missing key leaves that field of
            // the Download unchanged instead of failing the whole parse. downloadToJsonObject
            // drops keys whose value is null, because JSONObject.put with a null value removes the
            // mapping.
            if (json.has(ORIGINURL))
                download.setOriginUrl(json.getString(ORIGINURL));
            if (json.has(EXPIRE))
                download.setExpire(json.getLong(EXPIRE));
            if (json.has(ASSET_LOCAL_PATH))
                download.setAssetLocalPath(json.getString(ASSET_LOCAL_PATH));
            if (json.has(DOWNLOAD_PROGRESS))
                download.setDownloadProgress(json.getInt(DOWNLOAD_PROGRESS));
            if (json.has(DOWNLOAD_STATUS))
                download.setDownloadStatus(json.getInt(DOWNLOAD_STATUS));
            if (json.has(ID))
                download.setId(json.getString(ID));
            if (json.has(LAST_POSITION))
                download.setLastPosition(json.getLong(LAST_POSITION));
            if (json.has(LAST_VIEWED))
                download.setLastViewed(json.getLong(LAST_VIEWED));
            if (json.has(SIZE))
                download.setSize(json.getLong(SIZE));
            if (json.has(IMAGE_ASSET_LOCAL_PATH))
                download.setImageAssetLocalPath(json.getString(IMAGE_ASSET_LOCAL_PATH));
            if (json.has(IMAGE_ASSET_URL))
                download.setImageAssetUrl(json.getString(IMAGE_ASSET_URL));
            if (json.has(EXTENSION))
                download.setExtension(json.getString(EXTENSION));
            if (json.has(FILENAME))
                download.setFilename(json.getString(FILENAME));
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
            return null;
        }
        return download;
    }

    /**
     * Builds a JSONObject from a Download and embeds metadata as a parsed object, not as a string.
     */
    public JSONObject downloadToJsonObject(final Download download) {
        JSONObject downloadJson = new JSONObject();
        JSONObject metadata;
        try {
            // Parsing metadata comes first, so a metadata string that is not valid JSON object
            // text jumps to the catch below. The result is then an empty JSONObject, not null, so
            // a null check cannot tell a failure from success.
            metadata = new JSONObject(download.getMetadata());
            downloadJson.put(DURATION, download.getDuration());
            downloadJson.put(UUID, download.getUuid());
            downloadJson.put(IMAGE_URL, download.getImageUrl());
            downloadJson.put(METADATA, metadata);
            downloadJson.put(TITLE, download.getTitle());
            downloadJson.put(TYPE, download.getType());
            downloadJson.put(ORIGINURL, download.getOriginUrl());
            downloadJson.put(EXPIRE, download.getExpire());
            downloadJson.put(ASSET_LOCAL_PATH, download.getAssetLocalPath());
            downloadJson.put(DOWNLOAD_PROGRESS, download.getDownloadProgress());
            downloadJson.put(DOWNLOAD_STATUS, download.getDownloadStatus());
            downloadJson.put(ID, download.getId());
            downloadJson.put(LAST_POSITION, download.getLastPosition());
            downloadJson.put(LAST_VIEWED, download.getLastViewed());
            downloadJson.put(SIZE, download.getSize());
            downloadJson.put(IMAGE_ASSET_LOCAL_PATH, download.getImageAssetLocalPath());
            downloadJson.put(ASSET_URL, download.getAssetUrl());
            downloadJson.put(IMAGE_ASSET_URL, download.getImageAssetUrl());
            downloadJson.put(EXTENSION, download.getExtension());
            downloadJson.put(FILENAME, download.getFilename());
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
            return new JSONObject();
        }
        return downloadJson;
    }

    /**
     * Reads the Download at the cursor's current row, so the caller must already have moved the
     * cursor onto a row. A null cursor, or one past its last row, gives null. The column names
     * must match those written by downloadToContentValue.
     */
    public Download cursorToDownload(final Cursor cursor) {
        if (cursor == null || cursor.isAfterLast())
            return null;
        Download download = new Download();
        download.setAssetLocalPath(cursor.getString(cursor.getColumnIndex("assetLocalPath")));
        download.setDownloadProgress(cursor.getInt((cursor.getColumnIndex("downloadProgress"))));
        download.setDownloadStatus(cursor.getInt(cursor.getColumnIndex("downloadStatus")));
        download.setDuration(cursor.getLong(cursor.getColumnIndex("duration")));
        // The column is named expires, while the JSON key is expire.
        download.setExpire(cursor.getLong(cursor.getColumnIndex("expires")));
        download.setId(cursor.getString(cursor.getColumnIndex("downloads_id")));
        download.setImageAssetLocalPath(cursor.getString(cursor.getColumnIndex("imageAssetLocalPath")));
        download.setImageUrl(cursor.getString(cursor.getColumnIndex("imageUrl")));
        download.setLastPosition(cursor.getLong(cursor.getColumnIndex("lastPosition")));
        download.setLastViewed(cursor.getLong(cursor.getColumnIndex("lastViewed")));
        download.setMetadata(cursor.getString(cursor.getColumnIndex("metadata")));
        download.setOriginUrl(cursor.getString(cursor.getColumnIndex("originUrl")));
        download.setSize(cursor.getLong(cursor.getColumnIndex("size")));
        download.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        download.setType(cursor.getString(cursor.getColumnIndex("type")));
        download.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
        // imageId exists only in the Cursor and ContentValues forms; neither JSON method reads or
        // writes it.
        download.setImageId(cursor.getString(cursor.getColumnIndex("imageId")));
        download.setImageAssetUrl(cursor.getString(cursor.getColumnIndex("imageAssetUrl")));
        download.setExtension(cursor.getString(cursor.getColumnIndex("extension")));
        download.setFilename(cursor.getString(cursor.getColumnIndex("filename")));
        return download;
    }

    /**
     * Builds the full column set for writing a Download row and mirrors cursorToDownload. assetUrl
     * is not among these columns, so this path does not store it.
     */
    public ContentValues downloadToContentValue(Download download) {
        ContentValues values = new ContentValues();
        values.put("assetLocalPath", download.getAssetLocalPath());
        values.put("downloadProgress", download.getDownloadProgress());
        values.put("downloadStatus", download.getDownloadStatus());
        values.put("downloads_id", download.getId());
        values.put("duration", download.getDuration());
        values.put("expires", download.getExpire());
        values.put("imageAssetLocalPath", download.getImageAssetLocalPath());
        values.put("imageUrl", download.getImageUrl());
        values.put("imageAssetUrl", download.getImageAssetUrl());
        values.put("lastPosition", download.getLastPosition());
        values.put("lastViewed", download.getLastViewed());
        values.put("metadata", download.getMetadata());
        values.put("originUrl", download.getOriginUrl());
        values.put("size", download.getSize());
        values.put("title", download.getTitle());
        values.put("type", download.getType());
        values.put("uuid", download.getUuid());
        values.put("imageId", download.getImageId());
        values.put("extension", download.getExtension());
        values.put("filename", download.getFilename());
        return values;
    }

    /**
     * Builds a partial update for an existing row: only position, last viewed time, expiry and
     * title. The other columns are left as they are, and the values are passed in directly instead
     * of through a Download.
     */
    public ContentValues downloadToContentValues(long lastPosition, long lastViewed, long expires, String title) {
        ContentValues values = new ContentValues();
        values.put("lastPosition", lastPosition);
        values.put("lastViewed", lastViewed);
        values.put("expires", expires);
        values.put("title", title);
        return values;
    }

}
