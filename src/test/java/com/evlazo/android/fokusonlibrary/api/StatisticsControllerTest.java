/*
 * Checks that StatisticsController stores recorded statistic events in a local content provider
 * and uploads them to the backend, either on its own timer or on flushEvents. Each test first logs
 * in and records one login event, which makes the controller fetch the server's statistic
 * properties; recording stays off until they arrive. Events recorded after that are stored as
 * provider rows, counted by storedEvents, and removed once uploaded. uploads reads the backend's
 * request log and decodes the JSON body that each upload carries in its query string.
 */
package com.evlazo.android.fokusonlibrary.api;

import static com.evlazo.android.TestSupport.await;
import static com.evlazo.android.fokusonlibrary.api.BackendRule.count;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractStatistics;
import com.evlazo.android.fokusonlibrary.model.StatisticEvent;
import com.evlazo.android.fokusonlibrary.service.StatisticsService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class StatisticsControllerTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    /**
     * Counts the rows in the statistics content provider through BackendRule.count, which is the
     * number of events still waiting for upload.
     */
    private int storedEvents() {
        return count(backend.context.getContentResolver().query(ContentProviderContractStatistics.CONTENT_URI,
                ContentProviderContractStatistics.PROJECTION, null, null, null));
    }

    /** The bodies of the statistics uploads the stand-in received. */
    private List<JsonObject> uploads() {
        return BackendStandIn.requests().stream().filter(r -> r.startsWith("GET /statistics/v2?"))
                .map(r -> JsonParser.parseString(Uri.parse("http://h" + r.substring(4)).getQueryParameter("body")).getAsJsonObject())
                .collect(Collectors.toList());
    }

    private StatisticsController statisticsWithServerProperties() throws Exception {
        backend.login("anna", "anna-secret");
        StatisticsController statistics = StatisticsController.getInstance(backend.context, backend.player, "STB");
        // The first event fetches the properties; statistics are off until they arrive.
        statistics.recordEvent(statistics.getLoginEvent());
        // Polls until the stored properties report activation. The assertion after it confirms
        // that the priming login event, recorded before activation, was not stored.
        await(() -> new StatisticsService(backend.context).getStatisticProperty().isActivated());
        assertEquals(0, storedEvents());
        return statistics;
    }

    @Test
    public void recordedEventsAreUploadedByTheTimer() throws Exception {
        StatisticsController statistics = statisticsWithServerProperties();
        // Two events are recorded but only one row is stored, and the upload below shows that row
        // is the login event, so a streaming event of 5000 ms is not kept.
        StatisticEvent shortView = statistics.getStreamingEvent();
        shortView.setDuration(5000);
        statistics.recordEvent(shortView);
        statistics.recordEvent(statistics.getLoginEvent());
        assertEquals(1, storedEvents());

        // Starting the service uploads the stored event with the customer's master data, then
        // deletes the uploaded row, which leaves the store empty.
        statistics.startStatisticsService();
        await(() -> uploads().size() == 1);
        JsonObject upload = uploads().get(0);
        assertEquals("C-1001", upload.getAsJsonObject("masterdata").get("cusRef").getAsString());
        assertEquals("AndroidLogin", upload.getAsJsonArray("events").get(0).getAsJsonObject().get("type").getAsString());
        assertEquals(0, storedEvents());

        statistics.recordEvent(statistics.getLoginEvent());
        // Advancing the main looper by 60000 ms lets the timer fire again, and that upload of the
        // newly recorded login event is the second request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60000));
        await(() -> uploads().size() == 2);
        statistics.stopStatisticsService();
    }

    @Test
    public void flushUploadsAndEmptiesTheStore() throws Exception {
        StatisticsController statistics = statisticsWithServerProperties();
        statistics.recordEvent(statistics.getLoginEvent());
        statistics.recordEvent(statistics.getLoginEvent());

        // flushEvents sends every stored event in a single request, so two login events give one
        // upload whose events array holds both, and the store ends empty.
        statistics.flushEvents();

        assertEquals(0, storedEvents());
        await(() -> uploads().size() == 1);
        assertEquals(2, uploads().get(0).getAsJsonArray("events").size());
    }
}
