/*
 * Tests the Set-top-box (STB) bridge that WidgetPortalStbFragment gives the portal page. The
 * fragment runs inside a Robolectric StbHostActivity, and the WebView is replaced by the
 * LoadingWebView shadow, whose LOADED list gathers the URLs and scripts the WebView is handed.
 * Each test calls the JavaScript interface object directly, as page script would. It then checks
 * two things: the scripts the fragment sends back to the page, found with awaitPage, and the side
 * effects recorded by the host or by Robolectric, such as player calls, broadcasts and started
 * activities. setUp puts in place the one TV app, input, channel and notification that later
 * assertions expect.
 */
package com.evlazo.fokuson.widgetportal.fragment;

import static com.evlazo.android.TestSupport.await;
import static com.evlazo.android.fokusonlibrary.api.LibraryTestSupport.addSystemNotification;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evlazo.android.TestSupport;
import com.evlazo.android.fokusonlibrary.api.LibraryTestSupport;
import com.evlazo.fokusonlibrary.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.LoadingWebView.class)
public class WidgetPortalStbFragmentTest {

    /**
     * The host records each player and error call as a string in playerCalls, in call order, and
     * exposes the fragment as portal.
     */
    private StbHostActivity mHost;
    private WebView mWebView;
    /**
     * The object the fragment registered as the "androidstb" JavaScript interface; the tests call
     * it in place of page script.
     */
    private WidgetPortalStbFragment.JavaScriptAPI mStb;

    @Before
    public void setUp() throws Exception {
        // Singletons are reset both here and in tearDown, so fixtures from another test never leak
        // into this one.
        LibraryTestSupport.resetSingletons();
        // LOADED is reached through the class, so it outlives a single test; without clearing it,
        // awaitPage could match a script left by an earlier test.
        TestSupport.LoadingWebView.LOADED.clear();
        LibraryTestSupport.installTvApp("com.example.tv", "Example TV", true);
        LibraryTestSupport.installTvInputs("com.example.tuner/.Antenna");
        LibraryTestSupport.addTvChannel("com.example.tuner/.Antenna", "1", "Channel One", true);
        LibraryTestSupport.installSystemNotifications();
        // Exactly one notification is present at start, which is why the first count pushed to the
        // page is 1 and a later one is 2.
        addSystemNotification("0|com.example.tv|1", "Update ready");
        mHost = Robolectric.buildActivity(StbHostActivity.class).setup().get();
        mWebView = mHost.findViewById(R.id.widgetPortalWebView);
        mStb = (WidgetPortalStbFragment.JavaScriptAPI) shadowOf(mWebView).getJavascriptInterface("androidstb");
        // Setup is not finished until the page has received the initial notification count, so
        // each test starts from a page that has already heard from the native side.
        awaitPage("\"onNativeSystemNotificationCountUpdated\", [{\"notificationcount\": 1}]");
        // The online portal, on loopback port 8480, is the first thing the WebView loads.
        assertEquals("http://127.0.0.1:8480/portal/index.html", TestSupport.LoadingWebView.LOADED.get(0));
    }

    @After
    public void tearDown() {
        LibraryTestSupport.resetSingletons();
    }

    private String page() {
        // Loads posted to the main thread only run once the looper is idled; without this,
        // getLastLoadedUrl could still return the previous URL.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(mWebView).getLastLoadedUrl();
    }

    /** Waits until the page was handed a script with this text, and returns that script. */
    private String awaitPage(String text) {
        // The supplier yields null until a matching entry appears, so await keeps waiting instead
        // of failing on the first look.
        return await(() -> TestSupport.LoadingWebView.LOADED.stream().filter(url -> url.contains(text)).findFirst().orElse(null));
    }

    @Test
    public void theBridgeDrivesThePortalThePlayerAndTheDevice() throws Exception {
        mStb.loadOfflinePortal("offline");
        assertEquals("file:///android_asset/offline/index.html", page());
        WebSettings settings = mWebView.getSettings();
        // The offline portal comes from app assets, yet neither file-URL access setting may be on.
        assertFalse(settings.getAllowFileAccessFromFileURLs() || settings.getAllowUniversalAccessFromFileURLs());
        mStb.loadOnlinePortal();
        assertEquals("http://127.0.0.1:8480/portal/index.html", page());

        mStb.play("http://127.0.0.1:8480/live/1.m3u8");
        // Video coordinates reach the player 1.5 times larger: (10, 20, 640, 360) becomes 15, 30,
        // 960, 540.
        mStb.setVideoPosition(10, 20, 640, 360);
        mStb.setSubtitleLanguage("2:0");
        mStb.pause();
        assertEquals(Arrays.asList("play http://127.0.0.1:8480/live/1.m3u8", "video 15,30,960,540",
                "subtitle 2:0", "pause"), mHost.playerCalls);

        mStb.setValue("lastChannel", "12");
        mStb.setValue("MAC", "AA:BB:CC:00:11:22");
        assertEquals("12", mStb.getValue("lastChannel"));
        // The MAC is stored in upper case but is expected back in lower case.
        assertEquals("aa:bb:cc:00:11:22", mStb.getMacAddress());
    }

