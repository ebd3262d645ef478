/*
 * Turns on BootReceiver at runtime through the package manager.
 */
package com.evlazo.android.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public class BootHandler {
    private static final String TAG = "BootHandler";
    public static final String INTENT_TAG_NOTIFICATION = "INTENT_TAG_NOTIFICATION";


    public void enableBootReceiver(Context context) {
        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        // DONT_KILL_APP keeps the running process alive while the component state changes, and the
        // enabled state stays in force after the app stops.
        context.getPackageManager().setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }
}
