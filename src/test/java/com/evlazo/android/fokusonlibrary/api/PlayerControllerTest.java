/*
 * Tests the playback controllers for live channels and recordings. Each controller fetches
 * playback info from the backend, then keeps the lease alive with PUT heartbeats until it is
 * stopped with a DELETE. The heartbeat timing follows Robolectric's main-looper clock, so the
 * tests advance it with idleFor and count the requests the backend received. The device identity
 * comes from the ANDROID_ID setting, which playerOn writes before fetching the controller. The
 * second test uses two ids to reach the account's concurrent lease limit.
 */
package com.evlazo.android.fokusonlibrary.api;

import static com.evlazo.android.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.evlazo.android.fokusonlibrary.access.http.NetworkStatus;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.PlaybackInfoChannel;
import com.evlazo.android.fokusonlibrary.model.PlaybackInfoError;
import com.evlazo.android.fokusonlibrary.model.PlaybackInfoRecording;
import com.evlazo.android.fokusonlibrary.model.Program;
import com.evlazo.android.fokusonlibrary.model.Recording;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class PlayerControllerTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    /** The stand-in's accounts start unpaid: Anna buys the basic and premium channel packages. */
    @Before
    public void subscribe() {
        BackendStandIn.subscribe("anna", "sub-basic", "sub-premium");
    }

    /**
     * The last playback answer: a PlaybackInfoChannel on success, or a "status error max" string
     * on failure. playerOn clears it so that each await sees a new answer.
     */
    private final AtomicReference<Object> answer = new AtomicReference<>();

    /** The player controller as a device with the given ANDROID_ID gets it. */
    private PlayerChannelController playerOn(String androidId) {
        // Written before getInstance, so that this call's device id is in place when the singleton
        // is fetched again.
        Settings.Secure.putString(backend.context.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        PlayerChannelController player = PlayerChannelController.getInstance(backend.context);
        answer.set(null);
        player.registerPlayerChannelControllerPlaybackInfoListener(new PlayerChannelController.OnPlayerChannelControllerPlaybackInfoListener() {
            @Override
            public void onPlayerChannelControllerPlaybackInfoSuccess(PlaybackInfoChannel info) {
                answer.set(info);
            }

            @Override
            public void onPlayerchannelControllerPlaybackInfoFailed(NetworkStatus status, PlaybackInfoError error, int max) {
                answer.set(status + " " + error + " " + max);
            }
        });
        return player;
    }

    /**
     * Counts exact method-and-path matches among all requests the backend has received so far.
     */
    private long requests(String request) {
        return BackendStandIn.requests().stream().filter(request::equals).count();
    }

    /**
     * Checks a 30-second heartbeat interval: after 29 seconds no PUT has been sent, and after one
     * more second exactly one has. The short sleeps give the asynchronous requests time to reach
     * the backend before the counts are read. After stop, one DELETE is expected, and a further 60
     * seconds (two intervals) must bring no more PUTs.
     */
    private void beatsAtTheLeaseIntervalUntilStopped(String playing, Runnable stop) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        Thread.sleep(200);
        assertEquals(0, requests("PUT " + playing));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> requests("PUT " + playing) == 1);

        stop.run();
        await(() -> requests("DELETE " + playing) == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Thread.sleep(200);
        assertEquals(1, requests("PUT " + playing));
    }

    @Test
    public void channelPlaybackInfoStartsAHeartbeatAtTheLeaseInterval() throws Exception {
        backend.login("anna", "anna-secret");
        backend.loadChannels();
        Channel channel = backend.loadPrograms(101);
        PlayerChannelController player = playerOn("device-a");

        player.getPlaybackInfoAndStartHeartBeat(channel, backend.player);

        PlaybackInfoChannel info = (PlaybackInfoChannel) await(answer::get);
        assertEquals(101, info.getChannelId());
        assertEquals(backend.portal + "/streams/channels/101/index.m3u8", info.getStreamUrl());
        Program now = EpgController.getInstance(backend.context).getCurrentProgram(channel);
        // The playback info's current programme id is compared, as a string, with the station id
        // of the channel's current programme.
        assertEquals(now.getStationId(), "" + info.getCurrentProgramId());
        beatsAtTheLeaseIntervalUntilStopped("/auth/rs/channels/101/playing", player::stopPlaybackHeartbeat);
    }

    @Test
    public void aSecondDevicePastTheLeaseLimitIsRefusedUntilTheFirstStops() throws Exception {
        backend.login("anna", "anna-secret");
        backend.loadChannels();
        EpgController epg = EpgController.getInstance(backend.context);
        // Device A takes the single lease that the limit in the failure string below allows.
        playerOn("device-a").getPlaybackInfoAndStartHeartBeat(epg.getChannelByChannelId(101), backend.player);
        assertTrue(await(answer::get) instanceof PlaybackInfoChannel);

        playerOn("device-b").getPlaybackInfoAndStartHeartBeat(epg.getChannelByChannelId(103), backend.player);
        // The failure string is the status, the error and the lease maximum, here 1.
        assertEquals("BAD_REQUEST_ERROR MAX_PLAYBACK_LEASES_EXCEEDED_CONCURRENT 1", await(answer::get));

        playerOn("device-a").stopPlaybackHeartbeat();
        // Device B retries only after the backend has counted a second DELETE on channel 101's
        // playing path.
        await(() -> requests("DELETE /auth/rs/channels/101/playing") == 2);
        playerOn("device-b").getPlaybackInfoAndStartHeartBeat(epg.getChannelByChannelId(103), backend.player);
        assertTrue(await(answer::get) instanceof PlaybackInfoChannel);
    }

    @Test
    public void recordingPlaybackInfoStartsAHeartbeatAtTheLeaseInterval() throws Exception {
        backend.login("anna", "anna-secret");
        backend.loadChannels();
        Channel channel = backend.loadPrograms(101);
        Program program = EpgController.getInstance(backend.context).getCurrentProgram(channel);
        NpvrController npvr = NpvrController.getInstance(backend.context);
        // A recording can only be played once it has a recording id, so the test schedules it,
        // loads recordings and waits for a non-empty id.
        npvr.scheduleRecording("STB-1", program, channel);
        await(() -> npvr.getRecording(program));
        npvr.loadRecordings("STB-1");
        Recording recording = await(() -> npvr.getRecording(program).getRecordingId().isEmpty() ? null : npvr.getRecording(program));
        // Set directly because this controller is fetched without playerOn.
        Settings.Secure.putString(backend.context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-a");
        PlayerRecordingController player = PlayerRecordingController.getInstance(backend.context);
        AtomicReference<PlaybackInfoRecording> info = new AtomicReference<>();
        AtomicReference<NetworkStatus> status = new AtomicReference<>();
        player.registerOnPlayerRecordingControllerListener((s, i) -> {
            status.set(s);
            info.set(i);
        });

        player.getPlaybackInfoAndStartHeartbeat(recording, backend.player);

        assertEquals(NetworkStatus.SUCCESS, await(status::get));
        assertEquals("HLS", info.get().getFormat());
        String path = "/auth/rs/recordings/" + recording.getRecordingId() + "/playing";
        assertFalse(info.get().getUrl().isEmpty());
        // The player screen that stops playback gets the controller anew.
        beatsAtTheLeaseIntervalUntilStopped(path, () -> PlayerRecordingController.getInstance(backend.context).stopPlaybackHeartbeat());
    }
}
