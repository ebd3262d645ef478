/*
 * Keeps a content-provider table of downloads in step with Android's DownloadManager.
 * startDownload enqueues a file with the manager and inserts a row whose id is the manager's
 * download id. syncDownloadsWithManager reads every manager entry, copies status, size, progress
 * and local path onto the matching rows, and deletes rows the manager no longer knows. Deletion
 * always works per UUID, removing each manager entry and row for that UUID. Status 1 marks
 * running, 0 finished and 10 failed, and removeInvalidDownloads clears failed and expired entries.
 */
package com.evlazo.android.fokusonlibrary.service;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractDownloads;
import com.evlazo.android.fokusonlibrary.model.Download;
import com.evlazo.android.fokusonlibrary.transformer.DownloadTransformer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadService extends BaseService {
    private DownloadTransformer mDownloadTransformer;
    private Context mContext;
    private static final String TAG = "DownloadService";

    public DownloadService(Context context) {
        mContext = context;
        mDownloadTransformer = new DownloadTransformer();
    }

    /**
     * Reads every stored row, syncs it with the manager, reads the table again so rows deleted or
     * changed by the sync are reflected, then syncs that list too.
     */
    public List<Download> getDownloads() {
        Cursor cursor = mContext.getContentResolver().query(ContentProviderContractDownloads.CONTENT_URI, ContentProviderContractDownloads.PROJECTION, null, null, null);
        List<Download> downloads = new ArrayList<>();
        while (cursor.moveToNext()) {
            Download download = mDownloadTransformer.cursorToDownload(cursor);
            downloads.add(download);
        }
        cursor.close();

        // Sync downloads with DownloadManager
        syncDownloadsWithManager(downloads);

        // Get downloads again after sync
        cursor = mContext.getContentResolver().query(ContentProviderContractDownloads.CONTENT_URI, ContentProviderContractDownloads.PROJECTION, null, null, null);
        downloads = new ArrayList<>();
        while (cursor.moveToNext()) {
            Download download = mDownloadTransformer.cursorToDownload(cursor);
            downloads.add(download);
        }
        cursor.close();

        // Sync downloads with DownloadManager
        syncDownloadsWithManager(downloads);

        // The caller receives the rows read after the first sync, with manager status and progress
        // set on them by the second sync.
        return downloads;
    }


    /**
     * Returns every row sharing the UUID, which can be several files of one item; an empty list
     * when none match.
     */
    public List<Download> getDownloadsByUuid(String uuid) {
        String ArgFilter = uuid + "";
        String[] arg = new String[1];
        arg[0] = ArgFilter;
        Cursor cursor = mContext.getContentResolver().query(ContentProviderContractDownloads.CONTENT_URI, ContentProviderContractDownloads.PROJECTION, "uuid=?", arg, null);
        List<Download> downloads = new ArrayList<>();
        while (cursor.moveToNext()) {
            Download download = mDownloadTransformer.cursorToDownload(cursor);
            downloads.add(download);
        }
        cursor.close();
        return downloads;
    }

    /**
     * Row ids are stored as text, so manager id 57 is compared as "57"; null means no row has that
     * id.
     */
    private Download findDownloadFile(List <Download> downloads, long id){
        for(Download download: downloads){
            if(download.getId().equals(id+"")){
                return download;
            }
        }

        return null;
    }


    public void syncDownloadsWithManager(List<Download> databaseDownloads){
        List<Download> checkedDownloads = new ArrayList<>();
        // The status filter below ORs all five manager states, so every entry the manager holds is
        // returned.
        DownloadManager manager = (DownloadManager)mContext.getSystemService(Context.DOWNLOAD_SERVICE);

        // Filter by all statuses
        DownloadManager.Query query = new DownloadManager.Query()
                .setFilterByStatus(
                        DownloadManager.STATUS_FAILED |
                                DownloadManager.STATUS_PAUSED |
                                DownloadManager.STATUS_PENDING |
                                DownloadManager.STATUS_RUNNING |
                                DownloadManager.STATUS_SUCCESSFUL
                );

        Cursor cursor = manager.query(query);

        // Check each download in DownloadManager
        while (cursor.moveToNext()) {
            // Get download status from manager
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

            // Get corresponding active download
            Download download = findDownloadFile(databaseDownloads, cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
            // Manager entries with no matching row are ignored and not added to the checked list.
            if(download != null) {
                // The raw manager status is kept on the object and read back in the update loop
                // below.
                download.setDownloadManagerStatus(status);

                // Check status
                switch (status) {
                    case DownloadManager.STATUS_PAUSED:
                    case DownloadManager.STATUS_PENDING:
                    case DownloadManager.STATUS_RUNNING:
                        // Progress is computed as bytes times 100L so it is done in long
                        // arithmetic. For example, 512 of 2048 bytes gives 25. A total still
                        // unknown (-1) or zero gives a progress of 0.
                        long bytesDownloaded = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        long totalBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        int downloadProgress = totalBytes > 0 ? (int) ((bytesDownloaded * 100L) / totalBytes) : 0;

                        download.setSize(totalBytes);
                        download.setDownloadProgress(downloadProgress);
                        download.setDownloadStatus(1);
                        break;

                    case DownloadManager.STATUS_SUCCESSFUL:
                        download.setDownloadProgress(100);
                        // A finished download records its total size and the manager's local URI
                        // as both local path and asset URL.
                        download.setSize(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)));
                        download.setAssetLocalPath(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
                        download.setAssetUrl(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
                        download.setDownloadStatus(0);
                        break;

                    case DownloadManager.STATUS_FAILED:
                        // Status 10 is the failed state that removeInvalidDownloads deletes on its
                        // next run.
                        download.setDownloadStatus(10);
                        break;
                }

                // The object added is the same one taken from the input list, so the contains
                // check below finds it by identity.
                checkedDownloads.add(download);
            }
        }

        // Close cursor
        cursor.close();

        // Check downloads which was not found in DownloadManager
        for(Download download: databaseDownloads){
            // A row the manager does not report is deleted, together with all other rows and
            // manager entries sharing its UUID.
            if(!checkedDownloads.contains(download)){
                deleteDownload(download);
            }
        }

        // Update downloads status
        for(Download download: checkedDownloads){
            // A manager status of -1 deletes the row; any other status is written back with
            // updateDownload.
            if(download.getDownloadManagerStatus() == -1){
                deleteDownload(download);
            } else {
                updateDownload(download);
            }
        }
    }


    public int deleteDownload(Download download) {
        // All rows for the UUID are loaded first, so every related manager entry can be removed,
        // not just this one.
        List<Download> downloads = getDownloadsByUuid(download.getUuid());

        // Remove all files related to UUID in DownloadManger
        DownloadManager manager = (DownloadManager)mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        for (Download item: downloads) {
            // Each row id is parsed as the manager's long download id, so a row id that is not
            // numeric makes parseLong throw here.
            manager.remove(Long.parseLong(item.getId()));
        }

        // Returns the number of deleted rows
        String ArgFilter = download.getUuid() + "";
        String[] arg = new String[1];
        arg[0] = ArgFilter;
        // Deletes all rows for the UUID and returns how many were removed.
        return mContext.getContentResolver().delete(ContentProviderContractDownloads.CONTENT_URI, "uuid=?", arg);
    }

    public void removeInvalidDownloads() {
        Cursor cursor = mContext.getContentResolver().query(ContentProviderContractDownloads.CONTENT_URI, ContentProviderContractDownloads.PROJECTION, null, null, null);
        try {
            while (cursor.moveToNext()) {
                Download download = mDownloadTransformer.cursorToDownload(cursor);
                // An expire time earlier than now deletes the download, whatever its status.
                if (download.getExpire() < System.currentTimeMillis()) {
                    deleteDownload(download);
                } else if (download.getDownloadStatus() == 10 || download.getDownloadStatus() == 11) {
                    deleteDownload(download);
                }
            }
        } catch (Exception e) {
            // Any failure during the scan is logged and stops the loop, and the cursor is still
            // closed afterwards.
            Log.e(TAG, "Could not delete invalid files", e);
        }
        cursor.close();
    }

    public long updateDownload(Download download) {
        ContentValues cv = mDownloadTransformer.downloadToContentValue(download);
        String ArgFilter = download.getUuid();
        String ArgFilter2 = download.getExtension();
        String ArgFilter3 = download.getType();
        String[] arg = new String[3];
        arg[0] = ArgFilter;
        arg[1] = ArgFilter2;
        arg[2] = ArgFilter3;
        // A row is identified by UUID, extension and type together, so the files of one UUID are
        // updated one at a time.
        return mContext.getContentResolver().update(ContentProviderContractDownloads.CONTENT_URI, cv, "uuid=? AND extension=? AND type=?", arg);
    }

    public long updateDownload(String uuidString, long downloadProgress, long downloadStatus, long expire, String assetId) {
        ContentValues cv = mDownloadTransformer.downloadToContentValues(downloadProgress, downloadStatus, expire, assetId);
        String ArgFilter = uuidString;
        String[] arg = new String[1];
        arg[0] = ArgFilter;
        // Matches on UUID only, so every row of that UUID gets the same progress, status, expiry
        // and asset id.
        return mContext.getContentResolver().update(ContentProviderContractDownloads.CONTENT_URI, cv, "uuid=?", arg);
    }

    public Download insertDownload(Download download) {
        ContentValues cv = mDownloadTransformer.downloadToContentValue(download);
        // The returned URI is not read, so the object keeps the id it already has, the manager id
        // when called from startDownload.
        mContext.getContentResolver().insert(ContentProviderContractDownloads.CONTENT_URI, cv);
        return download;
    }

    public Download startDownload(Download download){
        // Start download
        if(download != null) {
            // Create a new manager instance
            DownloadManager downloadManager = (DownloadManager)mContext.getSystemService(Context.DOWNLOAD_SERVICE);

            // With no origin URL the image URL is downloaded instead and the entry expires 60 days
            // from now, 86,400,000 ms times 60.
            if(download.getOriginUrl() == null) {
                download.setOriginUrl(download.getImageUrl());
                download.setExpire(System.currentTimeMillis() + 86400000 * 60L);
            }

            Uri source = Uri.parse(download.getOriginUrl());
            // The file is saved in the app's external Downloads folder under a subfolder named by
            // the UUID, for example <uuid>/poster.jpg.
            String filename = download.getFilename() + "." + download.getExtension();

            // Prepare request
            DownloadManager.Request request = new DownloadManager.Request(source)
                    // Set settings
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
                    .setVisibleInDownloadsUi(false)

                    // Set destination folder
                    .setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS, download.getUuid() + File.separator + filename);

            // Start download
            long downloadId = downloadManager.enqueue(request);

            // Update download object
            download.setId(downloadId + "");
            download.setDownloadProgress(0);
            // Status 1 marks the download as running until a sync reports a finished or failed
            // state.
            download.setDownloadStatus(1);


            // Persist download to database
            DownloadService downloadService = new DownloadService(mContext);
            // The row is inserted through a separate DownloadService instance built on the same
            // context.
            downloadService.insertDownload(download);
        }

        // A null input skips all work and returns null.
        return download;
    }
}
