/*
 * Tests the server-backed parts of SettingController. Age ratings and the parental-lock overwrite
 * right are returned at once from local storage and refreshed by a server call whose results reach
 * the registered listener. The routing call rewrites the stored portal URL. The listener records
 * each callback in heard, and the tests wait for two entries and compare the second with the
 * server's values. The last test stops the backend to check what happens when the router cannot be
 * reached.
 */
package com.evlazo.android.fokusonlibrary.api;

import static com.evlazo.android.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evlazo.android.fokusonlibrary.access.http.NetworkStatus;
import com.evlazo.android.fokusonlibrary.model.Setting;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class SettingControllerServerTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    /**
     * Collects both kinds of callback, age-rating lists and booleans, in arrival order.
     */
    private final List<Object> heard = new ArrayList<>();

    private SettingController settings() {
        SettingController settings = SettingController.getInstance(backend.context);
        settings.registerOnAgeRatingListener(new SettingController.OnServerPropertyListener() {
            @Override
            public void onSettingsAgeRatingListUpdated(List<String> ageRatingList) {
                heard.add(ageRatingList);
            }

            @Override
            public void onSettingsCanOverwriteChannelLocks(boolean canUnlock) {
                heard.add(canUnlock);
            }
        });
        return settings;
    }

    @Test
    public void ageRatingsComeFromTheCacheThenFromTheServer() throws Exception {
        SettingController settings = settings();

        // Nothing is stored yet, so the first call returns an empty list while the server request
        // runs.
        assertEquals(Collections.emptyList(), settings.loadAndGetAgeRatings());

        await(() -> heard.size() == 2);
        assertEquals(Arrays.asList("0", "6", "12", "16", "18"), heard.get(1));
        // The server's list has been stored, so the next call returns it straight away.
        assertEquals(heard.get(1), settings.loadAndGetAgeRatings());
    }

    @Test
    public void theParentalLockOverwriteRightIsSyncedFromTheServer() throws Exception {
        SettingController settings = settings();

        // False until the server's answer has been stored.
        assertFalse(settings.loadCanOverwriteParentalLocks());

        await(() -> heard.size() == 2);
        assertEquals(true, heard.get(1));
        assertTrue(settings.loadCanOverwriteParentalLocks());
    }

    @Test
    public void theRouterAnswerRewritesThePortalUrl() throws Exception {
        SettingController settings = settings();
        Setting setting = settings.getSetting();
        // A port that answers nothing is stored as the portal, so the rewrite to the backend's
        // portal is visible.
        setting.setPortalClientUrl("http://127.0.0.1:9");
        settings.update(setting);
        List<String> answers = new ArrayList<>();

        settings.loadRequestRoutingData((status, message, available) -> answers.add(status + " " + available));
        await(() -> answers.size() == 1);
        assertEquals(backend.portal, settings.getSetting().getPortalClientUrl());

        // With the router out of reach, the stored portal is kept and reported as usable.
        BackendStandIn.stop();
        settings.loadRequestRoutingData((status, message, available) -> answers.add(status + " " + available));
        await(() -> answers.size() == 2);
        assertEquals(Arrays.asList("SUCCESS true", "NETWORK_ERROR true"), answers);
        assertEquals(backend.portal, settings.getSetting().getPortalClientUrl());
    }
}
