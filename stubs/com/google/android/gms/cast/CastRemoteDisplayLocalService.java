package com.google.android.gms.cast;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the Cast SDK's CastRemoteDisplayLocalService (no cast device here): a service that,
 * some time after onCreate, runs zzx, which stops it if no start command came by then.
 */
public abstract class CastRemoteDisplayLocalService extends Service {
    private static final String TAG = "CastRemoteDisplayLocalService";
    private static final long START_DELAY_MS = 10000;

    boolean zzcj;

    @Override
    public void onCreate() {
        super.onCreate();
        new Handler(Looper.getMainLooper()).postDelayed(new zzx(this), START_DELAY_MS);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        zzcj = true;
        return START_STICKY;
    }

    static void access$2900(CastRemoteDisplayLocalService service, String message) {
        Log.d(TAG, message);
    }

    void zze(String message) {
        Log.e(TAG, message);
    }
}
