/*
 * Wraps PortalWidgetService in a single shared controller that serves the portal widget URLs,
 * reads and writes string key-values, reports the device MAC and name, and drives a repeating
 * timer. getInstance must be called first, because the instance methods use the static service it
 * creates. The timer runs through an Android Handler and stamps the time of each run every five
 * seconds. isWidgetPortalInvalidated checks the latest stamp against a ten-minute window. The MAC
 * key is kept both in the key-value store and in the SettingService setting.
 */
package com.evlazo.android.fokusonlibrary.api;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fokusonlibrary.service.PortalWidgetService;
import com.evlazo.android.fokusonlibrary.service.SettingService;
import com.evlazo.android.fokusonlibrary.util.NetworkUtils;

public class WidgetPortalController extends BaseController{
    private static final String TAG = WidgetPortalController.class.getSimpleName();

    public static final String KEY_VALUE_SYSTEM_METADATA = "KEY_VALUE_SYSTEM_METADATA";
    public static final String ORIENTATION_LANDSCAPE = "landscape";
    public static final String ORIENTATION_PORTRAIT = "portrait";
    /**
     * Period in milliseconds between timer runs, also used as the delay when a run reposts itself.
     */
    public static final int WIDGETPORTAL_CONTROLLER_UPDATE_INTERVAL = 5000;
    /**
     * 600000 ms is ten minutes; a last run older than that makes isWidgetPortalInvalidated return
     * true.
     */
    public static final int INVALIDATE_PORTAL_DELAY = 600000;

    /**
     * Time at which the next timer run is due; it is 0 until the first run, so the first start
     * runs at once.
     */
    private long mUpdateTimestampWithInterval = 0;
    /**
     * Time of the latest timer run; it is 0 at first and after invalidateWidgetPortal, and both
     * cases read as invalidated.
     */
    private long mLastRun = 0;

    private Handler mUpdateHandler;
    private Runnable mUpdateRunnable;

    private static WidgetPortalController sInstance = null;
    private static PortalWidgetService sWidgetPortalService = null;

    private static final String KEY_VALUE_MAC = "MAC";

    /**
     * Replaces the shared context on every call, but builds the instance and service only when no
     * instance exists, which is the first call or the first after onDestroy.
     */
    public static WidgetPortalController getInstance(Context context) {
        setContext(context);

        if (sInstance == null) {
            sInstance = new WidgetPortalController();
            sWidgetPortalService = new PortalWidgetService(getContext());
        }

        return sInstance;
    }


    public String getPortalWidgetUrl() {
        return sWidgetPortalService.getPortalWidgetUrl();
    }

    public String getOfflinePortalWidgetUrl() {
        // Fixed asset URL for the bundled offline page; it does not touch the service.
        return "file:///android_asset/offline/index.html";
    }

    /**
     * Reads from the service's preferences; the literal text "null" comes back as "", while an
     * actual null passes through unchanged.
     */
    public String getKeyValue(String key, String defaultValue) {
        String value = sWidgetPortalService.getSharedPreferenceValue(key, defaultValue);
        if(value != null) {
            if (value.equals("null"))
                value = "";
        }
        return value;
    }

    /**
     * A non-null value for the MAC key is also copied into the stored setting; every key, MAC
     * included, is then written to the preferences, null values too.
     */
    public void setKeyValue(String key, String value) {
        if(key.equals(KEY_VALUE_MAC)) {
            if(value!=null) {
                SettingService settingService = new SettingService(getContext());
                Setting setting = settingService.getSetting();
                setting.setMacAddress(value);
                settingService.updateSetting(setting);
            }
        }
        sWidgetPortalService.setSharedPreferenceValue(key, value);
    }

    public void deleteAllKeyValues() {
        sWidgetPortalService.deleteAllSharedPreferences();
    }

    /**
     * With useAbsoluteValue the hardware address of eth0 is read directly, otherwise the stored
     * MAC value is used, else the setting's MAC, or "" if neither is stored.
     */
    public String getMac(boolean useAbsoluteValue) {
        if (useAbsoluteValue) {
            // Going to return ethernet MAC if possible
            String iface = "eth0";
            return NetworkUtils.getMACAddress(iface);
        }

        String mac = getKeyValue(KEY_VALUE_MAC, "");
        // Login stores the MAC it is given only in the setting, never under this key
        String settingMac = mac.isEmpty() ? new SettingService(getContext()).getSetting().getMacAddress() : null;
        // Example: stored "" and setting MAC "x" give "x"; stored "y" skips the setting lookup and
        // gives "y"; stored "" with a null setting MAC gives "".
        return settingMac != null ? settingMac : mac;
    }

    public String getMac() {
        return getMac(false);
    }

    /**
     * Starts or restarts the timer on a Handler created on the first caller's thread; the previous
     * runnable is removed before a new one is made, so repeated calls do not stack two chains.
     */
    public void startWidgetPortalService() {
        if (mUpdateHandler == null) {
            mUpdateHandler = new Handler();
        }

        mUpdateHandler.removeCallbacks(mUpdateRunnable);
        mUpdateRunnable = new Runnable() {
            public void run() {
                // Each run stamps mLastRun and the next due time before reposting itself, and a
                // later start reads that due time to resume with only the remaining delay.
                mLastRun = System.currentTimeMillis();
                mUpdateTimestampWithInterval = System.currentTimeMillis() + WIDGETPORTAL_CONTROLLER_UPDATE_INTERVAL;
                // Schedule a new run if not interrupted
                mUpdateHandler.postDelayed(mUpdateRunnable, WIDGETPORTAL_CONTROLLER_UPDATE_INTERVAL);
            }
        };

        // Keeps the cadence across a stop and start: a run at 1000 sets the due time to 6000, so a
        // start at 4000 posts after 2000 ms, while a start at 7000 runs at once.
        long remainingTimeToUpdate = this.mUpdateTimestampWithInterval - System.currentTimeMillis();

        if (remainingTimeToUpdate > 0) {
            mUpdateHandler.postDelayed(mUpdateRunnable, remainingTimeToUpdate);
        } else {
             // Run update now
            mUpdateHandler.post(mUpdateRunnable);
        }
    }

    /**
     * Only removes pending runs; the timestamps are kept, so a later start resumes the cadence.
     */
    public void stopWidgetPortalService() {
        if (mUpdateHandler != null) {
            mUpdateHandler.removeCallbacks(mUpdateRunnable);
        }
    }

    /**
     * Example: manufacturer "Foo" with model "Foo 5" gives "Foo 5", and model "X5" gives "Foo X5";
     * the prefix test is case-sensitive.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        if(model == null || manufacturer == null)
            return "";

        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    /**
     * True when the latest run is more than ten minutes old, and also before any run or after
     * invalidateWidgetPortal, since mLastRun is then 0.
     */
    public boolean isWidgetPortalInvalidated() {
        return mLastRun + WidgetPortalController.INVALIDATE_PORTAL_DELAY < System.currentTimeMillis();
    }

    /**
     * Makes isWidgetPortalInvalidated return true until the timer runs again.
     */
    public void invalidateWidgetPortal() {
        this.mLastRun = 0;
    }

    /**
     * Stops the update timer and clears the singleton reference; the static service is left as it
     * is.
     */
    public void onDestroy() {
        stopWidgetPortalService();
        sInstance = null;
    }
}
