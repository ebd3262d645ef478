/*
 * Builds and evolves the app's SQLite schema through the framework's SQLiteOpenHelper. A fresh
 * install gets every table from onCreate. An existing file is brought forward by onUpgrade, one
 * version-guarded block at a time. The framework chooses between the two by comparing the version
 * stored in the file with DB_VERSION_CODE when the database is first opened. onCreate creates each
 * table with its first column set and then adds the columns that later upgrade blocks add. Two
 * upgrade steps go beyond schema: one inserts a cover-image row for each stored download via
 * DownloadTransformer, and one removes a file from the app's data directory; the Context kept at
 * construction exists for that file step.
 */
package com.evlazo.android.fokusonlibrary.access.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractDownloads;
import com.evlazo.android.fokusonlibrary.model.Download;
import com.evlazo.android.fokusonlibrary.transformer.DownloadTransformer;

import java.io.File;
import java.util.ArrayList;

/**
 * Opening is deferred by the parent class, so constructing this object touches no file; the schema
 * work happens on the first getReadableDatabase or getWritableDatabase call.
 */
public class FokusOnDatabase extends SQLiteOpenHelper {

    /**
     * Raise this by one whenever a new "if (oldVersion < N)" block is added to onUpgrade. Add the
     * same change to onCreate so that new installs match upgraded ones.
     */
    private static final int DB_VERSION_CODE = 48;

    /**
     * Name of the file in the app's database directory; a different name would make the helper
     * ignore the existing file and build a new empty one through onCreate.
     */
    private static final String DB_NAME = "fokuson.db";
    private static final String TAG = FokusOnDatabase.class.getSimpleName();

    /**
     * Read only by the version-47 upgrade step, which needs the package name and PackageManager.
     */
    private Context mContext;

    public FokusOnDatabase(Context context) {
        // Passing null as the CursorFactory gives the framework's default cursors for every query
        // on this database.
        super(context, DB_NAME, null, DB_VERSION_CODE);
        mContext = context;
    }

