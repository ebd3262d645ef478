/*
 * Singleton front for download records: every method builds a new DownloadService from the shared
 * application context and delegates to it. removeInvalidDownloads runs once, when the first
 * instance is created, so stale records are pruned before any caller reads them.
 */
package com.evlazo.android.fokusonlibrary.api;

import android.content.Context;

import com.evlazo.android.fokusonlibrary.model.Download;
import com.evlazo.android.fokusonlibrary.service.DownloadService;

import java.util.List;

public class DownloadController extends BaseController {
  /**
   * Status codes: 0 means done, 1 means in progress, and failures use values from 10 upward.
   */
  public static final int DOWNLOAD_STATUS_IN_PROGRESS = 1;
  public static final int DOWNLOAD_STATUS_DONE = 0;
  public static final int DOWNLOAD_STATUS_FAILED_UNKNOWN = 10;
  public static final int DOWNLOAD_STATUS_FAILED_INSUFFICIENT_STORAGE = 11;

  private static final String TAG = DownloadController.class.getSimpleName();

  private static DownloadController sInstance;

  public static DownloadController getInstance(Context context) {
    setContext(context);
    if (sInstance == null) {
      sInstance = new DownloadController();
      DownloadService downloadService = new DownloadService(getContext());
      downloadService.removeInvalidDownloads();
    }
    return sInstance;
  }

  public List<Download> getDownloads(long profileId) {
    DownloadService downloadService = new DownloadService(getContext());
    return downloadService.getDownloads();
  }

  public void updateDownload(String backendId, long progress, long total, long started, String status) {
    DownloadService downloadService = new DownloadService(getContext());
    downloadService.updateDownload(backendId, progress, total, started, status);
  }

  public Download startDownload(Download download) {
    DownloadService downloadService = new DownloadService(getContext());
    return downloadService.startDownload(download);
  }

  public void cancelDownload(Download download) {
    DownloadService downloadService = new DownloadService(getContext());
    downloadService.deleteDownload(download);
  }

  /**
   * Cancelling and deleting both remove the download record through the same service call.
   */
  public void deleteDownload(Download download) {
    cancelDownload(download);
  }

  /**
   * @return Version number of this controller class.
   */
  public long getDownloadControllerVersion() {
    // Fixed at 1 so callers can check which controller API they have.
    return 1;
  }
}
