/*
 * Drives MainHybridMultiscreenActivity through the JavaScript interface its web view registers.
 * Each test calls the bridge the way the portal page does, then checks what reaches the player,
 * the system services and the page. Setup resets the singletons and serves two HLS playlists from
 * a LoopbackServer. It then stores an empty redirect router URL, builds the activity, waits for
 * the page, fetches the bridge and reports the portal as loaded. Asynchronous bridge calls take a
 * callback id and answer with a nativeTablet.responseAsync script; answer and sentToPage search
 * the loaded scripts collected in LoadingWebView.LOADED.
 */
package com.evlazo.android.fragment;

import static com.evlazo.android.TestSupport.advance;
import static com.evlazo.android.TestSupport.await;
import static com.evlazo.android.TestSupport.find;
import static com.evlazo.android.TestSupport.runUntilPageLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evlazo.android.R;
import com.evlazo.android.TestSupport;
import com.evlazo.android.activity.hybridviews.MainHybridMultiscreenActivity;
import com.evlazo.android.activity.nativeviews.StartupActivity;
import com.evlazo.android.fokusonlibrary.api.ApplicationController;
import com.evlazo.android.fokusonlibrary.api.LibraryTestSupport;
import com.evlazo.android.fokusonlibrary.api.SettingController;
import com.evlazo.android.fokusonlibrary.api.WidgetPortalController;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.service.BootReceiver;
import com.evlazo.fokuson.mediaplayer.LoopbackServer;
import com.evlazo.fokuson.mediaplayer.fragment.FoMediaPlayerFragment;
import com.evlazo.fokuson.widgetportal.fragment.DebugConsoleFragment;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.gms.cast.framework.CastContext;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The portal's bridge ("Android"), called as the page's JavaScript calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.LoadingWebView.class)
public class WidgetPortalMultiscreenFragmentTest {

    /**
     * A finished media playlist of three 2.0-second segments, so the player reports a duration of
     * 3 × 2000 = 6000 ms.
     */
    private static final String MEDIA = "#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:2.0,\ns0.ts\n#EXTINF:2.0,\ns1.ts\n#EXTINF:2.0,\ns2.ts\n#EXT-X-ENDLIST\n";

    /**
     * A master playlist with two audio renditions (English, German) and two subtitle renditions
     * (English, Swedish), all pointing at the media playlist, so that the track lists and track
     * picks have a second entry to choose.
     */
    private static final String MASTER = "#EXTM3U\n"
            + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"English\",LANGUAGE=\"en\",DEFAULT=YES,URI=\"index.m3u8\"\n"
            + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"Deutsch\",LANGUAGE=\"de\",URI=\"index.m3u8\"\n"
            + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"subs\",NAME=\"English\",LANGUAGE=\"en\",URI=\"index.m3u8\"\n"
            + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"subs\",NAME=\"Svenska\",LANGUAGE=\"sv\",URI=\"index.m3u8\"\n"
            + "#EXT-X-STREAM-INF:BANDWIDTH=800000,AUDIO=\"aud\",SUBTITLES=\"subs\"\nindex.m3u8\n";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A static list shared across tests, so setUp clears it to keep scripts loaded by an earlier
     * test from matching.
     */
    private final List<String> page = TestSupport.LoadingWebView.LOADED;
    private LoopbackServer server;
    private MainHybridMultiscreenActivity activity;
    private WidgetPortalMultiscreenFragment.JavaScriptAPI bridge;

    @Before
    public void setUp() throws Exception {
        LibraryTestSupport.resetSingletons();
        page.clear();
        server = new LoopbackServer();
        server.answer("/vod/index.m3u8", 200, MEDIA);
        server.answer("/vod/master.m3u8", 200, MASTER);
        SettingController settings = SettingController.getInstance(app);
        Setting setting = settings.getSetting();
        // Stored before the activity is built, so the activity starts with an empty redirect
        // router URL.
        setting.setRedirectRouterUrl("");
        settings.update(setting);
        activity = Robolectric.buildActivity(MainHybridMultiscreenActivity.class).setup().get();
        runUntilPageLoaded();
        // The bridge object is taken from the web view found in the activity's decor view, under
        // the interface name the page uses.
        bridge = (WidgetPortalMultiscreenFragment.JavaScriptAPI) shadowOf(find(activity.getWindow().getDecorView(), WebView.class))
                .getJavascriptInterface("Android");
        // Called by hand, as the page does once it has loaded.
        bridge.onPortalLoaded();
    }

    @After
    public void tearDown() {
        server.stop();
        TestSupport.resetMediaRouter();
    }