    /**
     * Runs only when no database file exists yet. Afterwards the framework stores DB_VERSION_CODE
     * as the file's version, so a fresh install never runs an onUpgrade block. The framework also
     * wraps the call in a transaction, so a failing statement leaves no half-built schema.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {

        Log.d(TAG, "onCreate!");
        database.execSQL("CREATE TABLE setting (_id INTEGER PRIMARY KEY AUTOINCREMENT, first_run INTEGER, active_userid INTEGER, appversion VARCHAR(250), drm_cas_url VARCHAR(250), drm_cas_id VARCHAR(250), fo_player_version VARCHAR(250), mac_address VARCHAR(250), drm_cas_port INTEGER, autologin INTEGER, portal_client_URL VARCHAR(250) );");
        database.execSQL("ALTER TABLE setting ADD COLUMN force_native_rendering INTEGER DEFAULT 0");
        database.execSQL("ALTER TABLE setting ADD COLUMN show_player_streaming_info INTEGER DEFAULT 0");
        database.execSQL("ALTER TABLE setting ADD COLUMN fokuson_version INTEGER DEFAULT 0");
        database.execSQL("ALTER TABLE setting ADD COLUMN rendering_method VARCHAR(250)");
        database.execSQL("ALTER TABLE setting ADD COLUMN portal_client_subpage VARCHAR(250)");
        database.execSQL("ALTER TABLE setting ADD COLUMN decoder_video INTEGER DEFAULT 0");
        database.execSQL("ALTER TABLE setting ADD COLUMN decoder_audio INTEGER DEFAULT 0");
        database.execSQL("ALTER TABLE setting ADD COLUMN redirect_router_url VARCHAR");
        database.execSQL("ALTER TABLE setting ADD COLUMN portal_client_url_modified INTEGER DEFAULT 0");
        database.execSQL("ALTER TABLE setting ADD COLUMN settings_modified INTEGER DEFAULT 0");
        database.execSQL("ALTER TABLE setting ADD COLUMN chromecast_id VARCHAR");
        database.execSQL("ALTER TABLE setting ADD COLUMN native_ui_language VARCHAR");

        // customerno, id and username are each UNIQUE, so inserting a second user that repeats any
        // one of them fails with a constraint error instead of adding a row.
        database.execSQL("CREATE TABLE user (_id INTEGER PRIMARY KEY AUTOINCREMENT, customerno VARCHAR(250) UNIQUE, id VARCHAR(250) UNIQUE, password VARCHAR(250), show_help_on_startup INTEGER, show_power_message_on_startup INTEGER, epg_timestamp INTEGER, username VARCHAR(250) UNIQUE, product_type_network_recording INTEGER DEFAULT 0, streaming_profile VARCHAR(250) );");
        database.execSQL("ALTER TABLE user ADD COLUMN show_fair_warning INTEGER DEFAULT 1");
        database.execSQL("ALTER TABLE user ADD COLUMN device_id INTEGER");
        database.execSQL("ALTER TABLE user ADD COLUMN access_key INTEGER");
        database.execSQL("ALTER TABLE user ADD COLUMN preferred_subtitles VARCHAR");
        database.execSQL("ALTER TABLE user ADD COLUMN age_rating INTEGER DEFAULT 0");
        database.execSQL("ALTER TABLE user ADD COLUMN profile_id INTEGER");

        database.execSQL("ALTER TABLE user ADD COLUMN custom_support_email VARCHAR;");
        database.execSQL("ALTER TABLE user ADD COLUMN custom_url_logo VARCHAR;");
        database.execSQL("ALTER TABLE user ADD COLUMN custom_support_url_page VARCHAR; ");
        database.execSQL("ALTER TABLE user ADD COLUMN custom_support_phone VARCHAR;");

        database.execSQL("CREATE TABLE channels (_id INTEGER PRIMARY KEY AUTOINCREMENT, operator_ref VARCHAR(250), channeltype VARCHAR(250), description VARCHAR(250), icon_ref VARCHAR(250), icon_ext VARCHAR(250), icon_id VARCHAR(250), name VARCHAR(250), epg_station_id INTEGER, update_timestamp INTEGER, sort_order INTEGER, visible INTEGER, program_title_first VARCHAR(250), program_starttime_first INTEGER, program_endtime_first INTEGER, program_title_second VARCHAR(250), program_starttime_second INTEGER, program_endtime_second INTEGER, channel_id VARCHAR(250) );");
        database.execSQL("ALTER TABLE channels ADD COLUMN timeshiftable INTEGER DEFAULT 1");
        database.execSQL("ALTER TABLE channels ADD COLUMN unix_time_start_hour INTEGER DEFAULT 0");
        database.execSQL("ALTER TABLE channels ADD COLUMN parental_lock INTEGER DEFAULT 0");
        database.execSQL("ALTER TABLE channels ADD COLUMN channel_lock VARCHAR DEFAULT UNDEFINED");
        database.execSQL("ALTER TABLE channels ADD COLUMN channel_lock_validation_timestamp INTEGER DEFAULT 0");
        database.execSQL("ALTER TABLE channels ADD COLUMN ui_parental_locked INTEGER DEFAULT 0");
        database.execSQL("ALTER TABLE channels ADD COLUMN sort_order_favorites INTEGER DEFAULT 0");
        database.execSQL("ALTER TABLE channels ADD COLUMN visible_favorite INTEGER DEFAULT 1");

        database.execSQL("CREATE TABLE stations (_id INTEGER PRIMARY KEY AUTOINCREMENT, station_id VARCHAR(250), starttime INTEGER, endtime INTEGER, has_image INTEGER, update_timestamp INTEGER, genre VARCHAR(250), title VARCHAR(250), epg_station_id INTEGER, shorttext VARCHAR(250), item_type INTEGER, long_text VARCHAR(250) );");
        database.execSQL("ALTER TABLE stations ADD COLUMN recording INTEGER DEFAULT 0");
        database.execSQL("ALTER TABLE stations ADD COLUMN recordable INTEGER DEFAULT 1");
        database.execSQL("ALTER TABLE stations ADD COLUMN minimum_age INTEGER DEFAULT 0");
        database.execSQL("ALTER TABLE stations ADD COLUMN ui_parental_locked INTEGER DEFAULT 0");
        database.execSQL("ALTER TABLE stations ADD COLUMN channel_id INTEGER");

        database.execSQL("CREATE TABLE recordings (_id INTEGER PRIMARY KEY AUTOINCREMENT, recording_id VARCHAR(250), channel_id INTEGER, program_id INTEGER, recording_type VARCHAR(250), start_time INTEGER, end_time INTEGER, update_timestamp INTEGER, title VARCHAR(250), playable_from INTEGER, duration_seconds INTEGER, start_early_seconds INTEGER, finish_late_seconds INTEGER );");
        database.execSQL("ALTER TABLE recordings ADD COLUMN long_text VARCHAR");
        database.execSQL("ALTER TABLE recordings ADD COLUMN customer_recording_id INTEGER");
        database.execSQL("ALTER TABLE recordings ADD COLUMN minimum_age INTEGER DEFAULT 0");
        database.execSQL("ALTER TABLE recordings ADD COLUMN ui_parental_locked INTEGER DEFAULT 0");
        database.execSQL("ALTER TABLE recordings ADD COLUMN recording_parental_locked VARCHAR DEFAULT UNLOCKED");
        database.execSQL("ALTER TABLE recordings ADD COLUMN status VARCHAR");

        database.execSQL("CREATE TABLE statistics (_id INTEGER PRIMARY KEY  AUTOINCREMENT, ref VARCHAR, name VARCHAR, type VARCHAR, time INTEGER, duration INTEGER, extra VARCHAR)");
        database.execSQL("ALTER TABLE statistics ADD COLUMN allow_submission INTEGER DEFAULT 1");
        database.execSQL("ALTER TABLE statistics ADD COLUMN update_timestamp INTEGER DEFAULT 0");

        // Column names here use camelCase, unlike most tables, so queries against products must
        // spell them exactly this way.
        database.execSQL("CREATE TABLE products (_id INTEGER PRIMARY KEY  AUTOINCREMENT, operatorRef VARCHAR, starttime INTEGER, count INTEGER, variantRef VARCHAR, productoperatorRef INTEGER, productproductType VARCHAR, variantName VARCHAR)");

        database.execSQL("CREATE TABLE IF NOT EXISTS systemproperties (_id INTEGER PRIMARY KEY AUTOINCREMENT, property_key VARCHAR, property_value VARCHAR, sort_order INTEGER)");

        database.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY AUTOINCREMENT, favorite_id INTEGER, selected INTEGER, sort_oder INTEGER, update_timestamp INTEGER, channel_type VARCHAR(250), name VARCHAR(250));");
        database.execSQL("CREATE TABLE favoritelists (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER, sort_order INTEGER DEFAULT 0, favorite_id INTEGER DEFAULT 0, update_timestamp INTEGER);");

        // Holds both media rows and, for databases upgraded past 43, the cover-image rows that
        // migrateOldDownloads adds next to them.
        database.execSQL("CREATE TABLE downloads (_id INTEGER PRIMARY KEY AUTOINCREMENT, assetLocalPath VARCHAR(250), downloadProgress INTEGER, downloadStatus INTEGER, duration INTEGER, expires INTEGER, downloads_id VARCHAR(250), imageId VARCHAR(250), imageAssetLocalPath VARCHAR(250), imageUrl VARCHAR(250), imageAssetUrl VARCHAR(250), lastPosition INTEGER, lastViewed INTEGER, metadata VARCHAR(250), originUrl VARCHAR(250), size INTEGER, title VARCHAR(250), uuid VARCHAR(250), type VARCHAR(250));");
        database.execSQL("ALTER TABLE downloads ADD COLUMN extension VARCHAR(250)");
        database.execSQL("ALTER TABLE downloads ADD COLUMN filename VARCHAR(250)");

        database.execSQL("CREATE TABLE notifications (_id INTEGER PRIMARY KEY AUTOINCREMENT, notification_id VARCHAR(250), notification_title VARCHAR(250), notification_description VARCHAR(250), notification_date INTEGER, notification_request_code INTEGER );");
    }

    /**
     * oldVersion is the version on disk and newVersion is DB_VERSION_CODE. Every block whose bound
     * is above oldVersion runs, in ascending order. For example, an upgrade from 30 runs the blocks
     * for 31 through 48. Each block may assume the tables from all earlier blocks exist. Order
     * therefore matters, and a block must never be removed or renumbered once shipped.
     * SQLiteOpenHelper runs this inside a transaction, so an exception rolls the whole upgrade back
     * and the stored version stays at oldVersion.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // An upgrade from 30 logs "FokusOnDatabase.onUpgrade (30 -> 48)".
        Log.e(TAG, String.format("FokusOnDatabase.onUpgrade (%d -> %d)", oldVersion, newVersion));

        // Sets active_userid to 0 on every setting row, so an upgraded install starts with that
        // value whatever user was stored before.
        if (oldVersion < 2) {
            sqLiteDatabase.execSQL("UPDATE setting SET active_userid = 0");
        }

        // Must run before the blocks for 6, 8, 31, 32 and 36, which all alter recordings and would
        // fail if the table did not exist yet.
        if (oldVersion < 3) {
            sqLiteDatabase.execSQL("CREATE TABLE recordings (_id INTEGER PRIMARY KEY AUTOINCREMENT, recording_id VARCHAR(250), channel_id INTEGER, program_id INTEGER, recording_type VARCHAR(250), start_time INTEGER, end_time INTEGER, update_timestamp INTEGER, title VARCHAR(250), playable_from INTEGER, duration_seconds INTEGER, start_early_seconds INTEGER, finish_late_seconds INTEGER );");
        }

        if (oldVersion < 4) {
            sqLiteDatabase.execSQL("ALTER TABLE user ADD COLUMN product_type_network_recording INTEGER DEFAULT 0");
        }

        if (oldVersion < 5) {
            sqLiteDatabase.execSQL("ALTER TABLE setting ADD COLUMN force_native_rendering INTEGER DEFAULT 0");
        }

        if (oldVersion < 6) {
            sqLiteDatabase.execSQL("ALTER TABLE recordings ADD COLUMN long_text VARCHAR");
        }

        // No block uses bound 7, so a database at version 6 or 7 resumes here; likewise versions
        // 16 and 17 both resume at the block for 18.
        if (oldVersion < 8) {
            sqLiteDatabase.execSQL("ALTER TABLE recordings ADD COLUMN customer_recording_id INTEGER");
        }

        if (oldVersion < 9) {
            sqLiteDatabase.execSQL("ALTER TABLE stations ADD COLUMN recording INTEGER DEFAULT 0");
        }

        // Blocks 11 and 12 add columns to this table, so it has to exist before they run.
        if (oldVersion < 10) {
            sqLiteDatabase.execSQL("CREATE TABLE statistics (_id INTEGER PRIMARY KEY  AUTOINCREMENT, ref VARCHAR, name VARCHAR, type VARCHAR, time INTEGER, duration INTEGER, extra VARCHAR)");
        }

        if (oldVersion < 11) {
            sqLiteDatabase.execSQL("ALTER TABLE statistics ADD COLUMN allow_submission INTEGER DEFAULT 1");
        }

        if (oldVersion < 12) {
            sqLiteDatabase.execSQL("ALTER TABLE statistics ADD COLUMN update_timestamp INTEGER DEFAULT 0");
        }

        if (oldVersion < 13) {
            sqLiteDatabase.execSQL("CREATE TABLE products (_id INTEGER PRIMARY KEY  AUTOINCREMENT, operatorRef VARCHAR, starttime INTEGER, count INTEGER, variantRef VARCHAR, productoperatorRef INTEGER, productproductType VARCHAR, variantName VARCHAR)");
        }

        if (oldVersion < 14) {
            sqLiteDatabase.execSQL("ALTER TABLE setting ADD COLUMN show_player_streaming_info INTEGER DEFAULT 0");
        }

        if (oldVersion < 15) {
            sqLiteDatabase.execSQL("ALTER TABLE channels ADD COLUMN timeshiftable INTEGER DEFAULT 1");
        }

        if (oldVersion < 16) {
            sqLiteDatabase.execSQL("ALTER TABLE stations ADD COLUMN recordable INTEGER DEFAULT 1");
        }

        if (oldVersion < 18) {
            sqLiteDatabase.execSQL("ALTER TABLE channels ADD COLUMN unix_time_start_hour INTEGER DEFAULT 0");
        }

        if (oldVersion < 19) {
            sqLiteDatabase.execSQL("ALTER TABLE user ADD COLUMN show_fair_warning INTEGER DEFAULT 1");
        }

        if (oldVersion < 20) {
            sqLiteDatabase.execSQL("ALTER TABLE setting ADD COLUMN fokuson_version INTEGER DEFAULT 0");
        }

        if (oldVersion < 21) {
            sqLiteDatabase.execSQL("ALTER TABLE user ADD COLUMN device_id INTEGER");
            sqLiteDatabase.execSQL("ALTER TABLE user ADD COLUMN access_key INTEGER");
        }

        if (oldVersion < 22) {
            sqLiteDatabase.execSQL("ALTER TABLE user ADD COLUMN preferred_subtitles VARCHAR");
        }

        if (oldVersion < 23) {
            sqLiteDatabase.execSQL("ALTER TABLE setting ADD COLUMN rendering_method VARCHAR(250)");
        }

        // Shares bound 23 with the block above, so for any oldVersion up to 22 both run in the
        // same pass.
        if (oldVersion < 23) {
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS systemproperties (_id INTEGER PRIMARY KEY AUTOINCREMENT, property_key VARCHAR, property_value VARCHAR, sort_order INTEGER)");
        }

        if (oldVersion < 24) {
            sqLiteDatabase.execSQL("ALTER TABLE channels ADD COLUMN parental_lock INTEGER DEFAULT 0");
            // IF NOT EXISTS turns this into a no-op when the block for 23 already created
            // systemproperties in the same upgrade pass; without the guard an upgrade from 22 or
            // lower would fail here.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS systemproperties (_id INTEGER PRIMARY KEY AUTOINCREMENT, property_key VARCHAR, property_value VARCHAR, sort_order INTEGER)");
        }

        if (oldVersion < 25) {
            sqLiteDatabase.execSQL("ALTER TABLE user ADD COLUMN age_rating INTEGER DEFAULT 0");
        }

        if (oldVersion < 26) {
            sqLiteDatabase.execSQL("ALTER TABLE user ADD COLUMN profile_id INTEGER");
        }

        if (oldVersion < 27) {
            sqLiteDatabase.execSQL("ALTER TABLE channels ADD COLUMN channel_lock VARCHAR DEFAULT UNDEFINED");
        }

        if (oldVersion < 28) {
            sqLiteDatabase.execSQL("ALTER TABLE channels ADD COLUMN channel_lock_validation_timestamp INTEGER DEFAULT 0");
        }

        if (oldVersion < 29) {
            sqLiteDatabase.execSQL("ALTER TABLE stations ADD COLUMN minimum_age INTEGER DEFAULT 0");
        }

        if (oldVersion < 30) {
            sqLiteDatabase.execSQL("ALTER TABLE channels ADD COLUMN ui_parental_locked INTEGER DEFAULT 0");
            sqLiteDatabase.execSQL("ALTER TABLE stations ADD COLUMN ui_parental_locked INTEGER DEFAULT 0");
        }

        if (oldVersion < 31) {
            sqLiteDatabase.execSQL("ALTER TABLE recordings ADD COLUMN minimum_age INTEGER DEFAULT 0");
            sqLiteDatabase.execSQL("ALTER TABLE recordings ADD COLUMN ui_parental_locked INTEGER DEFAULT 0");
        }

        if (oldVersion < 32) {
            sqLiteDatabase.execSQL("ALTER TABLE recordings ADD COLUMN recording_parental_locked VARCHAR DEFAULT UNLOCKED");
        }

        // Every existing stations row is deleted right after channel_id is added, so no older row
        // remains with that new column left null.
        if (oldVersion < 33) {
            sqLiteDatabase.execSQL("ALTER TABLE stations ADD COLUMN channel_id INTEGER");
            sqLiteDatabase.execSQL("delete from stations");
        }

        if (oldVersion < 34) {
            sqLiteDatabase.execSQL("ALTER TABLE channels ADD COLUMN sort_order_favorites INTEGER DEFAULT 0");
            sqLiteDatabase.execSQL("ALTER TABLE channels ADD COLUMN visible_favorite INTEGER DEFAULT 1");
        }

        // Both tables are new at 35 and nothing earlier refers to them; onCreate creates them with
        // identical definitions.
        if (oldVersion < 35) {
            sqLiteDatabase.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY AUTOINCREMENT, favorite_id INTEGER, selected INTEGER, sort_oder INTEGER, update_timestamp INTEGER, channel_type VARCHAR(250), name VARCHAR(250));");
            sqLiteDatabase.execSQL("CREATE TABLE favoritelists (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER, sort_order INTEGER DEFAULT 0, favorite_id INTEGER DEFAULT 0, update_timestamp INTEGER);");
        }

        if (oldVersion < 36) {
            sqLiteDatabase.execSQL("ALTER TABLE recordings ADD COLUMN status VARCHAR");
        }

        if (oldVersion < 37) {
            sqLiteDatabase.execSQL("ALTER TABLE setting ADD COLUMN portal_client_subpage VARCHAR(250)");
        }

        if (oldVersion < 38) {
            sqLiteDatabase.execSQL("ALTER TABLE setting ADD COLUMN decoder_video INTEGER DEFAULT 0");
            sqLiteDatabase.execSQL("ALTER TABLE setting ADD COLUMN decoder_audio INTEGER DEFAULT 0");
        }

        if (oldVersion < 39) {
            sqLiteDatabase.execSQL("ALTER TABLE setting ADD COLUMN redirect_router_url VARCHAR");
        }

        if (oldVersion < 40) {
            sqLiteDatabase.execSQL("ALTER TABLE user ADD COLUMN custom_support_email VARCHAR;");
            sqLiteDatabase.execSQL("ALTER TABLE user ADD COLUMN custom_url_logo VARCHAR;");
            sqLiteDatabase.execSQL("ALTER TABLE user ADD COLUMN custom_support_url_page VARCHAR; ");
            sqLiteDatabase.execSQL("ALTER TABLE user ADD COLUMN custom_support_phone VARCHAR;");
        }

        if (oldVersion < 41) {
            sqLiteDatabase.execSQL("ALTER TABLE setting ADD COLUMN portal_client_url_modified INTEGER DEFAULT 0");
        }

        // Blocks 44 and 46 depend on this order: 44 alters downloads and reads it, so the table
        // must already exist.
        if (oldVersion < 42) {
            sqLiteDatabase.execSQL("CREATE TABLE downloads (_id INTEGER PRIMARY KEY AUTOINCREMENT, assetLocalPath VARCHAR(250), downloadProgress INTEGER, downloadStatus INTEGER, duration INTEGER, expires INTEGER, downloads_id VARCHAR(250), imageId VARCHAR(250), imageAssetLocalPath VARCHAR(250), imageUrl VARCHAR(250), imageAssetUrl VARCHAR(250), lastPosition INTEGER, lastViewed INTEGER, metadata VARCHAR(250), originUrl VARCHAR(250), size INTEGER, title VARCHAR(250), uuid VARCHAR(250), type VARCHAR(250));");
        }

        if (oldVersion < 43) {
            sqLiteDatabase.execSQL("ALTER TABLE setting ADD COLUMN settings_modified INTEGER DEFAULT 0");
        }

        // The columns come first because migrateOldDownloads gives each new image row a filename
        // and extension. Coming from below 42, the table was just created above and is empty, so
        // the migration finds no rows and inserts nothing.
        if (oldVersion < 44) {
            sqLiteDatabase.execSQL("ALTER TABLE downloads ADD COLUMN extension VARCHAR(250)");
            sqLiteDatabase.execSQL("ALTER TABLE downloads ADD COLUMN filename VARCHAR(250)");
            migrateOldDownloads(sqLiteDatabase);
        }

        if (oldVersion < 45) {
            sqLiteDatabase.execSQL("ALTER TABLE setting ADD COLUMN chromecast_id VARCHAR");
        }

        if (oldVersion < 46) {
            sqLiteDatabase.execSQL("CREATE TABLE notifications (_id INTEGER PRIMARY KEY AUTOINCREMENT, notification_id VARCHAR(250), notification_title VARCHAR(250), notification_description VARCHAR(250), notification_date INTEGER, notification_request_code INTEGER );");
        }

        // Changes only a file, not the schema. Its failures are caught and logged inside the
        // method, so the upgrade still goes on to 48.
        if (oldVersion < 47) {
            migrateViewRightFile(mContext);
        }

        if (oldVersion < 48) {
            sqLiteDatabase.execSQL("ALTER TABLE setting ADD COLUMN native_ui_language VARCHAR");
        }
    }

    /**
     * Migrate to downloadManager - adds a cover image entry to the downloads table for every existing download
     */
    private void migrateOldDownloads(SQLiteDatabase database) {
        // Runs before the query so rows titled "avatar" are gone and never get an image row.
        database.delete("downloads", "title=?", new String[]{"avatar"}); // remove avatar entries

        // A null selection reads every remaining row. All rows are copied into the list and the
        // cursor closed before any insert, so the new image rows cannot show up in this same scan
        // and be copied again.
        Cursor cursor = database.query("downloads", ContentProviderContractDownloads.PROJECTION, null, null, null, null, null, null);
        DownloadTransformer transformer = new DownloadTransformer();

        // If the query returns no cursor, nothing is migrated and the upgrade simply continues.
        if (cursor != null) {
            ArrayList<Download> items = new ArrayList<>();
            while (cursor.moveToNext()) {
                items.add(transformer.cursorToDownload(cursor));
            }
            cursor.close();


            // Exactly one image row per remaining download. The enclosing block runs once per
            // database, because the stored version is raised past 44 when the upgrade commits.
            for (Download download : items) {

                // The new row takes its paths and URL from the original's image fields. For a
                // download with imageAssetLocalPath P, imageAssetUrl A and imageUrl U, the image
                // row gets assetLocalPath P, asset URL A and originUrl U.
                Download downloadImage = new Download();
                // Expiry, duration, metadata, last position and uuid are copied, so the image row
                // shares these values with the item it belongs to.
                downloadImage.setExpire(download.getExpire());
                downloadImage.setFilename("cover");
                downloadImage.setExtension("jpeg");
                downloadImage.setType("image");
                downloadImage.setTitle("image");

                downloadImage.setAssetLocalPath(download.getImageAssetLocalPath());
                // Progress 100 records the image as fully downloaded rather than pending.
                downloadImage.setDownloadManagerStatus(0);
                downloadImage.setDuration(download.getDuration());
                downloadImage.setAssetUrl(download.getImageAssetUrl());
                downloadImage.setDownloadProgress(100);             //Set 100%
                // The image row's id is the original's imageId, not the original's own id.
                downloadImage.setId(download.getImageId());
                downloadImage.setMetadata(download.getMetadata());
                downloadImage.setLastPosition(download.getLastPosition());
                downloadImage.setUuid(download.getUuid());
                downloadImage.setOriginUrl(download.getImageUrl());
                ContentValues contentValues = transformer.downloadToContentValue(downloadImage);
                // insertOrThrow throws on failure instead of returning -1. One bad row therefore
                // aborts the whole upgrade rather than leaving only some of the images inserted.
                database.insertOrThrow("downloads", null, contentValues);     //Insert image
            }
        }

    }

