/*
 * Runs the cast player fragment under Robolectric against a receiver added to the shared
 * CastContext, with PlayerHostActivity listening for both casting state and player callbacks.
 * setUp drives device discovery and connection, waiting on what the host has been told, so every
 * test starts in the CONNECTED state. The test then compares the ordered event log the host keeps
 * in two cases: a null metadata call, and a URL that the LoopbackServer answers with 404.
 */
package com.evlazo.fokuson.chromecast.fragment;

import com.evlazo.android.TestSupport;
import com.evlazo.android.fokusonlibrary.api.ApplicationController;
import com.evlazo.android.fokusonlibrary.model.CastingConnectionState;
import com.evlazo.android.fokusonlibrary.model.CastingDevice;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerMetadata;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerProperties;
import com.evlazo.fokuson.mediaplayer.LoopbackServer;
import com.evlazo.fokuson.mediaplayer.PlayerHostActivity;
import com.google.android.gms.cast.framework.CastContext;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.evlazo.android.TestSupport.await;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChromecastPlayerFragmentTest {
    private LoopbackServer server;
    private PlayerHostActivity host;
    private ChromecastPlayerFragment cast;

    @Before
    public void setUp() throws Exception {
        server = new LoopbackServer();
        host = Robolectric.buildActivity(PlayerHostActivity.class).setup().get();
        FoMediaPlayerProperties settings = ApplicationController.getInstance(host).getFoMediaPlayerProperties();
        // The player version is written into the shared properties before newInstance, so the
        // fragment is built with it.
        settings.setFoPlayerVersion("G3_CHROMECAST_1.0.0");
        cast = ChromecastPlayerFragment.newInstance(settings);
        // Both listeners are registered before show, so any callback fired while the fragment is
        // being attached already reaches the host.
        cast.registerCastingStateListener(host);
        cast.registerFoMediaPlayerCallbackListener(host);
        host.show(cast);

        CastContext.getSharedInstance(host).addReceiver("living-room", "Living room", "Stand-in receiver");
        // The device list is read from what the host received through onCastDeviceListChanged, and
        // the wait ends only once exactly one device is there.
        await(() -> host.devices != null && host.devices.size() == 1);
        CastingDevice device = host.devices.get(0);
        assertEquals(Arrays.asList("Living room", "Stand-in receiver"), Arrays.asList(device.getFriendlyName(), device.getDescription()));
        assertEquals(host.devices, cast.getAvailableDevices());
        assertEquals(CastingConnectionState.DISCONNECTED, cast.getCastingConnectionState());

        cast.connect(device.getDeviceId());
        // connect returns before the session is up, so the test waits for the host's recorded
        // state to become CONNECTED before checking the fragment's device.
        await(() -> host.castState == CastingConnectionState.CONNECTED);
        assertEquals(device.getDeviceId(), cast.getCastingDevice().getDeviceId());
    }

    @After
    public void tearDown() {
        // Stopping the server releases its port before the next test creates a new one.
        server.stop();
        TestSupport.resetMediaRouter();
    }

    private void load(String url) {
        // The JSON is built by hand with the caller's playUrl, a start position of 5000 and
        // castingMediaId m-1, and the same raw string is passed alongside the parsed object.
        String json = "{\"playUrl\":\"" + url + "\",\"position\":5000,\"title\":\"Movie\","
                + "\"media\":{\"castingMediaId\":\"m-1\"}}";
        cast.setMetadata(new Gson().fromJson(json, FoMediaPlayerMetadata.class), json);
    }

    @Test
    public void missingMetadataAndUnplayableMediaReachTheHostAsErrors() {
        host.events.clear();
        // There is no await before this assert, so the single UNKNOWN error for null metadata must
        // be reported before setMetadata returns.
        cast.setMetadata(null, "");
        assertEquals(Arrays.asList("onPlayerError:UNKNOWN"), host.events);

        // No answer is set for this path, so the server replies 404.
        load(server.url("/missing.m3u8"));
        // The expected order runs from buffering, through the BUFFERING cast state, stop and a
        // second UNKNOWN error, to an IDLE play state.
        await(() -> host.heard("onPlaybackStopped"));
        assertEquals(Arrays.asList("onPlayerError:UNKNOWN", "onPlayerBuffering", "onCastStateChanged:CONNECTED:BUFFERING",
                "onPlaybackStopped", "onPlayerError:UNKNOWN", "onCastStateChanged:CONNECTED:IDLE"), host.events);
    }
}
