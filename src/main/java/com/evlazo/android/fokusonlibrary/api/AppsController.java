/*
 * Keeps a cached list of launchable TV apps, built from the package manager's leanback launcher
 * activities plus web-based items from AppService, and merges in usage counts stored in the
 * database. registerAppsListener must run first: it creates the service and package manager that
 * loadApps uses, registers a receiver for package broadcasts and starts an initial background
 * load. Each load runs loadApps in an AsyncTask, and onPostExecute replaces mAppItems on the main
 * thread. One task reports to a one-off callback and the other to the registered OnAppsListener.
 * Launching, uninstalling, name lookup and icon or banner responses all read that cache.
 */
package com.evlazo.android.fokusonlibrary.api;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.WebResourceResponse;

import com.evlazo.android.fokusonlibrary.model.AppItem;
import com.evlazo.android.fokusonlibrary.service.AppService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class AppsController extends BaseController {
  private static final String TAG = AppsController.class.getSimpleName();

  private static AppsController sInstance;

  private OnAppsListener mAppsListener;

  private AppService mAppService;

  private PackageManager mPackageManager;

  private PackageListener mPackageListener;

  /**
   * Cached app list, null until the first background load finishes and then replaced as a whole by
   * either task's onPostExecute.
   */
  private List<AppItem> mAppItems;

  /**
   * Start time of the current loadApps run, used only for the elapsed-time log line.
   */
  private long mTimer = 0;

  /**
   * Pieces of the icon and banner URLs; for app id "x" the icon URL is DOMAIN followed by
   * "/icon?id=x".
   */
  public static final String RESOURCE_BANNER = "banner";
  public static final String RESOURCE_ICON = "icon";
  public static final String DOMAIN = "http://androidplatform.net";
  public static final String QUERY_KEY_ID = "id";

  /**
   * Serializes synchronizeDatabase so that overlapping background loads do not interleave their
   * database reads, deletes and inserts.
   */
  private final Object mAppSyncLock = new Object();

  /**
   * setContext keeps only the first application context it is given, and the controller is created
   * once and then shared by every caller.
   */
  public static AppsController getInstance(Context context) {
    setContext(context);

    if (sInstance == null) {
      sInstance = new AppsController();
    }

    return sInstance;
  }

  /**
   * The activity that registered handle the change and should call getApps() afterwards to get the
   * new list of apps.
   *
   * @param appsListener
   */
  public void registerAppsListener(OnAppsListener appsListener) {
    // mAppService and mPackageManager are set only here, so loadApps and launchApp depend on this
    // method having run first.
    mAppService = new AppService(getContext());
    mAppsListener = appsListener;

    IntentFilter packageFilter = new IntentFilter();
    packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
    packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
    packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
    packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
    // Package broadcasts carry a package: data URI, and a filter without this scheme would not
    // match them.
    packageFilter.addDataScheme("package");
    mPackageManager = getContext().getPackageManager();
    mPackageListener = new PackageListener();
    getContext().registerReceiver(mPackageListener, packageFilter);

    // The null callback means this load only fills mAppItems and notifies no one.
    new LoadAppListAsyncTask(null).execute();
  }

  /**
   * Unregisters package update listener
   */
  public void unregisterAppsListener() {
    getContext().unregisterReceiver(mPackageListener);
  }

  /**
   * Returns the cached app list, or loads it when nothing is cached yet.
   */
  public void getApps(OnAppControllerAppListCallback callback) {
    // A new load starts when the cache is null or empty or when no callback is given; otherwise
    // the callback gets the cached list at once, on the calling thread.
    if (mAppItems == null || !(mAppItems.size() > 0) || callback == null) {
      new LoadAppListAsyncTask(callback).execute();
    } else {
      callback.onAppListLoaded(mAppItems);
    }
  }

  /**
   * Runs on a background thread for both task types and builds a fresh list on every call, so each
   * load sees current installs.
   */
  private List<AppItem> loadApps() {
    mTimer = System.currentTimeMillis();

    List<AppItem> retList = new ArrayList<>();

    // Standard apps list
    final Intent mainIntent = new Intent(Intent.ACTION_MAIN).addCategory(
        Intent.CATEGORY_LEANBACK_LAUNCHER);
    // Flag 0 means no extra filtering, so every activity in the leanback launcher category is
    // returned.
    List<ResolveInfo> leanbackActivities = mPackageManager.queryIntentActivities(mainIntent, 0);

    for (ResolveInfo info : leanbackActivities) {
      AppItem appItem = new AppItem();
      appItem.setLabel(info.loadLabel(mPackageManager).toString());
      appItem.setAppId(info.activityInfo.packageName);

      appItem.setIconUrl(getAppIconUrl(appItem.getAppId()));
      appItem.setBannerUrl(getAppBannerUrl(appItem.getAppId()));
      appItem.setInfo(info);

      // The explicit component targets the exact launcher activity. NEW_TASK is needed because
      // launchApp starts it from the application context, not from an activity.
      Intent intent = Intent.makeMainActivity(
          new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      appItem.setIntent(intent);

      ApplicationInfo applicationInfo = info.activityInfo.applicationInfo;

      // The game flag from the manifest decides whether the item is a game or an app.
      if ((applicationInfo.flags & ApplicationInfo.FLAG_IS_GAME) != 0) {
        appItem.setType(AppItem.TYPE_GAME);
      } else {
        appItem.setType(AppItem.TYPE_APP);
      }

      if ((applicationInfo.flags & ApplicationInfo.FLAG_IS_GAME) != 0) {
        appItem.setType(AppItem.TYPE_GAME);
      } else if ((applicationInfo.flags & ApplicationInfo.FLAG_IS_GAME) == 0) {
        appItem.setType(AppItem.TYPE_APP);
      }

      appItem.setLaunchable(true);

      retList.add(appItem);
    }

    // Android TV web based apps
    retList.addAll(mAppService.getAndroidTVAppItems(mPackageManager));

    // The sync copies stored open counts and last-opened times into these new items before the
    // list is returned. It matches items through AppItem equality.
    synchronizeDatabase(retList);

    Log.d(TAG, "Time to load apps: " + (System.currentTimeMillis() - mTimer));
    return retList;
  }

  /**
   * Launches the app for the corresponding AppID.
   *
   * @param appId
   * @return true the app is successfully launched.
   */
  public boolean launchApp(String appId) {
    // The first item with a matching id decides the result. A normal item with an intent gets its
    // usage updated and persisted, a refresh is started and the activity is launched; without an
    // intent the method returns false. An item whose lowercased id contains the Play Store details
    // address is opened as an ACTION_VIEW of that address, limited to the store app.
    if (mAppItems != null) {
      for (AppItem item : mAppItems) {
        // A store-link web app opens its Play Store page instead of an intent.
        if (item.getAppId().equals(appId) && !item.getAppId().toLowerCase()
            .contains("https://play.google.com/store/apps/details?id=")) {
          Intent intent = item.getIntent();
          if (intent != null) {
            item.setLastOpened(System.currentTimeMillis());
            item.setNoOfTimesOpened(item.getNoOfTimesOpened() + 1);
            mAppService.insert(item);

            // First update listener then startActivity
            new RefreshAppListAsyncTask(mAppsListener).execute();

            getContext().startActivity(intent);
            return true;
          }
          return false;
        } else if (item.getAppId().equals(appId)) {
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setData(Uri.parse(item.getAppId()));
          intent.setPackage("com.android.vending");
          getContext().startActivity(intent);
          return true;
        }
      }
    }

    return false;
  }

  /**
   * For the first matching item, requests an uninstall of the package named by its intent's
   * component. EXTRA_RETURN_RESULT makes the result come back to the activity under the given
   * request code, and APP_ID carries the id along with it.
   */
  public boolean deleteApp(Activity activity, int request, String appId) {
    if (mAppItems != null) {
      for (AppItem item : mAppItems) {
        if (item.getAppId().equals(appId)) {
          Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
          uninstallIntent.setData(Uri.parse("package:" + item.getIntent().getComponent().getPackageName()));
          uninstallIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
          uninstallIntent.putExtra("APP_ID", appId);

          activity.startActivityForResult(uninstallIntent, request);
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Returns an empty string when the cache is not loaded or no item has the id.
   */
  public String getAppName(String appId) {
    if (mAppItems != null) {
      for (AppItem item : mAppItems) {
        if (item.getAppId().equals(appId)) {
          return item.getLabel();
        }
      }
    }

    return "";
  }

  /**
   * The stored rows are read once, so both loops compare against the state before the sync.
   * Example: stored {A, B} and current {A, C}: B is deleted, C is inserted with zero opens, and A
   * takes its stored count and last-opened time.
   */
  private void synchronizeDatabase(List<AppItem> apps) {
    synchronized (mAppSyncLock) {
      List<AppItem> persistedApps = mAppService.getAllAppItems();

      Log.d(TAG, "Starting to sync app data...");
      // Remove those who has been uninstalled
      for (AppItem persistedApp : persistedApps) {
        if (!apps.contains(persistedApp)) {
          Log.d(TAG, "Detected an unknown app in the DB - deleting it: " + persistedApp.getAppId());
          mAppService.delete(persistedApp.getAppId());
        }
      }

      for (AppItem app : apps) {

        // Add new installed applications
        if (!persistedApps.contains(app)) {
          app.setNoOfTimesOpened(0);
          mAppService.insert(app);
          Log.d(TAG, "Inserting new app item: " + app.getAppId());
        } else {
          // Transfer the values from the persisted apps
          int index = persistedApps.indexOf(app);
          AppItem persisted = persistedApps.get(index);
          app.setNoOfTimesOpened(persisted.getNoOfTimesOpened());
          app.setLastOpened(persisted.getLastOpened());

          Log.d(TAG, "Setting app item values: " + app.getAppId());
        }
      }
    }
  }

  /**
   * Linear search of the cache that returns null when no id matches; the cache must already be
   * loaded.
   */
  private AppItem getAppItem(String appId) {
    for (AppItem appItem : mAppItems) {
      if (appId.equals(appItem.getAppId())) {
        return appItem;
      }
    }

    return null;
  }

  /**
   * Only bitmap-backed drawables are converted; any other drawable type, or a failed compress,
   * yields null. PNG is lossless, so the quality argument of 0 has no effect.
   */
  private WebResourceResponse getWebResourceResponse(Drawable drawable) {
    if (drawable instanceof BitmapDrawable) {
      BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
      Bitmap bitmap = bmpDrawable.getBitmap();

      ByteArrayOutputStream bos = new ByteArrayOutputStream();

      if (null != bitmap && bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos)) {
        ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());

        return new WebResourceResponse("image/png", "utf-8", bis);
      }
    }

    return null;
  }

  /**
   * Returns null for an unknown id or for an item without ResolveInfo; otherwise returns the
   * activity icon as PNG.
   */
  public WebResourceResponse getAppIconWebResourceResponse(String appId) {
    AppItem appItem = getAppItem(appId);

    if (null != appItem && null != appItem.getInfo()) {
      Drawable drawable = appItem.getInfo().loadIcon(mPackageManager);
      return getWebResourceResponse(drawable);
    }

    return null;
  }

  /**
   * An app that is known but has no banner gets a 404 response, while an unknown id or missing
   * ResolveInfo gets null.
   */
  public WebResourceResponse getAppBannerWebResourceResponse(String appId) {
    AppItem appItem = getAppItem(appId);

    if (null != appItem && null != appItem.getInfo()) {
      Drawable drawable = appItem.getInfo().activityInfo.loadBanner(mPackageManager);

      if (null == drawable) {
        WebResourceResponse webResourceResponse = new WebResourceResponse("image/png", "UTF-8", null);
        // 404 when resource not found
        webResourceResponse.setStatusCodeAndReasonPhrase(HttpURLConnection.HTTP_NOT_FOUND, "No banner found for: " + appId);

        return webResourceResponse;
      }

      return getWebResourceResponse(drawable);
    }

    return null;
  }

  private String getAppBannerUrl(String appId) {
    return DOMAIN + "/" + RESOURCE_BANNER + "?" + QUERY_KEY_ID + "=" + appId;
  }

  private String getAppIconUrl(String appId) {
    return DOMAIN + "/" + RESOURCE_ICON + "?" + QUERY_KEY_ID + "=" + appId;
  }

  public interface OnAppControllerAppListCallback {
    void onAppListLoaded(List<AppItem> appList);
  }

  /**
   * Any package change triggers a full reload of the list rather than an update for that one
   * package.
   */
  private void invalidateListsForPackage(String appId) {
    new RefreshAppListAsyncTask(mAppsListener).execute();
  }

  public class PackageListener extends BroadcastReceiver {
    public PackageListener() {

    }

    @Override public void onReceive(Context context, Intent intent) {
      // For a package: URI, the scheme-specific part is the package name.
      Uri data = Uri.parse(intent.getDataString());
      String packageName = data.getSchemeSpecificPart();
      invalidateListsForPackage(packageName);
    }
  }

  public interface OnAppsListener {
    void onAppListChanged(List<AppItem> appList);
  }

  /**
   * Loads for getApps and stores the result. If the task was cancelled before it ran, an empty
   * list is stored and passed on.
   */
  private class LoadAppListAsyncTask extends AsyncTask<Void, Void, List<AppItem>> {
    private OnAppControllerAppListCallback mCallback;

    public LoadAppListAsyncTask(OnAppControllerAppListCallback callback) {
      mCallback = callback;
    }

    @Override protected List<AppItem> doInBackground(Void... params) {
      List<AppItem> appList = new ArrayList<>();

      if (!isCancelled()) {
        appList = loadApps();
      }

      return appList;
    }

    @Override protected void onPostExecute(List<AppItem> apps) {
      mAppItems = apps;

      if (mCallback != null) {
        mCallback.onAppListLoaded(apps);
      }
    }
  }

  /**
   * Same load as the other task, but it reports to the OnAppsListener captured when the task was
   * created. It is used after a launch and after package broadcasts.
   */
  private class RefreshAppListAsyncTask extends AsyncTask<Void, Void, List<AppItem>> {
    private OnAppsListener mCallback;

    public RefreshAppListAsyncTask(OnAppsListener callback) {
      mCallback = callback;
    }

    @Override protected List<AppItem> doInBackground(Void... params) {
      List<AppItem> appList = new ArrayList<>();

      if (!isCancelled()) {
        appList = loadApps();
      }

      return appList;
    }

    @Override protected void onPostExecute(List<AppItem> apps) {
      mAppItems = apps;

      if (mCallback != null) {
        mCallback.onAppListChanged(apps);
      }
    }
  }
}
