/*
 * Builds the portal widget URLs from the current Setting, keeps string values in the
 * "WidgetEngine" shared preferences, and reports whether a network connection is up. Settings are
 * read again on each URL call, while the preferences store is opened once in the constructor and
 * reused by the get, set and delete methods.
 */
package com.evlazo.android.fokusonlibrary.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.evlazo.android.fokusonlibrary.dao.SharedPreferenceDao;
import com.evlazo.android.fokusonlibrary.dao.SharedPreferenceDaoImpl;
import com.evlazo.android.fokusonlibrary.model.RenderingMethod;
import com.evlazo.android.fokusonlibrary.model.Setting;

public class PortalWidgetService extends BaseService {

    private static final String TAG = PortalWidgetService.class.getSimpleName();


    // Constants
    private static final String SHAREDPREFERENCE_WIDGETENGINE =  "WidgetEngine";


    // Fields
    private Context mContext;

    private SettingService mSettingService;
    /**
     * Opened on the "WidgetEngine" preferences file; every get, put and delete here goes to that
     * file only.
     */
    private SharedPreferenceDao mSharedPreferencesWidgetPortal;


    public PortalWidgetService (Context context) {
        this.mContext = context;

        this.mSettingService = new SettingService(context);

        this.mSharedPreferencesWidgetPortal = new SharedPreferenceDaoImpl(mContext,SHAREDPREFERENCE_WIDGETENGINE);

    }

    public String getPortalWidgetUrl () {

        // Reading the setting on each call means changes to the portal URL or rendering method
        // show up without recreating the service.
        Setting setting = mSettingService.getSetting();

        // The sub-page is appended directly to the base URL, so any separator between them must
        // already be part of one of the two values.
        String url = setting.getPortalClientUrl() + setting.getPortalClientSubPage();

        // The stream-on-reload parameter is stripped unless the rendering method is HYBRID_FULL,
        // or HYBRID_FULL_APILEVEL21 on API level 21 or higher. It is stripped both as a first
        // parameter and as an escaped "&amp;" parameter.
        if (setting.getRenderingMethod() != RenderingMethod.HYBRID_FULL &&
                (setting.getRenderingMethod() != RenderingMethod.HYBRID_FULL_APILEVEL21 || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)) {
            url = url.replace("?stb.start.stream.on.reload=false", "");
            url = url.replace("&amp;stb.start.stream.on.reload=false", "");
        }

        return url;
    }


    public String getMinimalPortalWidgetUrl () {

        Setting setting = mSettingService.getSetting();

        // Unlike getPortalWidgetUrl, this ignores the configured sub-page and rendering method and
        // always appends the fixed phone path.
        return  setting.getPortalClientUrl() + "/phones25/?device=android";
    }


    public String getSharedPreferenceValue (String key, String defaultValue) {
        return mSharedPreferencesWidgetPortal.getString(key, defaultValue);
    }


    public void setSharedPreferenceValue (String key, String value) {

        mSharedPreferencesWidgetPortal.putString(key, value);
    }


    public void deleteAllSharedPreferences () {
        mSharedPreferencesWidgetPortal.deleteAllSharedPreferences();
    }


    public boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // True only when there is an active network and it reports being connected.
        return (connectivityManager != null && networkInfo != null && networkInfo.isConnected());
    }

}
