/*
 * Describes the SQLite table behind the setting URI of the library's content provider: its column
 * names, the content URI, a table-qualified projection, and the statements that build and upgrade
 * the table. TABLE_CREATE builds only the first set of columns. Each later column is added by one
 * of the TABLE_ALTER_n strings, so a database at the newest schema has run TABLE_CREATE and then
 * the alter strings in ascending order. SETTING_PROJECTION names columns from both steps, so a
 * query using it works only against a table that has been fully upgraded.
 */
package com.evlazo.android.fokusonlibrary.access.model;

import android.net.Uri;
import android.provider.BaseColumns;

import com.evlazo.android.fokusonlibrary.access.contentprovider.FokusOnContentProvider;

public class ContentProviderContractSetting implements BaseColumns {

    public static final String PATH = "setting";
    public static final Uri CONTENT_URI =
            Uri.parse("content://" + FokusOnContentProvider.AUTHORITY + "/" + PATH);

    /**
     * Equals PATH. TABLE_CREATE names the table through PATH while the alter strings use
     * TABLE_NAME, so the two must stay identical for the alters to reach the created table.
     */
    public static final String TABLE_NAME = "setting";

    public static final String FIRST_RUN = "first_run";
    public static final String APP_VERSION = "appversion";
    public static final String DRM_CAS_URL = "drm_cas_url";
    public static final String DRM_CAS_ID = "drm_cas_id";
    public static final String FO_MEDIA_PLAYER_VERSION = "fo_player_version";
    public static final String ACTIVE_USERID = "active_userid";
    public static final String MAC_ADDRESS = "mac_address";
    public static final String DRM_CAS_PORT = "drm_cas_port";
    public static final String AUTOMATIC_LOGIN = "autologin";
    public static final String PORTAL_CLIENT_URL = "portal_client_URL";
    public static final String PORTAL_CLIENT_SUBPAGE = "portal_client_subpage";
    public static final String PORTAL_CLIENT_URL_MODIFIED = "portal_client_url_modified";
    public static final String SETTINGS_MODIFIED = "settings_modified";
    public static final String FORCE_NATIVE_RENDERING = "force_native_rendering";
    public static final String FOKUSON_VERSION = "fokuson_version";
    public static final String RENDERING_METHOD = "rendering_method";
    public static final String DECODER_VIDEO = "decoder_video";
    public static final String DECODER_AUDIO = "decoder_audio";
    public static final String SHOW_PLAYER_STREAMING_INFO = "show_player_streaming_info";
    public static final String REDIRECT_ROUTER_URL = "redirect_router_url";
    public static final String CHROMECAST_ID = "chromecast_id";
    public static final String NATIVE_UI_LANGUAGE = "native_ui_language";

    /**
     * Each entry is prefixed with "setting." so the name stays unambiguous in a query that joins
     * this table with another, as the user projection does with setting.active_userid; for example
     * FIRST_RUN becomes setting.first_run. Cursor column indexes follow the order of this array.
     */
    public static String[] SETTING_PROJECTION = {
            PATH + "." + _ID,
            PATH + "." + AUTOMATIC_LOGIN,
            PATH + "." + APP_VERSION,
            PATH + "." + FIRST_RUN,
            PATH + "." + PORTAL_CLIENT_URL,
            PATH + "." + PORTAL_CLIENT_SUBPAGE,
            PATH + "." + DRM_CAS_URL,
            PATH + "." + DRM_CAS_ID,
            PATH + "." + DRM_CAS_PORT,
            PATH + "." + AUTOMATIC_LOGIN,
            PATH + "." + FO_MEDIA_PLAYER_VERSION,
            PATH + "." + MAC_ADDRESS,
            PATH + "." + FORCE_NATIVE_RENDERING,
            PATH + "." + ACTIVE_USERID,
            PATH + "." + FOKUSON_VERSION,
            PATH + "." + SHOW_PLAYER_STREAMING_INFO,
            PATH + "." + DECODER_VIDEO,
            PATH + "." + DECODER_AUDIO,
            PATH + "." + RENDERING_METHOD,
            PATH + "." + REDIRECT_ROUTER_URL,
            PATH + "." + PORTAL_CLIENT_URL_MODIFIED,
            PATH + "." + CHROMECAST_ID,
            PATH + "." + NATIVE_UI_LANGUAGE,
            PATH + "." + SETTINGS_MODIFIED
    };

