package com.evlazo.android.activity.nativeviews;

import android.Manifest;

import com.evlazo.android.activity.hybridviews.AbstractStartupActivity;

/**
 * Launcher activity: runs the startup flow once the phone state permission is granted.
 */
public class StartupActivity extends AbstractStartupActivity {

    /**
     * Only this one permission gates startup. A new array is built on every call, so callers may
     * change what they get back.
     */
    @Override
    protected String[] getRequiredPermissions() {
        return new String[]{Manifest.permission.READ_PHONE_STATE};
    }
}
