/*
 * Reads system notifications through SystemNotificationService, hands the results to callbacks,
 * and opens or dismisses notifications or shows the TV notifications panel. The count and the full
 * list are each loaded once by an AsyncTask, which queries on a background thread and calls back
 * on the main thread. For live updates, registerNotificationCountListener starts a CursorLoader on
 * the notification-count URI in an activity's LoaderManager. Each finished load passes the
 * transformed count to the single stored listener until unregisterNotificationCountListener
 * destroys the loader.
 */
package com.evlazo.android.fokusonlibrary.api;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;

import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractSystemNotifications;
import com.evlazo.android.fokusonlibrary.model.SystemNotification;
import com.evlazo.android.fokusonlibrary.service.SystemNotificationService;
import com.evlazo.android.fokusonlibrary.transformer.SystemNotificationTransformer;

import java.util.ArrayList;
import java.util.List;

public class SystemNotificationController extends BaseController{
    private static final String TAG = "SystemNotificationController";

    public interface OnSystemNotificationCountCallback {
        void onSystemNotificationCountFetched(int count);
    }

    public interface OnSystemNotificationListCallback {
        void onSystemNotificationListLoaded(List<SystemNotification> notificationList);
    }

    public interface OnSystemNotificationListener {
        void onSystemNotificationCountUpdated(int count);
    }

    /**
     * Holds only one listener at a time: registering replaces it, and after unregistering, loader
     * results are no longer delivered.
     */
    private OnSystemNotificationListener mSystemNotificationCountListener;

    private SystemNotificationService mSystemNotificationService;
    private SystemNotificationTransformer mSystemNotificationTransformer;

    /**
     * Identifies the count loader within the activity's LoaderManager; register and unregister
     * must use the same id.
     */
    public static final int LOADER_ID_NOTIF_COUNTER = 784;

    private class LoadSystemNotificationListAsync extends AsyncTask<Void, Void, List<SystemNotification>> {
        private OnSystemNotificationListCallback mCallback;

        public LoadSystemNotificationListAsync(OnSystemNotificationListCallback callback) {
            mCallback = callback;
        }

        @Override
        protected List<SystemNotification> doInBackground(Void... params) {
            Cursor cursor = mSystemNotificationService.getAllNotifications(getContext());
            List<SystemNotification> systemNotifications = new ArrayList<>();
            if (cursor != null) {
                SystemNotification systemNotification;
                // On an empty cursor, moveToFirst leaves it after the last row, so the loop adds
                // nothing; a null cursor also yields an empty list. Each row becomes one
                // notification, in cursor order.
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    systemNotification = mSystemNotificationTransformer.cursorToNotification(cursor);
                    systemNotifications.add(systemNotification);
                }
                // This task owns the cursor, so it is closed here once all rows are read.
                cursor.close();
            }
            return systemNotifications;
        }

        @Override
        protected void onPostExecute(List<SystemNotification> systemNotifications) {
            if (mCallback != null) {
                mCallback.onSystemNotificationListLoaded(systemNotifications);
            }
        }
    }

    private class LoadSystemNotificationCountAsync extends AsyncTask<Void, Void, Integer> {

        private OnSystemNotificationCountCallback mCallback;

        LoadSystemNotificationCountAsync(OnSystemNotificationCountCallback callback) {
            mCallback = callback;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Runs on a background thread; the count is delivered through onPostExecute on the
            // main thread.
            return mSystemNotificationService.getNotificationCount(getContext());
        }

        @Override
        protected void onPostExecute(Integer notificationCount) {
            if (mCallback != null) {
                mCallback.onSystemNotificationCountFetched(notificationCount);
            }
        }
    }

    private class NotifsCountLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // No projection, selection or sort order is given, so the URI alone selects the count
            // query.
            return new CursorLoader(getContext(),
                    ContentProviderContractSystemNotifications.NOTIF_COUNT_CONTENT_URI,
                    null,
                    null,
                    null,
                    null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            if (mSystemNotificationCountListener != null) {
                mSystemNotificationCountListener.onSystemNotificationCountUpdated(mSystemNotificationTransformer.cursorToNotificationCount(cursor));
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // do nothing
        }
    }

    public SystemNotificationController(Context context) {
        setContext(context);
        mSystemNotificationService = new SystemNotificationService();
        mSystemNotificationTransformer = new SystemNotificationTransformer();
    }

    public void getNotificationCount(OnSystemNotificationCountCallback callback) {
        // A null callback starts no task.
        if (callback != null) {
            new LoadSystemNotificationCountAsync(callback).execute();
        }
    }

    public void getSystemNotificationList(OnSystemNotificationListCallback callback) {
        // The task runs whether or not callback is null; onPostExecute delivers the list only to a
        // non-null callback.
        new LoadSystemNotificationListAsync(callback).execute();
    }

    public void openSystemNotificationPanel() {
        Intent openNotifPanelIntent = new Intent("com.android.tv.action.OPEN_NOTIFICATIONS_PANEL");
        // Started from the application context, which needs a new task
        openNotifPanelIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(openNotifPanelIntent);
    }

    /**
     * The listener is stored before initLoader, so a finished load delivered during initLoader
     * reaches it.
     */
    public void registerNotificationCountListener(Activity activity, OnSystemNotificationListener listener) {
        mSystemNotificationCountListener = listener;
        // A new callbacks object is created on each registration, and it reads whichever listener
        // is stored when a load finishes.
        activity.getLoaderManager().initLoader(LOADER_ID_NOTIF_COUNTER, null, new NotifsCountLoaderCallbacks());
    }

    public void unregisterNotificationCountListener(Activity activity) {
        // The loader is destroyed before the listener is cleared, so no further counts reach the
        // listener.
        activity.getLoaderManager().destroyLoader(LOADER_ID_NOTIF_COUNTER);
        mSystemNotificationCountListener = null;
    }

    public void openSystemNotification(SystemNotification notification) {
        // Open and dismiss both identify the notification to the service by its getSbnKey value.
        mSystemNotificationService.openNotfication(getContext(), notification.getSbnKey());
    }

    public void dismissSystemNotification(SystemNotification notification) {
        // cancel notification
        mSystemNotificationService.dismissNotification(getContext(), notification.getSbnKey());
    }
}
