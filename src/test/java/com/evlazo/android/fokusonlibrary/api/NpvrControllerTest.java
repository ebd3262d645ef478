/*
 * Tests how NpvrController schedules, loads and deletes network recordings against the backend,
 * after logging in and loading channels and one channel's programmes. A helper registers a
 * scheduling listener that writes each outcome into answers as a string, and the tests await the
 * list's size. The first test follows one recording from scheduling, through the recordings load
 * that gives it a recording id and RECORDING status, to deletion. The second test checks a channel
 * that the server refuses to record.
 */
package com.evlazo.android.fokusonlibrary.api;

import static com.evlazo.android.TestSupport.await;
import static com.evlazo.android.fokusonlibrary.api.BackendRule.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evlazo.android.fokusonlibrary.access.http.NetworkStatus;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.Program;
import com.evlazo.android.fokusonlibrary.model.Recording;
import com.evlazo.android.fokusonlibrary.model.RecordingScheduleState;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class NpvrControllerTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    /** The stand-in's accounts start unpaid: Anna buys the basic and premium channel packages. */
    @Before
    public void subscribe() {
        BackendStandIn.subscribe("anna", "sub-basic", "sub-premium");
    }

    /**
     * One string per scheduling or deletion callback, in arrival order.
     */
    private final List<String> answers = new ArrayList<>();

    /**
     * Registers a new listener on the singleton on every call. Each string holds the status,
     * schedule state and channel id, or the delete status.
     */
    private NpvrController npvr() {
        NpvrController npvr = NpvrController.getInstance(backend.context);
        npvr.registerOnRecordingSchedulingListener(new NpvrController.OnRecordingsSchedulingListener() {
            @Override
            public void onRecordingScheduled(NetworkStatus status, RecordingScheduleState state, Channel channel, Program program) {
                answers.add("scheduled " + status + " " + state + " " + channel.getChannelId());
            }

            @Override
            public void onRecordingDeleted(NetworkStatus status) {
                answers.add("deleted " + status);
            }
        });
        return npvr;
    }

    @Test
    public void aScheduledRecordingIsLoadedAndDeleted() throws Exception {
        backend.login("anna", "anna-secret");
        backend.loadChannels();
        Channel channel = backend.loadPrograms(101);
        EpgController epg = EpgController.getInstance(backend.context);
        Program program = epg.getCurrentProgram(channel);
        NpvrController npvr = npvr();

        // The same device name is passed when scheduling here and when loading recordings later.
        npvr.scheduleRecording("STB-1", program, channel);
        await(() -> answers.size() == 1);
        assertEquals("scheduled SUCCESS SUCCESS 101", answers.get(0));
        // Straight after scheduling, the recording is held locally and carries the programme's
        // long text.
        Recording scheduled = await(() -> npvr.getRecording(program));
        assertEquals(program.getLongText(), scheduled.getLongText());
        assertTrue(BackendStandIn.requests().contains("POST /auth/rs/recordings2/"));

        AtomicReference<NetworkStatus> loaded = new AtomicReference<>();
        npvr.registerOnRecordingsLoaderListener(loaded::set);
        npvr.loadRecordings("STB-1");
        assertEquals(NetworkStatus.SUCCESS, await(loaded::get));
        // The scheduled recording has an empty recording id until the recordings load fills it in,
        // so this waits for a non-empty id.
        Recording recording = await(() -> npvr.getRecording(program).getRecordingId().isEmpty() ? null : npvr.getRecording(program));
        assertEquals(scheduled.getCustomerRecordingId(), recording.getCustomerRecordingId());
        assertEquals("RECORDING", recording.getStatus());
        assertEquals(1, count(npvr.getActiveRecordingListCursorLoader().loadInBackground()));
        // The programme's recording flag is set asynchronously after the load, so it is awaited
        // rather than asserted directly.
        await(() -> epg.getCurrentProgram(channel).isRecording());

        // Deleting removes the local recording and clears the programme's recording flag. The
        // DELETE path uses the customer recording id.
        npvr.deleteRecording(recording, "serial", false);
        await(() -> answers.size() == 2);
        assertEquals("deleted SUCCESS", answers.get(1));
        assertNull(npvr.getRecording(program));
        assertFalse(epg.getCurrentProgram(channel).isRecording());
        assertTrue(BackendStandIn.requests().contains("DELETE /auth/rs/recordings2/" + recording.getCustomerRecordingId()));
    }

    @Test
    public void aChannelThatCannotRecordIsReported() throws Exception {
        backend.login("anna", "anna-secret");
        backend.loadChannels();
        Channel channel = backend.loadPrograms(102);
        Program program = EpgController.getInstance(backend.context).getCurrentProgram(channel);

        npvr().scheduleRecording("STB-1", program, channel);

        await(() -> answers.size() == 1);
        // Channel 102 cannot be recorded, so the status is BAD_REQUEST_ERROR with state
        // CHANNEL_NOT_RECORDABLE, and nothing is stored for the programme.
        assertEquals("scheduled BAD_REQUEST_ERROR CHANNEL_NOT_RECORDABLE 102", answers.get(0));
        assertNull(npvr().getRecording(program));
    }
}
