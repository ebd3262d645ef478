/*
 * Robolectric tests of how the main hybrid activity starts up. Each test starts BackendStandIn,
 * writes a router url into the stored setting and launches the activity. It then drives the main
 * looper until the portal page loads or the error fragment shows. callBridge invokes the page's
 * "Android" JavaScript interface by reflection. The tests cover splash removal, the back key, a
 * routing refusal with retry, going offline, and a portal that never reports itself loaded.
 */
package com.evlazo.android.activity.hybridviews;

import static com.evlazo.android.TestSupport.advance;
import static com.evlazo.android.TestSupport.await;
import static com.evlazo.android.TestSupport.find;
import static com.evlazo.android.TestSupport.runUntilPageLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.FragmentManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.evlazo.android.R;
import com.evlazo.android.TestSupport;
import com.evlazo.android.fokusonlibrary.api.LibraryTestSupport;
import com.evlazo.android.fokusonlibrary.api.SettingController;
import com.evlazo.android.fokusonlibrary.api.WidgetPortalController;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fragment.ErrorFragment;
import com.evlazo.android.fragment.WidgetPortalMultiscreenFragment;
import com.evlazo.fokuson.chromecast.fragment.ChromecastPlayerFragment;
import com.evlazo.fokuson.mediaplayer.LoopbackServer;
import com.evlazo.fokuson.mediaplayer.fragment.FoMediaPlayerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.concurrent.FutureTask;

import backend.BackendStandIn;

