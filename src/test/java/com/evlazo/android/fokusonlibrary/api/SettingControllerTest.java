/*
 * Checks how SettingController builds its Setting on a fresh application without any backend.
 * Defaults come from the resource fallbacks, and a stored portal URL is used only while it is
 * flagged as modified.
 */
package com.evlazo.android.fokusonlibrary.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import com.evlazo.android.fokusonlibrary.model.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingControllerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void firstStartSeedsTheSettingWithTheResourceFallbacks() {
        Setting setting = SettingController.getInstance(context).getSetting();

        // Resource fallbacks: the router URL is the portal URL plus /router, and no DRM URL is
        // set.
        assertEquals("http://127.0.0.1:8480", setting.getPortalClientUrl());
        assertEquals("http://127.0.0.1:8480/router", setting.getRedirectRouterUrl());
        assertEquals("", setting.getDrmCasUrl());
        assertFalse(setting.isPortalClientUrlModified());
        assertTrue(setting.isNpvrEnabledInApp());
    }

    @Test
    public void aStoredPortalUrlCountsOnlyWhenMarkedModified() {
        SettingController controller = SettingController.getInstance(context);
        Setting setting = controller.getSetting();
        setting.setPortalClientUrl("http://127.0.0.1:9999");
        setting.setPortalClientUrlModified(false);
        controller.update(setting);

        assertEquals("http://127.0.0.1:8480", controller.getSetting().getPortalClientUrl());
    }
}
