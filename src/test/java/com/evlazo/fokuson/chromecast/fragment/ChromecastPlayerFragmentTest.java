package com.evlazo.fokuson.chromecast.fragment;

import androidx.mediarouter.media.MediaRouter;

import com.evlazo.android.fokusonlibrary.api.ApplicationController;
import com.evlazo.android.fokusonlibrary.model.CastingConnectionState;
import com.evlazo.android.fokusonlibrary.model.CastingDevice;
import com.evlazo.android.fokusonlibrary.model.PlayState;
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

import java.lang.reflect.Field;
import java.util.Arrays;

import static com.evlazo.fokuson.mediaplayer.PlayerHostActivity.advance;
import static com.evlazo.fokuson.mediaplayer.PlayerHostActivity.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChromecastPlayerFragmentTest {
    private LoopbackServer server;
    private PlayerHostActivity host;
    private ChromecastPlayerFragment cast;

    @Before
    public void setUp() throws Exception {
        server = new LoopbackServer();
        server.answer("/movie.m3u8", 200, "#EXTM3U\n");
        host = Robolectric.buildActivity(PlayerHostActivity.class).setup().get();
        FoMediaPlayerProperties settings = ApplicationController.getInstance(host).getFoMediaPlayerProperties();
        settings.setFoPlayerVersion("G3_CHROMECAST_1.0.0");
        cast = ChromecastPlayerFragment.newInstance(settings);
        cast.registerCastingStateListener(host);
        cast.registerFoMediaPlayerCallbackListener(host);
        host.show(cast);

        CastContext.getSharedInstance(host).addReceiver("living-room", "Living room", "Stand-in receiver");
        waitFor(() -> host.devices != null && host.devices.size() == 1);
        CastingDevice device = host.devices.get(0);
        assertEquals(Arrays.asList("Living room", "Stand-in receiver"), Arrays.asList(device.getFriendlyName(), device.getDescription()));
        assertEquals(host.devices, cast.getAvailableDevices());
        assertEquals(CastingConnectionState.DISCONNECTED, cast.getCastingConnectionState());

        cast.connect(device.getDeviceId());
        waitFor(() -> host.castState == CastingConnectionState.CONNECTED);
        assertEquals(device.getDeviceId(), cast.getCastingDevice().getDeviceId());
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // androidx MediaRouter keeps its router in a static that would outlive this test's Android classes.
        Field global = MediaRouter.class.getDeclaredField("sGlobal");
        global.setAccessible(true);
        global.set(null, null);
    }

    private void load(String url) {
        String json = "{\"playUrl\":\"" + url + "\",\"position\":5000,\"title\":\"Movie\","
                + "\"media\":{\"castingMediaId\":\"m-1\"}}";
        cast.setMetadata(new Gson().fromJson(json, FoMediaPlayerMetadata.class), json);
    }

    @Test
    public void castsAStreamToAStandInReceiverAndControlsIt() throws Exception {
        host.events.clear();
        cast.play(server.url("/movie.m3u8"));
        assertEquals(Arrays.asList("requestMetaData"), host.events);

        load(server.url("/movie.m3u8"));
        waitFor(() -> host.heard("onPlaybackStarted"));
        assertNotNull(server.lastRequest("/movie.m3u8"));
        assertEquals(Arrays.asList("requestMetaData", "onPlayerBuffering", "onCastStateChanged:CONNECTED:BUFFERING",
                "onPlayerBufferingEnded", "onStreamOpened", "onPlaybackStarted", "onCastStateChanged:CONNECTED:PLAYING"), host.events);
        assertEquals("m-1", host.castSession.getMetadata().getJSONObject("media").getString("castingMediaId"));
        advance(1000);
        assertTrue(cast.isPlaying());
        assertTrue(cast.getPosition() >= 5000);

        cast.pause();
        waitFor(() -> host.heard("onPlaybackPaused"));
        advance(1000);
        assertTrue(cast.isPaused());

        cast.resume();
        cast.setPosition(20000);
        waitFor(() -> host.castSession.getPlayState() == PlayState.PLAYING);
        advance(1000);
        assertTrue(cast.getPosition() >= 20000);

        host.events.clear();
        cast.stop();
        waitFor(() -> host.heard("onPlaybackStopped"));
        assertEquals(PlayState.IDLE, host.castSession.getPlayState());

        cast.disconnect();
        assertTrue(host.heard("onCastDisconnected"));
        waitFor(() -> cast.getCastingConnectionState() == CastingConnectionState.DISCONNECTED);
    }

    @Test
    public void missingMetadataAndUnplayableMediaReachTheHostAsErrors() {
        host.events.clear();
        cast.setMetadata(null, "");
        assertEquals(Arrays.asList("onPlayerError:UNKNOWN"), host.events);

        load(server.url("/missing.m3u8"));
        waitFor(() -> host.heard("onPlaybackStopped"));
        assertEquals(Arrays.asList("onPlayerError:UNKNOWN", "onPlayerBuffering", "onCastStateChanged:CONNECTED:BUFFERING",
                "onPlaybackStopped", "onPlayerError:UNKNOWN", "onCastStateChanged:CONNECTED:IDLE"), host.events);
    }
}
