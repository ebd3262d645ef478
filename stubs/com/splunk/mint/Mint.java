/*
 * Stand-in for the Splunk MINT crash-reporting and analytics SDK, which no registry here serves:
 * the static calls this project makes. It reports nothing; it only logs what the app hands it.
 */
package com.splunk.mint;

import android.app.Application;
import android.util.Log;

public final class Mint {

    private static final String TAG = "Mint";

    private Mint() {
    }

    public static void disableNetworkMonitoring() {
        Log.d(TAG, "disableNetworkMonitoring");
    }

    /**
     * apiKey is ignored; MINT would start reporting with it.
     */
    public static void initAndStartSession(Application application, String apiKey) {
        Log.d(TAG, "initAndStartSession");
    }

    public static void startSession(Application application) {
        Log.d(TAG, "startSession");
    }

    public static void closeSession(Application application) {
        Log.d(TAG, "closeSession");
    }

    public static void flush() {
        Log.d(TAG, "flush");
    }

    public static void logEvent(String event) {
        Log.d(TAG, "logEvent " + event);
    }
}
