/*
 * Builds the analytics object through AnalyticsFactory when the process starts, passes it a JSON
 * metadata object, and then installs a process-wide uncaught-exception handler. The handler checks
 * each uncaught throwable's message and top stack frame. It logs and swallows one specific tag
 * manager failure. Every other throwable goes to the handler that was the default before this one
 * was installed.
 */
package com.evlazo.android;

import android.app.Application;
import android.util.Log;

import com.evlazo.android.fokusonlibrary.service.FoAnalytics;
import com.evlazo.android.service.AnalyticsFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class FokusOnApplication extends Application {	
	private static final String TAG = "FokusOnApplication";
    private FoAnalytics mAnalytics;

    
    private static Thread.UncaughtExceptionHandler mDefaultUEH;
    /**
     * A throwable is swallowed only when its message contains the given text and its top frame
     * mentions the tag manager package. A throwable with no message or no frames fails this test
     * and goes to the saved handler.
     */
    private static Thread.UncaughtExceptionHandler mCaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            String exceptionMsg = null;
            if (ex != null && ex.getStackTrace().length > 0) {
                exceptionMsg = ex.getStackTrace()[0].toString();

            }
            if (exceptionMsg != null && ex.getMessage() != null && ex.getMessage().contains("Results have already been set") && exceptionMsg.contains("com.google.android.gms.tagmanager")) {
                // Known tag manager failure; logged and swallowed instead of crashing
                Log.e(FokusOnApplication.class.getSimpleName(), "CASTING EXCEPTION");
            } else {
                //call original handler
                mDefaultUEH.uncaughtException(thread, ex);
            }

        }
    };

	@Override
	public void onCreate() {
		super.onCreate();	
		
		mAnalytics = new AnalyticsFactory().getAnalytics(this);

		JSONObject metaData = new JSONObject();
		try {
			metaData.put("publisherId", "YOUR_PUBLISHER_ID");
			metaData.put("mmsClnr", 0);
			metaData.put("playerVersion", "1.0.0");
            metaData.put("playerName", "Examplevision.android");
		} catch (JSONException e) {
			Log.e(TAG, "Could not create json object");
		}

		mAnalytics.onApplicationCreate(this, metaData);

		// The previous default must be saved before it is replaced, because the forwarding branch
		// of mCaughtExceptionHandler calls whatever mDefaultUEH holds when the crash happens.
		mDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(mCaughtExceptionHandler);
	}
}