/**
 * LoadingWebView replaces the WebView shadow, so every url and script loaded lands in LOADED for
 * the assertions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.LoadingWebView.class)
public class MainHybridMultiscreenActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // LOADED is static, so it is cleared first; otherwise urls from an earlier test would
        // satisfy runUntilPageLoaded.
        TestSupport.LoadingWebView.LOADED.clear();
        BackendStandIn.start(0);
        // This must happen before launch(), so the new activity routes through this url; tests
        // that need another router call route again before launching.
        route(BackendStandIn.routerUrl());
    }

    @After
    public void tearDown() {
        BackendStandIn.stop();
        // @After runs even when a test fails, so the server is stopped and the router static
        // cleared every time.
        TestSupport.resetMediaRouter();
    }

    @Test
    public void theStartRoutesCreatesThePlayersLoadsThePortalBehindTheSplashAndBackTwiceCloses() throws Exception {
        MainHybridMultiscreenActivity activity = launch();

        // The page has loaded while the splash is still attached, so the portal loads behind it.
        assertEquals(BackendStandIn.portalUrl() + "/portal/index.html", runUntilPageLoaded());
        FragmentManager fragments = activity.getFragmentManager();
        assertTrue(fragments.findFragmentByTag("FRAGMENT_TAG_MEDIAPLAYER") instanceof FoMediaPlayerFragment);
        assertTrue(fragments.findFragmentByTag("CHROMECASTTAG") instanceof ChromecastPlayerFragment);
        assertNotNull(fragments.findFragmentByTag("FRAGMENT_TAG_SPLASH"));

        // onPortalLoaded is the page's signal, but the splash goes only once the looper clock
        // moves on, here by 2500 ms.
        callBridge(activity, "onPortalLoaded");
        advance(2500);
        assertNull(fragments.findFragmentByTag("FRAGMENT_TAG_SPLASH"));

        // The first back press only shows the close toast; the second one finishes the activity.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.toast_close),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPortalWithoutTheLoadedCallbackIsTakenAsLoadedOnTheUiThread() throws Exception {
        // The library's singletons are reset so state such as a handler kept from an earlier test
        // does not carry over.
        LibraryTestSupport.resetSingletons();
        MainHybridMultiscreenActivity activity = launch();
        WidgetPortalMultiscreenFragment portal = (WidgetPortalMultiscreenFragment) activity.getFragmentManager()
                .findFragmentById(R.id.widgetPortalMultiscreenFragment);
        portal.loadUrl(runUntilPageLoaded(), false, false);

        // The page calls the bridge on the WebView's own thread, which has a looper.
        HandlerThread javaBridge = new HandlerThread("JavaBridge");
        javaBridge.start();
        // FutureTask lets call.get() block the test thread until the bridge call has run on the
        // JavaBridge thread.
        FutureTask<Object> call = new FutureTask<>(() -> callBridge(activity, "getBuildVersion"));
        new Handler(javaBridge.getLooper()).post(call);
        assertEquals("3.29.3", call.get());
        javaBridge.quit();

        // The splash goes after the clock moves on, even though onPortalLoaded was never called.
        advance(2500);
        assertNull(activity.getFragmentManager().findFragmentByTag("FRAGMENT_TAG_SPLASH"));
        // mUpdateHandler, read by reflection, must be bound to the main looper, not to the
        // JavaBridge thread that made the call.
        Handler portalService = ReflectionHelpers.getField(WidgetPortalController.getInstance(app), "mUpdateHandler");
        assertEquals(Looper.getMainLooper(), portalService.getLooper());
    }

    @Test
    public void aPortalWithItsOwnBackHandlingGetsTheBackKey() throws Exception {
        MainHybridMultiscreenActivity activity = launch();
        runUntilPageLoaded();
        // nativeBackEventSupport set to true makes the activity hand back presses to the page
        // instead of closing.
        callBridge(activity, "setWidgetPortalProperties", "{\"nativeBackEventSupport\":true}");
        callBridge(activity, "onPortalLoaded");

        activity.onBackPressed();
        // Idling runs what the back press posted before the last loaded url is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The last LOADED entry is the script sent for the back key; the activity stays open.
        String last = TestSupport.LoadingWebView.LOADED.get(TestSupport.LoadingWebView.LOADED.size() - 1);
        assertTrue(last, last.contains("fokusEnv.widgetManager.fireBackEvent()"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aRoutingRefusalShowsTheErrorAndRetryRoutesAgain() throws Exception {
        // A separate LoopbackServer answers as the router, so its reply can change between the
        // first routing and the retry.
        LoopbackServer router = new LoopbackServer();
        try {
            // Status 1 with an errormessage is a refusal, and the message becomes the error text.
            router.answer("/router", 200, "{\"status\":1,\"errormessage\":\"No service here\"}");
            route(router.url("/router"));
            MainHybridMultiscreenActivity activity = launch();
            View error = awaitError(activity);
            assertEquals("Error", ((TextView) error.findViewById(R.id.fragmentErrorHeadline)).getText().toString());
            assertEquals("No service here", ((TextView) error.findViewById(R.id.fragmentErrorText)).getText().toString());
            // No player fragment exists while routing has failed.
            assertNull(activity.getFragmentManager().findFragmentByTag("FRAGMENT_TAG_MEDIAPLAYER"));

            // Retry routes again, and the routing's players load the portal.
            router.answer("/router", 200, "{\"status\":0,\"fokusonHost\":\"" + BackendStandIn.portalUrl().substring(7)
                    + "\",\"protocol\":\"http://\",\"path\":\"\"}");
            Button retry = error.findViewById(R.id.fragmentErrorButtonOk);
            assertEquals("Retry", retry.getText().toString());
            retry.performClick();

            assertEquals(BackendStandIn.portalUrl() + "/portal/index.html", runUntilPageLoaded());
            assertNotNull(activity.getFragmentManager().findFragmentByTag("FRAGMENT_TAG_MEDIAPLAYER"));
            assertNull(activity.getFragmentManager().findFragmentByTag("FRAGMENT_TAG_ERROR"));

            // The error view kept from before the retry still handles Cancel, and Cancel finishes
            // the activity.
            error.findViewById(R.id.fragmentErrorButtonCancel).performClick();
            assertTrue(activity.isFinishing());
        } finally {
            // Stops the router even when an assertion fails.
            router.stop();
        }
    }

    @Test
    public void offlineShowsTheErrorWithTheSettingsAndTheNextNetworkChangeLoadsThePortal() throws Exception {
        route("");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network puts the device offline before launch.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainHybridMultiscreenActivity activity = launch();
        Button settings = awaitError(activity).findViewById(R.id.fragmentErrorOpenSettings);
        // Only javascript: calls reached the WebView; no page was loaded while offline.
        assertTrue(TestSupport.LoadingWebView.LOADED.stream().allMatch(url -> url.startsWith("javascript:")));
        assertEquals("Settings", settings.getText().toString());
        settings.performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The test calls each registered callback itself, with a null network and null
        // capabilities, to signal the change.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onCapabilitiesChanged(null, null);
        }

        assertEquals("http://127.0.0.1:8480/portal/index.html", runUntilPageLoaded());
        assertNull(activity.getFragmentManager().findFragmentByTag("FRAGMENT_TAG_ERROR"));
    }

    @Test
    public void aPortalThatNeverReportsLoadedShowsTheLoadingError() throws Exception {
        MainHybridMultiscreenActivity activity = launch();
        runUntilPageLoaded();
        // 30000 ms of looper time pass without onPortalLoaded, which brings up the loading error.
        advance(30000);
        assertEquals("Loading failed", ((TextView) awaitError(activity).findViewById(R.id.fragmentErrorHeadline)).getText().toString());
    }

    private MainHybridMultiscreenActivity launch() {
        // setup() drives the lifecycle through create, start and resume, so each call gives a
        // fresh, visible activity.
        return Robolectric.buildActivity(MainHybridMultiscreenActivity.class).setup().get();
    }

    private void route(String routerUrl) {
        SettingController controller = SettingController.getInstance(app);
        Setting setting = controller.getSetting();
        setting.setRedirectRouterUrl(routerUrl);
        // update stores the changed setting, so activities launched afterwards read the new router
        // url.
        controller.update(setting);
    }


    private static View awaitError(MainHybridMultiscreenActivity activity) {
        // await polls until the error fragment exists and has a view; it returns the view so
        // callers can look up its widgets.
        return await(() -> {
            ErrorFragment error = (ErrorFragment) activity.getFragmentManager().findFragmentByTag("FRAGMENT_TAG_ERROR");
            return error == null ? null : error.getView();
        });
    }

    /** Calls the portal bridge ("Android") as the page's JavaScript does. */
    static Object callBridge(MainHybridMultiscreenActivity activity, String name, Object... args) throws Exception {
        // The first WebView under the decor view is used, and its "Android" interface is fetched
        // from the shadow.
        Object bridge = shadowOf(find(activity.getWindow().getDecorView(), WebView.class)).getJavascriptInterface("Android");
        for (Method method : bridge.getClass().getMethods()) {
            // Methods match by name and argument count only, so among overloads with the same
            // count the first one getMethods returns wins.
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                // setAccessible allows invoking a public method declared on a non-public bridge
                // class.
                method.setAccessible(true);
                return method.invoke(bridge, args);
            }
        }
        // When no method fits, this exception fails the test instead of letting it go on silently.
        throw new NoSuchMethodException(name);
    }
}