    @Test
    public void playbackIsDrivenByThePageAndItsStatesGoBackToIt() {
        // Playback starts asynchronously, so isPlaying is awaited before time is advanced.
        bridge.play(server.url("/vod/index.m3u8"));
        await(() -> bridge.isPlaying());

        // Advancing 1000 ms from the start gives a position of 1000 ms, and the duration is the
        // playlist's 6000 ms.
        advance(1000);
        assertEquals(1000, bridge.getCurrentPosition());
        assertEquals(6000, bridge.getDuration());

        bridge.pause();
        advance(1000);
        assertFalse(bridge.isPlaying());
        // After resume, the seek to 4000 must hold, so the position reads exactly 4000 once
        // playback is running again.
        bridge.resume(-1);
        bridge.setPosition(4000);
        await(() -> bridge.isPlaying());
        assertEquals(4000, bridge.getCurrentPosition());
        // The player's state reaches the page with the position before the duration.
        assertTrue(sentToPage("nativeTablet.onStateChanged(1,4000,6000,"));

        bridge.stop();
        assertFalse(bridge.isPlaying());
    }

    @Test
    public void thePagePlacesTheVideoAndOpensTheDebugConsole() {
        float density = activity.getResources().getDisplayMetrics().density;
        // The media player fragment is found by its tag; setVideo and fullscreen shape that
        // fragment's view, not the web view.
        View player = activity.getFragmentManager().findFragmentByTag("FRAGMENT_TAG_MEDIAPLAYER").getView();
        // Sizes from the page are in density-independent units. The left offset becomes padding of
        // 10 × density pixels and the child's width 300 × density; with a density of 1.5 that is
        // 15 and 450.
        bridge.setVideo(10, 20, 300, 200, 0);
        assertEquals((int) (10 * density), player.getPaddingLeft());
        assertEquals((int) (300 * density), ((ViewGroup) player).getChildAt(0).getLayoutParams().width);
        // fullscreen returns the child to MATCH_PARENT width, and the bridge then reports
        // immersive mode.
        bridge.fullscreen(0);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, ((ViewGroup) player).getChildAt(0).getLayoutParams().width);
        assertTrue(bridge.isImmersiveMode());

