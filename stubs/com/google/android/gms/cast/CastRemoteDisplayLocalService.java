package com.google.android.gms.cast;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the Cast SDK's CastRemoteDisplayLocalService (no cast device here): a service that,
 * some time after onCreate, runs StopIfNotStartedRunnable, which stops it if no start command came by
 * then.
 */
public abstract class CastRemoteDisplayLocalService extends Service {
    private static final String TAG = "CastRemoteDisplayLocalService";
    private static final long START_DELAY_MS = 10000;

    boolean started;

    @Override
    public void onCreate() {
        super.onCreate();
        new Handler(Looper.getMainLooper()).postDelayed(new StopIfNotStartedRunnable(this), START_DELAY_MS);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        started = true;
        return START_STICKY;
    }

    void logDebug(String message) {
        Log.d(TAG, message);
    }

    void logError(String message) {
        Log.e(TAG, message);
    }
}