    @Test
    public void asyncRequestsAreAnsweredOnThePage() throws Exception {
        // Async calls take a request id and a JSON argument. The answer arrives as a
        // responseAsync(id, status, payload) script, with status 1 for success and -1 for failure
        // in these tests.
        mStb.getAppList("5", "{}");
        assertTrue(awaitPage("responseAsync(5, 1, [").contains("\"appId\":\"com.example.tv\""));
        mStb.getTifChannelList("6", "{}");
        assertTrue(awaitPage("responseAsync(6, 1, [").contains("Channel One"));
        mStb.getSystemNotificationCount("7", "{}");
        awaitPage("responseAsync(7, 1, {\"notificationcount\": 1})");
        mStb.getSystemNotificationList("8", "{}");
        assertTrue(awaitPage("responseAsync(8, 1, [").contains("Update ready"));

        mStb.dismissSystemNotification("9", "{\"sbnKey\":\"0|com.example.tv|1\"}");
        awaitPage("responseAsync(9, 1, {})");
        // Dismissing is expected to broadcast ACTION_DELETE carrying the notification key in the
        // sbn_key extra.
        Intent dismiss = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_DELETE, dismiss.getAction());
        assertEquals("0|com.example.tv|1", dismiss.getStringExtra("sbn_key"));

        mStb.launchApp("10", "{\"appId\":\"com.example.tv\"}");
        // A successful launch both answers the page and starts an activity in the app's package.
        awaitPage("responseAsync(10, 1, {\"success\": true})");
        assertEquals("com.example.tv", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getComponent().getPackageName());
    }

    @Test
    public void nativeEventsReachThePage() throws Exception {
        // A new notification pushes the updated count to the page without any request from it.
        addSystemNotification("0|com.example.tv|2", "Recording done");
        awaitPage("\"onNativeSystemNotificationCountUpdated\", [{\"notificationcount\": 2}]");

        LibraryTestSupport.installTvApp("com.example.radio", "Radio", false);
        // A PACKAGE_ADDED broadcast alone is enough to make the fragment fire onAppListChanged
        // with the new app in the list.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.radio")));
        assertTrue(awaitPage("fireEvent(\"onAppListChanged\"").contains("\"appId\":\"com.example.radio\""));

        mHost.portal.onStateChanged(3, 1000);
        // Player state changes are forwarded to nativeAndroid.onPlayerStateChanged, and the call
        // shows up as the last loaded URL.
        assertTrue(page().contains("nativeAndroid.onPlayerStateChanged(3,1000)"));
    }

    @Test
    public void onlyAPageThatFailsToLoadIsAPortalError() {
        WebViewClient client = shadowOf(mWebView).getWebViewClient();
        // A failed sub-resource (not main frame) must be ignored. Only the main-frame failure that
        // follows is reported to the host, as "error " plus its code.
        client.onReceivedError(mWebView, request("http://127.0.0.1:8480/portal/logo.png", false), error(WebViewClient.ERROR_FILE_NOT_FOUND));
        client.onReceivedError(mWebView, request("http://127.0.0.1:8480/portal/index.html", true), error(WebViewClient.ERROR_CONNECT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("error " + WebViewClient.ERROR_CONNECT), mHost.playerCalls);
    }

    /**
     * Minimal request; the page flag feeds isForMainFrame, which is how the client tells the page
     * apart from its resources.
     */
    private static WebResourceRequest request(String url, boolean page) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return page; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private static WebResourceError error(int code) {
        return new WebResourceError() {
            @Override public int getErrorCode() { return code; }
            @Override public CharSequence getDescription() { return "failed"; }
        };
    }

    @Test
    public void deletingAnAppAnswersWithTheUninstallResult() throws Exception {
        mStb.getAppList("1", "{}");
        awaitPage("responseAsync(1, 1, [");

        mStb.deleteApp("11", "{\"appId\":\"com.example.tv\"}");
        // deleteApp starts the system uninstall screen for a result, with a package: URI for the
        // app.
        ShadowActivity.IntentForResult uninstall = shadowOf(mHost).getNextStartedActivityForResult();
        assertEquals(Uri.parse("package:com.example.tv"), uninstall.intent.getData());
        // A cancelled result is answered with status -1 and the reason uninstall_user_cancelled.
        shadowOf(mHost).receiveResult(uninstall.intent, Activity.RESULT_CANCELED, null);
        awaitPage("responseAsync(11, -1, {\"success\": false, \"reason\":\"uninstall_user_cancelled\"})");

        // An unknown app and an argument that is not JSON are both answered with their own failure
        // reasons.
        mStb.deleteApp("12", "{\"appId\":\"com.example.unknown\"}");
        awaitPage("responseAsync(12, -1, {\"success\": false, \"reason\":\"uninstall_app_not_found\"})");
        mStb.deleteApp("13", "not json");
        awaitPage("responseAsync(13, -1, {\"success\": false, \"reason\":\"uninstall_could_not_parse_command\"})");
    }
}