    /**
     * Creates eleven columns, _ID plus the ten listed; every other column constant is added later
     * by an alter string. AUTOINCREMENT on _ID keeps SQLite from reusing the id of a deleted row.
     */
    public static final String TABLE_CREATE =
            "CREATE TABLE " + PATH + " (" + ContentProviderContractSetting._ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + FIRST_RUN + " INTEGER, "
                    + ACTIVE_USERID + " INTEGER, "
                    + APP_VERSION + " VARCHAR(250), "
                    + DRM_CAS_URL + " VARCHAR(250), "
                    + DRM_CAS_ID + " VARCHAR(250), "
                    + FO_MEDIA_PLAYER_VERSION + " VARCHAR(250), "
                    + MAC_ADDRESS + " VARCHAR(250), "
                    + DRM_CAS_PORT + " INTEGER, "
                    + AUTOMATIC_LOGIN + " INTEGER, "
                    + PORTAL_CLIENT_URL + " VARCHAR(250) );";

    // Incremental schema changes, one per database version
    public static final String TABLE_ALTER_3 = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
            ContentProviderContractSetting.FORCE_NATIVE_RENDERING +
            " INTEGER DEFAULT 0";
    /**
     * SQLite gives rows that already exist when an ADD COLUMN with DEFAULT 0 runs the value 0, and
     * inserts that leave the column out get 0 as well.
     */
    public static final String TABLE_ALTER_4 = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
            ContentProviderContractSetting.SHOW_PLAYER_STREAMING_INFO +
            " INTEGER DEFAULT 0";
    public static final String TABLE_ALTER_5 = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
            ContentProviderContractSetting.FOKUSON_VERSION +
            " INTEGER DEFAULT 0";
    /**
     * VARCHAR columns added without a default, such as rendering_method here, read as NULL in rows
     * that predate the alter until something writes them.
     */
    public static final String TABLE_ALTER_6 = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
            ContentProviderContractSetting.RENDERING_METHOD +
            " VARCHAR(250)";
    public static final String TABLE_ALTER_7 = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
            ContentProviderContractSetting.PORTAL_CLIENT_SUBPAGE +
            " VARCHAR(250)";
    public static final String TABLE_ALTER_8 = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
            ContentProviderContractSetting.DECODER_VIDEO +
            " INTEGER DEFAULT 0";
    public static final String TABLE_ALTER_9 = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
            ContentProviderContractSetting.DECODER_AUDIO +
            " INTEGER DEFAULT 0";
    /**
     * Each alter string must run only once on a given database, since SQLite fails an ADD COLUMN
     * for a name the table already has.
     */
    public static final String TABLE_ALTER_10 = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
            ContentProviderContractSetting.REDIRECT_ROUTER_URL +
            " VARCHAR";

    public static final String TABLE_ALTER_11 = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
            ContentProviderContractSetting.PORTAL_CLIENT_URL_MODIFIED +
            " INTEGER DEFAULT 0";

    public static final String TABLE_ALTER_12 = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
            ContentProviderContractSetting.SETTINGS_MODIFIED +
            " INTEGER DEFAULT 0";

    public static final String TABLE_ALTER_13 = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
            ContentProviderContractSetting.CHROMECAST_ID +
            " VARCHAR";

    /**
     * native_ui_language is the last column added. A new setting column needs its own constant, a
     * new alter string and an entry in SETTING_PROJECTION before it can be read through that
     * projection.
     */
    public static final String TABLE_ALTER_14 = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
            ContentProviderContractSetting.NATIVE_UI_LANGUAGE +
            " VARCHAR";
}
