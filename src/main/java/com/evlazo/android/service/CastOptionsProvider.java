package com.evlazo.android.service;

import android.content.Context;

import com.evlazo.android.fokusonlibrary.api.SettingController;
import com.evlazo.fokuson.chromecast.service.AbstractCastOptionsProvider;

/**
 * The app's cast options, named in the manifest: the receiver application id comes from the
 * setting (the chromecast_application_id resource when the setting has none), and the cast
 * notification opens the main activity.
 */
public class CastOptionsProvider extends AbstractCastOptionsProvider {

    @Override
    public String getReceiverApplicationId(Context context) {
        // Returns whatever the setting holds at the moment it is asked.
        return SettingController.getInstance(context).getSetting().getChromecastId();
    }

    @Override
    public String getTargetActivityClassName() {
        // A string, not a class reference: if that activity is renamed or moved, this must change
        // too, and no compile error will point to it.
        return "com.evlazo.android.activity.hybridviews.MainHybridMultiscreenActivity";
    }
}
