/*
 * Tests how ApplicationController follows connectivity and the native UI language. Network changes
 * reach it through ConnectivityManager callbacks, and it passes each change to one registered
 * listener as an online flag and a ConnectionType. Without a listener, isOnline and
 * getConnectionType read the current network when asked. setUp resets the library singletons, so
 * each test gets a fresh controller with no callbacks left over.
 */
package com.evlazo.android.fokusonlibrary.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evlazo.android.fokusonlibrary.model.ConnectionType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApplicationControllerTest {

    private Application mApp;
    private ApplicationController mController;

    @Before
    public void setUp() {
        LibraryTestSupport.resetSingletons();
        mApp = RuntimeEnvironment.getApplication();
        mController = ApplicationController.getInstance(mApp);
    }

    /** The system reports the network as it now is to every registered callback. */
    private static void networkBecomes(ShadowConnectivityManager connectivity, NetworkInfo network) {
        connectivity.setActiveNetworkInfo(network);
        // The callback list is copied because a callback may register or unregister while the loop
        // runs. Null arguments are passed, so the test relies on the controller re-reading the
        // active network instead of using the arguments.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(connectivity.getNetworkCallbacks())) {
            callback.onCapabilitiesChanged(null, null);
        }
    }

    @Test
    public void reportsNetworkChangesAndOnlineState() {
        ShadowConnectivityManager connectivity = shadowOf(mApp.getSystemService(ConnectivityManager.class));
        List<String> changes = new ArrayList<>();
        mController.registerOnApplicationNetworkListener((online, type) -> changes.add(online + " " + type));
        NetworkInfo ethernet = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED);

        // No network, then ethernet twice, yields two entries. The third call changes nothing and
        // adds no report.
        networkBecomes(connectivity, null);
        networkBecomes(connectivity, ethernet);
        networkBecomes(connectivity, ethernet);
        assertEquals(Arrays.asList("false NONE", "true ETHERNET"), changes);
        assertTrue(mController.isOnline());
        assertEquals(ConnectionType.ETHERNET, mController.getConnectionType());

        // Unregistering must remove the system callback too. After that, the change to no network
        // is still seen, because the state is read on demand.
        mController.unRegisterOnApplicationNetworkListener();
        assertTrue(connectivity.getNetworkCallbacks().isEmpty());
        connectivity.setActiveNetworkInfo(null);
        assertFalse(mController.isOnline());
        assertEquals(ConnectionType.NONE, mController.getConnectionType());
    }

    @Test
    public void pollsBeforeAListenerAndReportsTheLossOfTheOnlyNetwork() {
        ShadowConnectivityManager connectivity = shadowOf(mApp.getSystemService(ConnectivityManager.class));
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        // Before any listener is registered, the controller polls the active network.
        assertTrue(mController.isOnline());
        assertEquals(ConnectionType.ETHERNET, mController.getConnectionType());
        List<String> changes = new ArrayList<>();
        mController.registerOnApplicationNetworkListener((online, type) -> changes.add(online + " " + type));

        connectivity.setActiveNetworkInfo(null);
        // onLost, the other callback path, reports the loss of the only network exactly once.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(connectivity.getNetworkCallbacks())) {
            callback.onLost(null);
        }
        assertEquals(Arrays.asList("false NONE"), changes);
    }

    @Test
    public void keepsAndAppliesTheNativeUiLanguage() {
        // The tag is stored as given, "de-DE", while the applied locale's language is "de".
        mController.setPreferredNativeUILanguage(mApp, "de-DE");
        assertEquals("de-DE", mController.getPreferredNativeUILanguage());
        assertEquals("de", mApp.getResources().getConfiguration().locale.getLanguage());

        // A tag the app does not apply is still stored, but the German locale set before stays in
        // place.
        mController.setPreferredNativeUILanguage(mApp, "xx");
        assertEquals("xx", mController.getPreferredNativeUILanguage());
        assertEquals("de", mApp.getResources().getConfiguration().locale.getLanguage());
    }
}