        // The debug console is shown through the main looper, so the looper is idled before the
        // container's visibility and the fragment's view are checked.
        bridge.showDebugConsole();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_debug_console_fragment_container).getVisibility());
        DebugConsoleFragment console = (DebugConsoleFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_debug_console_fragment_container);
        assertNotNull(console.getView());
    }

    @Test
    public void thePageListsAndPicksSubtitlesAndAudioTracks() throws Exception {
        bridge.play(server.url("/vod/master.m3u8"));
        // The track lists only exist once the player has parsed the master playlist, which the
        // page learns from the onSubtitlesUpdated event.
        await(() -> sentToPage("nativeTablet.fireEvent(\"onSubtitlesUpdated\""));

        // Entries follow playlist order, so index 1 is the second rendition. The Swedish
        // subtitle's code comes back as "swe", and the German audio track's code is its name,
        // "Deutsch".
        bridge.getAvailableSubtitles("1", "{}");
        JSONArray subtitles = new JSONArray(answer("1", true));
        assertEquals("swe", subtitles.getJSONObject(1).getString("code"));
        bridge.getAvailableAudioTracks("2", "{}");
        JSONArray audioTracks = new JSONArray(answer("2", true));
        assertEquals("Deutsch", audioTracks.getJSONObject(1).getString("code"));

        // The picked subtitle entry is sent back as the same JSON. Both picks become selection
        // overrides choosing group 1, for audio on renderer 1 and text on renderer 2.
        bridge.setSubtitleLanguage(subtitles.getJSONObject(1).toString());
        bridge.setAudioLanguage("Deutsch", "");
        FoMediaPlayerFragment player = (FoMediaPlayerFragment) activity.getFragmentManager().findFragmentByTag("FRAGMENT_TAG_MEDIAPLAYER");
        // The player fragment keeps its track selector in a private field, which is read by
        // reflection.
        DefaultTrackSelector selector = ReflectionHelpers.getField(player, "mTrackSelector");
        MappingTrackSelector.MappedTrackInfo tracks = selector.getCurrentMappedTrackInfo();
        assertEquals(1, selector.getParameters().getSelectionOverride(1, tracks.getTrackGroups(1)).groupIndex);
        assertEquals(1, selector.getParameters().getSelectionOverride(2, tracks.getTrackGroups(2)).groupIndex);
        assertFalse(selector.getParameters().getRendererDisabled(2));

        // disableSubtitles turns the text renderer off and leaves the picked audio override in
        // place.
        bridge.disableSubtitles();
        assertTrue(selector.getParameters().getRendererDisabled(2));
        // An empty language names no track: the picked audio stays and subtitles stay off.
        bridge.setSubtitleLanguage("");
        bridge.setAudioLanguage("", "");
        assertEquals(1, selector.getParameters().getSelectionOverride(1, tracks.getTrackGroups(1)).groupIndex);
        assertTrue(selector.getParameters().getRendererDisabled(2));
    }

    @Test
    public void thePageReadsTheDeviceAndKeepsValuesAndTheLanguage() throws Exception {
        // The bridge returns the controller's MAC in lower case.
        assertEquals(WidgetPortalController.getInstance(app).getMac().toLowerCase(), bridge.getMacAddress());
        bridge.getConnectionState("1", "{}");
        // In this environment the connection reads as UP over CELLULAR. The answer is a script
        // literal with unquoted keys, so it is compared as text, not parsed as JSON.
        assertEquals("{state: \"UP\", type: \"CELLULAR\"}", answer("1", true));

        bridge.setValue("lastChannel", "7");
        assertEquals("7", bridge.getValue("lastChannel"));
        // An unknown key reads as an empty string.
        assertEquals("", bridge.getValue("unknown"));

        // A new UI language is stored in ApplicationController and also applied to the activity's
        // configuration locale.
        bridge.setNativeUILanguage("2", "de");
        answer("2", true);
        assertEquals("de", ApplicationController.getInstance(app).getPreferredNativeUILanguage());
        assertEquals("de", activity.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void thePageDownloadsThroughTheDownloadManager() throws Exception {
        String download = "{\"uuid\":\"movie-1\",\"duration\":5400,\"metadata\":{\"genre\":\"drama\"},\"title\":\"Movie\","
                + "\"type\":\"VOD\",\"originUrl\":\"" + server.url("/files/movie.mp4") + "\",\"filename\":\"movie\",\"extension\":\"mp4\"}";
        bridge.startDownload("1", download);
        // The answer's id is the DownloadManager request id, used below to reach the recorded
        // request.
        String id = new JSONObject(answer("1", true)).getString("id");
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(server.url("/files/movie.mp4"), shadowOf(shadowOf(downloads).getRequest(Long.parseLong(id))).getUri().toString());
        // Running, its size not known yet: listed at 0 per cent.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(Long.parseLong(id)));
        // A total size of -1 means the size is unknown, and the listed progress must then be 0
        // rather than a figure derived from the 512 bytes so far.
        request.setStatus(DownloadManager.STATUS_RUNNING);
        request.setBytesSoFar(512);
        request.setTotalSize(-1);

        // The update is the same JSON with its closing brace replaced by an added lastPosition
        // field, which listDownloads then returns.
        bridge.updateDownload("2", download.substring(0, download.length() - 1) + ",\"lastPosition\":60000}");
        answer("2", true);
        bridge.listDownloads("3", "{}");
        JSONObject listed = new JSONArray(answer("3", true)).getJSONObject(0);
        assertEquals("movie-1", listed.getString("uuid"));
        assertEquals(60000, listed.getLong("lastPosition"));
        assertEquals(0, listed.getInt("downloadProgress"));

        // Cancelling removes the request from the DownloadManager and the entry from the list, so
        // listDownloads answers "[]".
        bridge.cancelDownload("4", download);
        answer("4", true);
        assertEquals(null, shadowOf(downloads).getRequest(Long.parseLong(id)));
        bridge.listDownloads("5", "{}");
        assertEquals("[]", answer("5", true));

        // A download without a uuid fails, answering with the -1 flag and an empty object.
        bridge.startDownload("6", "{\"title\":\"no uuid\"}");
        assertEquals("{}", answer("6", false));
    }

    @Test
    public void thePageCastsToADevice() throws Exception {
        // Adding a receiver to the shared CastContext must reach the page as a non-empty device
        // list before the bridge is asked for the devices.
        CastContext.getSharedInstance(activity).addReceiver("living-room", "Living room", "Stand-in receiver");
        await(() -> sentToPage("onNativeCastReceiverDeviceListChanged\", [[{"));

        bridge.getAvailableCastingDevices("1", "{}");
        JSONObject device = new JSONArray(answer("1", true)).getJSONObject(0);
        assertEquals("Living room", device.getString("friendlyName"));

        // The device id is taken from the listed device, and connecting is confirmed by a
        // CONNECTED state sent to the page.
        bridge.connectToCastingDevice("2", "{\"deviceId\":\"" + device.getString("deviceId") + "\",\"playOnConnect\":false}");
        answer("2", true);
        await(() -> sentToPage("\"connectionState\":\"CONNECTED\""));
        bridge.getCastingState("3", "{}");
        assertTrue(answer("3", true).startsWith("{\"connectionState\":\"CONNECTED\""));

        // Playback now goes to the device, which asks the page for the metadata to cast.
        bridge.play(server.url("/vod/index.m3u8"));
        // While connected, play asks the page for metadata to cast. setMetadata answers it, after
        // which the page hears a PLAYING state and isPlaying follows the device's playback.
        await(() -> sentToPage("onNativeCastSenderMetadataRequest"));
        bridge.setMetadata("4", "{\"playUrl\":\"" + server.url("/vod/index.m3u8") + "\",\"title\":\"Movie\"}");
        await(() -> sentToPage("\"playState\":\"PLAYING\""));
        advance(1000);
        assertTrue(bridge.isPlaying());

        // Disconnecting ends playback, and the casting state no longer reports CONNECTED.
        bridge.disconnectFromCastingDevice("5", "{}");
        answer("5", true);
        await(() -> !bridge.isPlaying());
        bridge.getCastingState("6", "{}");
        assertFalse(answer("6", true).contains("\"CONNECTED\""));
    }

    @Test
    public void thePageSchedulesNotificationsThatFireAndSurviveABoot() throws Exception {
        // The trigger lies one hour (3600000 ms) ahead, and the scheduled alarm must be set for
        // exactly that time.
        long trigger = System.currentTimeMillis() + 3600000;
        bridge.scheduleNotification("1", "{\"identifier\":\"n-1\",\"title\":\"Match\",\"description\":\"Starts soon\",\"trigger_date\":" + trigger + "}");
        answer("1", true);
        // hasNotification answers with success for an id that is scheduled.
        bridge.hasNotification("2", "{\"id\":\"n-1\"}");
        answer("2", true);
        bridge.listNotifications("3", "{}");
        assertTrue(answer("3", true).contains("\"title\":\"Match\""));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(trigger, alarm.getTriggerAtMs());

        // The alarm fires: the receiver posts the notification, which opens the app.
        shadowOf(alarms).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The posted notification carries the title from the page, and its content intent targets
        // StartupActivity.
        android.app.Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Match", shadowOf(posted).getContentTitle().toString());
        assertEquals(StartupActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        // A boot loses the alarms; the boot receiver, enabled by the main screen, sets them again.
        ComponentName bootReceiver = new ComponentName(app, BootReceiver.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(bootReceiver));
        // Clearing every alarm models what a boot loses. The boot broadcast sent to the enabled
        // receiver must schedule the same trigger again, and the notification stays listed.
        ShadowAlarmManager.reset();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setComponent(bootReceiver));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(trigger, shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());
        bridge.listNotifications("4", "{}");
        assertEquals(1, new JSONArray(answer("4", true)).length());

        // Cancelling removes the alarm. After that, hasNotification for the same id fails, and a
        // cancel without an id fails too.
        bridge.cancelNotification("5", "{\"id\":\"n-1\"}");
        answer("5", true);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        bridge.hasNotification("6", "{\"id\":\"n-1\"}");
        answer("6", false);
        bridge.cancelNotification("7", "{}");
        answer("7", false);
    }

    @Test
    public void thePageHandsOnItsDrmInfo() throws Exception {
        bridge.setDrmInfo("1", "{\"WIDEVINE\":\"device-1\"}");
        answer("1", true);
        // The DRM info map sent by the page is kept on the activity, keyed by DRM system name.
        assertEquals("device-1", activity.getDrmInfo().get("WIDEVINE"));
    }

    /** The page's answer to the call with this callback id: its success flag, then the returned JSON. */
    private String answer(String callbackId, boolean success) {
        // Idles the main looper so that pending answers are loaded, then scans the recorded
        // scripts for this callback id. Only the first match counts, so each call in a test uses a
        // new id.
        shadowOf(Looper.getMainLooper()).idle();
        String start = "nativeTablet.responseAsync(" + callbackId + ", ";
        for (String url : page) {
            int at = url.indexOf(start);
            if (at >= 0) {
                // The text after the prefix, without its two closing characters, is "flag, json",
                // such as "1, {}". The part up to the first space is checked against "1, " or "-1,
                // ", and the rest is returned.
                String rest = url.substring(at + start.length(), url.length() - 2);
                assertEquals(url, success ? "1, " : "-1, ", rest.substring(0, rest.indexOf(' ') + 1));
                return rest.substring(rest.indexOf(' ') + 1);
            }
        }
        // A call that got no answer fails the test instead of returning null.
        throw new AssertionError("no answer to " + callbackId);
    }

    /**
     * True if any loaded script contains the fragment. It is used with await to wait for events
     * the bridge sends to the page.
     */
    private boolean sentToPage(String part) {
        for (String url : page) {
            if (url.contains(part)) {
                return true;
            }
        }
        return false;
    }
}