    /**
     * Delete the view right vstore.dat file of the TKS apps
     */
    private void migrateViewRightFile(Context context) {

        String packageName = context.getPackageName();
        // Acts only for two fixed host package names, compared ignoring case; for any other
        // package the method returns without doing anything.
        if (packageName.equalsIgnoreCase("de.tks.phone") || packageName.equalsIgnoreCase("de.tks.tablet")) {     //If the host is TKS
            try {
                PackageManager packageManager = context.getPackageManager();
                String ownPackageName = context.getPackageName();
                // Fallback path, used only if the package lookup below throws
                // NameNotFoundException; otherwise the dataDir reported by PackageManager replaces
                // it.
                String dataDir = "/data/data/" + ownPackageName;

                try {
                    // Flags 0 request no extra package details; only applicationInfo.dataDir is
                    // read.
                    PackageInfo packageInfo = packageManager.getPackageInfo(ownPackageName, 0);
                    dataDir = packageInfo.applicationInfo.dataDir;
                } catch (PackageManager.NameNotFoundException e) {
                    // keep the default data directory
                }

                // With a dataDir of "/data/user/0/pkg", this gives "/data/user/0/pkg/vstore.dat".
                String filePath = dataDir + File.separator + "vstore.dat";
                File file = new File(filePath);
                if (file.exists()) {
                    // The isFile check leaves a directory of that name untouched.
                    if (file.isFile()) {
                        // delete returns false instead of throwing when the file is not removed;
                        // the result is only logged.
                        boolean deleteVStore = file.delete();
                        Log.e(TAG, "Migration successfull. Delete result: " + deleteVStore);
                    }
                }

            } catch (Exception e) {
                Log.e(TAG, "Could not delete vStore.dat");
            }

        }
    }

}
