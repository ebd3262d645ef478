/*
 * Tests WidgetPortalController's portal URLs, its key-value store, the MAC address it shares with
 * the settings, and its invalidation flag. Singletons are reset and the controller comes from
 * getInstance on the Robolectric application. Settings are written through SettingService and read
 * back through the controller, so both meet in the stored Setting.
 */
package com.evlazo.android.fokusonlibrary.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fokusonlibrary.service.SettingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class WidgetPortalControllerTest {

    private Application mApp;
    private WidgetPortalController mController;

    @Before
    public void setUp() {
        LibraryTestSupport.resetSingletons();
        mApp = RuntimeEnvironment.getApplication();
        mController = WidgetPortalController.getInstance(mApp);
    }

    @Test
    public void portalUrlsValuesMacAndInvalidation() throws Exception {
        // With default settings the portal URL is the local loopback page. The offline URL points
        // into the app's assets; stripping the asset prefix lets the file be opened to check that
        // it is the page that loads the online portal.
        assertEquals("http://127.0.0.1:8480/portal/index.html", mController.getPortalWidgetUrl());
        String offline = mController.getOfflinePortalWidgetUrl();
        try (InputStream page = mApp.getAssets().open(offline.replace("file:///android_asset/", ""))) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("loadOnlinePortal"));
        }

        mController.setKeyValue("lastChannel", "12");
        // The text "null" reads back as an empty string, not as the default "x", so such a key
        // counts as present but empty.
        mController.setKeyValue("profile", "null");
        assertEquals("12", mController.getKeyValue("lastChannel", ""));
        assertEquals("", mController.getKeyValue("profile", "x"));
        mController.deleteAllKeyValues();
        assertEquals("none", mController.getKeyValue("lastChannel", "none"));

        SettingService settings = new SettingService(mApp);
        Setting setting = settings.getSetting();
        setting.setMacAddress("00:11:22:33:44:55");
        settings.updateSetting(setting);
        assertEquals("00:11:22:33:44:55", mController.getMac());
        // Setting the MAC key overrides the MAC from the settings and is written back to the
        // stored Setting, so getMac and the settings agree afterwards.
        mController.setKeyValue("MAC", "AA:BB:CC:00:11:22");
        assertEquals("AA:BB:CC:00:11:22", mController.getMac());
        assertEquals("AA:BB:CC:00:11:22", settings.getSetting().getMacAddress());

        // A fresh controller starts invalidated. Starting the service and running the main looper
        // clears the flag, and invalidateWidgetPortal sets it again.
        assertTrue(mController.isWidgetPortalInvalidated());
        mController.startWidgetPortalService();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(mController.isWidgetPortalInvalidated());
        mController.invalidateWidgetPortal();
        assertTrue(mController.isWidgetPortalInvalidated());
        mController.stopWidgetPortalService();
    }

    @Test
    public void aModifiedPortalKeepsItsSubPageWithoutTheStreamReloadParameter() {
        SettingService settings = new SettingService(mApp);
        Setting setting = settings.getSetting();
        setting.setPortalClientUrl("http://127.0.0.1:9999");
        setting.setPortalClientUrlModified(true);
        setting.setPortalClientSubPage("/stb/?stb.start.stream.on.reload=false");
        setting.setSettingsModified(true);
        settings.updateSetting(setting);

        assertEquals("http://127.0.0.1:9999/stb/", mController.getPortalWidgetUrl());
    }
}
