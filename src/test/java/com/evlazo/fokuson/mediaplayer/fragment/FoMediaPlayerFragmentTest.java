/*
 * Checks the player fragment's HLS playback, seeking, track selection, view geometry and DRM
 * licence traffic under Robolectric, with playlists served by LoopbackServer and callbacks logged
 * by PlayerHostActivity. setUp serves a master playlist and its low-bandwidth variant. playAndWait
 * clears the log, calls play and waits for either playback start or an error. Tests read the
 * fragment's mMediaPlayer, mTrackSelector and mPlayerView directly and move the clock with
 * TestSupport.advance.
 */
package com.evlazo.fokuson.mediaplayer.fragment;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evlazo.fokuson.mediaplayer.FoMediaPlayerProperties;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerTVFormat;
import com.evlazo.fokuson.mediaplayer.LoopbackServer;
import com.evlazo.fokuson.mediaplayer.PlayerHostActivity;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static com.evlazo.android.TestSupport.advance;
import static com.evlazo.android.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FoMediaPlayerFragmentTest {
    /**
     * Three 2.0-second segments followed by ENDLIST make a fixed 6000 ms on-demand stream, the end
     * that the seeking tests run into.
     */
    private static final String MEDIA = "#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:2.0,\ns0.ts\n#EXTINF:2.0,\ns1.ts\n#EXTINF:2.0,\ns2.ts\n#EXT-X-ENDLIST\n";
    /**
     * Lists English as the default audio and Deutsch second, subtitles in English and Svenska, and
     * two variants. Only the low variant is answered in setUp.
     */
    private static final String MASTER = "#EXTM3U\n"
            + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"English\",LANGUAGE=\"en\",DEFAULT=YES,AUTOSELECT=YES,URI=\"en.m3u8\"\n"
            + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"Deutsch\",LANGUAGE=\"de\",URI=\"de.m3u8\"\n"
            + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"subs\",NAME=\"English\",LANGUAGE=\"en\",URI=\"sen.m3u8\"\n"
            + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"subs\",NAME=\"Svenska\",LANGUAGE=\"sv\",URI=\"ssv.m3u8\"\n"
            + "#EXT-X-STREAM-INF:BANDWIDTH=800000,AUDIO=\"aud\",SUBTITLES=\"subs\"\nlow/index.m3u8\n"
            + "#EXT-X-STREAM-INF:BANDWIDTH=2000000,AUDIO=\"aud\",SUBTITLES=\"subs\"\nhigh/index.m3u8\n";

    private LoopbackServer server;
    private PlayerHostActivity host;
    private FoMediaPlayerFragment player;

    @Before
    public void setUp() throws Exception {
        server = new LoopbackServer();
        server.answer("/vod/master.m3u8", 200, MASTER);
        server.answer("/vod/low/index.m3u8", 200, MEDIA);
        host = Robolectric.buildActivity(PlayerHostActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void start(FoMediaPlayerProperties properties) {
        player = FoMediaPlayerFragment.newInstance(properties);
        player.registerFoMediaPlayerCallbackListener(host);
        host.show(player);
    }

    /**
     * options may be null, and playAndWait forwards it as given.
     */
    private void playAndWait(String url, JSONObject options) {
        host.events.clear();
        player.play(url, options);
        // The wait ends on either outcome, so the caller has to assert which one happened.
        await(() -> host.heard("onPlaybackStarted") || host.events.stream().anyMatch(e -> e.startsWith("onPlayerError")));
    }

    @Test
    public void sourceAndUrlFailuresReachTheHostAsErrors() {
        start(new FoMediaPlayerProperties());
        // The 404 surfaces as IO_EXCEPTION. It comes after two buffering reports and the stop,
        // buffering-ended comes last, and the player instance is released afterwards.
        playAndWait(server.url("/missing.m3u8"), null);
        assertEquals(Arrays.asList("onPlayerBuffering", "onPlayerBuffering", "onPlaybackStopped", "onPlayerError:IO_EXCEPTION",
                "onPlayerBufferingEnded"), host.events);
        assertNull(player.mMediaPlayer);

        host.events.clear();
        // There is no await here, so for an empty URL the whole INTERNAL failure sequence must
        // happen within the play call.
        player.play("");
        assertEquals(Arrays.asList("onPlayerBuffering", "onPlaybackStopped", "onPlayerError:INTERNAL", "onPlayerBufferingEnded"), host.events);
    }

    @Test
    public void fastForwardAndRewindStepThroughTheStream() {
        start(new FoMediaPlayerProperties());
        playAndWait(server.url("/vod/master.m3u8"), null);

        // 4000 ms lies inside the 6000 ms stream, leaving room to rewind.
        player.setPosition(4000);
        await(() -> player.isPlaying());
        // rewind returns true, and while it steps the player reports paused and the position falls
        // below the 4000 ms it started from.
        assertTrue(player.rewind(1000));
        advance(1500);
        assertTrue(player.isPaused());
        assertTrue(player.getPosition() < 4000);
        player.resume();
        long resumedAt = player.getPosition();
        advance(1500);
        await(() -> player.isPlaying());
        // After resume, 1500 ms of clock moves the position by exactly 1500. For example, 2500
        // becomes 4000.
        assertEquals(resumedAt + 1500, player.getPosition());

        host.events.clear();
        // Running 5000 ms past a 1500 ms fast-forward passes the 6000 ms end. The host hears
        // onCompletion, and playWhenReady is true again, so stepping does not leave the player
        // paused.
        assertTrue(player.fastForward(1500));
        advance(5000);
        assertTrue(host.heard("onCompletion"));
        assertTrue(player.mMediaPlayer.getPlayWhenReady());
    }

    @Test
    public void eachFastForwardStepSeeksOnceAndTheEndNeedsNoListener() {
        start(new FoMediaPlayerProperties());
        playAndWait(server.url("/vod/master.m3u8"), null);
        long from = player.getPosition();

        assertTrue(player.fastForward(1000));
        assertTrue(player.fastForward(1000));
        advance(1100);
        // Two steps issued within the same 1100 ms move the position by only 1000, so the second
        // call does not add another seek in that window.
        assertEquals(from + 1000, player.getPosition());

        // With no callback listener registered, a 10000 ms step past the end still finishes with
        // playWhenReady set.
        player.unregisterFoMediaPlayerCallbackListener();
        assertTrue(player.fastForward(10000));
        advance(1100);
        assertTrue(player.mMediaPlayer.getPlayWhenReady());
    }

    @Test
    public void subtitlesWithARegionAreListedAndTurningThemOffKeepsTheChosenAudio() {
        // This is the same master playlist with the Swedish subtitle tagged sv-SE. The expected
        // codes eng and swe show that the region is dropped and three-letter codes are reported.
        server.answer("/vod/regions.m3u8", 200, MASTER.replace("LANGUAGE=\"sv\"", "LANGUAGE=\"sv-SE\""));
        start(new FoMediaPlayerProperties());
        playAndWait(server.url("/vod/regions.m3u8"), null);

        assertEquals(Arrays.asList("eng", "swe"), Arrays.asList(player.getSubtitles().get(0).getCode(), player.getSubtitles().get(1).getCode()));
        // Selects the second audio rendition, Deutsch.
        assertTrue(player.setAudioTrack(player.getAudioTracks().get(1)));
        player.enableSubtitles(false);
        DefaultTrackSelector.Parameters parameters = player.mTrackSelector.getParameters();
        // Turning subtitles off disables renderer 2, while the audio override on renderer 1 still
        // points at group 1, the audio chosen just above.
        assertTrue(parameters.getRendererDisabled(2));
        assertEquals(1, parameters.getSelectionOverride(1, player.mTrackSelector.getCurrentMappedTrackInfo().getTrackGroups(1)).groupIndex);
    }

    @Test
    public void videoGeometryAndTvFormatApplyToThePlayerView() {
        start(new FoMediaPlayerProperties());
        FrameLayout container = (FrameLayout) player.mPlayerView.getParent();

        // An x of 10 becomes left padding 10, but a y of 0 is expected as top padding 1. Width and
        // height go to the view's layout params.
        player.setVideo(10, 0, 640, 360);
        assertEquals(Arrays.asList(10, 1), Arrays.asList(container.getPaddingLeft(), container.getPaddingTop()));
        assertEquals(640, player.mPlayerView.getLayoutParams().width);
        assertEquals(360, player.mPlayerView.getLayoutParams().height);

        // fullscreen clears the top padding and sets the view to MATCH_PARENT.
        player.fullscreen();
        assertEquals(0, container.getPaddingTop());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, player.mPlayerView.getLayoutParams().width);

        // The format is set before any player exists and is still applied once playback starts:
        // STRETCHED maps to RESIZE_MODE_FILL and SCALE_TO_FIT.
        player.setTvFormat(FoMediaPlayerTVFormat.STRETCHED);
        playAndWait(server.url("/vod/master.m3u8"), null);
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, player.mPlayerView.getResizeMode());
        assertEquals(C.VIDEO_SCALING_MODE_SCALE_TO_FIT, player.mMediaPlayer.getVideoScalingMode());

        // On a running player, CENTER_CUT_OUT switches to zoom and cropping immediately.
        player.setTvFormat(FoMediaPlayerTVFormat.CENTER_CUT_OUT);
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, player.mPlayerView.getResizeMode());
        assertEquals(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING, player.mMediaPlayer.getVideoScalingMode());
    }

    @Test
    public void onlyProtectedPlaybackSendsTheLicenceRequestAndReportsItsRefusal() throws Exception {
        // The answer is registered at "/licence/", while the property below gets "/licence", so
        // the request must arrive with a trailing slash to be matched.
        server.answer("/licence/", 403, "refused");
        // Inserting an EXT-X-KEY line with SAMPLE-AES and a KEYFORMAT makes this media playlist
        // encrypted. The plain master stays clear.
        server.answer("/vod/protected.m3u8", 200, MEDIA.replace("#EXTM3U\n", "#EXTM3U\n#EXT-X-KEY:METHOD=SAMPLE-AES,URI=\"skd://key-1\","
                + "KEYFORMAT=\"urn:uuid:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed\"\n"));
        // The licence query's deviceId is expected to come from this entry's value.
        host.drmInfo.put("WIDEVINE", "device-1");
        FoMediaPlayerProperties properties = new FoMediaPlayerProperties();
        properties.setDrmCasUrl(server.url("/licence"));
        start(properties);

        // Clear playback must start without any request reaching the licence path.
        playAndWait(server.url("/vod/master.m3u8"), null);
        assertTrue(host.heard("onPlaybackStarted"));
        assertNull(server.lastRequest("/licence/"));

        // Stops playback before the protected stream is played.
        player.stop();
        playAndWait(server.url("/vod/protected.m3u8"), new JSONObject().put("drmToken", "token-7"));

        // The 403 from the licence server surfaces as ENCRYPTION_ERROR, in the same order as the
        // 404 failure.
        assertEquals(Arrays.asList("onPlayerBuffering", "onPlayerBuffering", "onPlaybackStopped", "onPlayerError:ENCRYPTION_ERROR",
                "onPlayerBufferingEnded"), host.events);
        LoopbackServer.Request licence = server.lastRequest("/licence/");
        // The licence request is a POST. It carries the host's MAC, the drmToken option as
        // PreAuthorization, and a body that contains the KEYFORMAT id.
        assertEquals("POST", licence.method);
        assertEquals("deviceId=ZGV2aWNlLTE=", licence.query);
        assertEquals(PlayerHostActivity.MAC, licence.header("MAC"));
        assertEquals("token-7", licence.header("PreAuthorization"));
        assertTrue(new String(licence.body, StandardCharsets.UTF_8).contains("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed"));

        // Without options, the PreAuthorization header is absent, so the token from the previous
        // play does not carry over.
        playAndWait(server.url("/vod/protected.m3u8"), null);
        assertNull(server.lastRequest("/licence/").header("PreAuthorization"));
        assertTrue(host.heard("onPlayerError:ENCRYPTION_ERROR"));
    }
}
