/*
 * Hosts a web portal in a WebView built in code and joins it to the hosting Activity in both
 * directions. Native code talks to the page by building "javascript:" URLs and handing them to
 * loadUrl, which posts them onto the WebView's UI thread. The page talks back through the inner
 * JavaScriptAPI object, registered under the name "Android"; its methods either answer at once
 * from the listener or pass work to the UI thread, and async ones reply through responseAsync with
 * the caller's callback id. The volatile mWidgetPortalBootstrapped flag, set from the bridge once
 * the page reports readiness, decides whether several native events reach the page or are dropped.
 * The listener is taken from the attached context, so onAttach must run before onCreateView and
 * any bridge call, and after onDetach every listener-driven path turns into a no-op.
 */
package com.evlazo.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.evlazo.android.BuildConfig;
import com.evlazo.android.R;
import com.evlazo.android.fokusonlibrary.model.CastingConnectionState;
import com.evlazo.android.fokusonlibrary.model.CastingDevice;
import com.evlazo.android.fokusonlibrary.model.CastingSession;
import com.evlazo.android.fokusonlibrary.model.ConnectionType;
import com.evlazo.android.fokusonlibrary.model.Download;
import com.evlazo.android.fokusonlibrary.model.Notification;
import com.evlazo.android.fokusonlibrary.model.WidgetPortalProperties;
import com.evlazo.android.fokusonlibrary.transformer.DownloadTransformer;
import com.evlazo.android.fokusonlibrary.util.NetworkUtils;
import com.evlazo.android.service.OnWidgetPortalFragmentListener;
import com.evlazo.fokuson.widgetportal.view.FokusOnWebview;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerAudioTrack;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerSubtitle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the WebView's own listener for file chooser and load errors, and as its touch listener
 * so touches can be handed to the hosting Activity first.
 */
public class WidgetPortalMultiscreenFragment extends BaseFragment implements FokusOnWebview.OnFokusOnWebViewListener, View.OnTouchListener {

    private static final String TAG = WidgetPortalMultiscreenFragment.class.getSimpleName();

    /**
     * Argument keys written by newInstance and read back in onCreateView; both must stay identical
     * in the two places.
     */
    private static final String INTENT_KEY_WIDGET_PORTALURL = "INTENT_KEY_WIDGET_PORTALURL";
    private static final String INTENT_KEY_PORTAL_CALLBACK_AVAILABLE = "INTENT_KEY_PORTAL_CALLBACK_AVAILABLE";

    /**
     * Volatile because it is written on the JavaScript bridge thread (onPortalLoaded,
     * getBuildVersion) and read on the UI thread by onStateChanged, onNetworkChangedEvent,
     * onSubtitlesUpdatedEvent and backPressed. While false those events are dropped, not queued.
     */
    private volatile boolean mWidgetPortalBootstrapped = false;

    private FokusOnWebview mWidgetPortalWebView;
    /**
     * An empty value means initWebview creates the WebView without loading anything; reloadPortal
     * loads whatever this holds.
     */
    private String mWidgetPortalUrl = "";
    /**
     * Set from the attached context and cleared on detach; every use null-checks it, including
     * again inside each posted Runnable because the fragment may detach between posting and
     * running.
     */
    private OnWidgetPortalFragmentListener mOnWidgetPortalFragmentListener;
    private ViewGroup mWidgetPortalRoot;
    /**
     * Starts with native back handling off, and setWidgetPortalProperties replaces the whole
     * object with what the page sends, so backPressed sees the page's setting only after that
     * call.
     */
    private WidgetPortalProperties mWidgetPortalProperties;

    /**
     * True means the page reports readiness itself through onPortalLoaded; false means
     * getBuildVersion marks the portal bootstrapped as soon as the page asks for the version.
     */
    private boolean mIsPortalLoadedCallbackAvailable = true;

    /**
     * Stores both values in the fragment arguments, so a fragment the framework recreates gets the
     * same URL and callback mode in onCreateView.
     */
    public static WidgetPortalMultiscreenFragment newInstance(String url, boolean isPortalCallbackAvailable) {
        WidgetPortalMultiscreenFragment fragment = new WidgetPortalMultiscreenFragment();
        Bundle args = new Bundle();
        args.putString(INTENT_KEY_WIDGET_PORTALURL, url);
        args.putBoolean(INTENT_KEY_PORTAL_CALLBACK_AVAILABLE, isPortalCallbackAvailable);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; state
     * must come from the arguments set in newInstance.
     */
    public WidgetPortalMultiscreenFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    /**
     * Deprecated in API 23
     * But must be used in API lower than 23
     * @param activity
     */
    @SuppressWarnings("deprecated")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On API 23 and later the Context overload already ran onAttachToContext, so this guard
        // keeps the listener lookup to a single call on every API level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    /**
     * The hosting Activity must implement OnWidgetPortalFragmentListener; any other context fails
     * the attach with an IllegalArgumentException carrying the context's toString.
     */
    private void onAttachToContext(Context context) {
        try {
            mOnWidgetPortalFragmentListener = (OnWidgetPortalFragmentListener) context;
        } catch (ClassCastException e) {
            throw new IllegalArgumentException(context.toString() + " does not implement the WidgetPortalFragmentService interface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference turns later bridge calls and posted Runnables into no-ops instead
        // of calling into a detached Activity.
        mOnWidgetPortalFragmentListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        final View rootView = inflater.inflate(R.layout.fragment_widget_portal, container, false);

        Bundle extras = getArguments();

        // Ensure that the initial state is false. When this fragment is new it has only been initialized but not created.
        mWidgetPortalBootstrapped = false;
        // Properties are reset every time the view is created, so until the page sends its own,
        // backPressed always finishes the Activity.
        mWidgetPortalProperties = new WidgetPortalProperties();
        mWidgetPortalProperties.setNativeBackEventSupport(false);
        mWidgetPortalProperties.setTypeDetailHlsPlayer(false);

        // Arguments are null when the fragment was built with the bare constructor; the field
        // defaults (empty URL, callback available) then stay.
        if (extras != null) {
            mWidgetPortalUrl = extras.getString(INTENT_KEY_WIDGET_PORTALURL);
            mIsPortalLoadedCallbackAvailable = extras.getBoolean(INTENT_KEY_PORTAL_CALLBACK_AVAILABLE);
        }

        mWidgetPortalRoot = (ViewGroup) rootView.findViewById(R.id.fragment_widgetportal_container);

        // Must follow the findViewById above, since initWebview adds the new WebView to
        // mWidgetPortalRoot.
        initWebview();
        // Subtitles start disabled for each new view; the page turns them on later through
        // enableSubtitles.
        if (mOnWidgetPortalFragmentListener != null) {
            mOnWidgetPortalFragmentListener.onWidgetPortalFragmentSubtitleEnable(false);
        }
        overrideFonts(getActivity(), rootView);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d(TAG, "onActivityResult " + requestCode);
        // Completes file chooser requests: fokusOnWebViewOpenFileChooser starts the picker from
        // this fragment, so its result arrives here and is handed back to the WebView with the
        // same request code.
        mWidgetPortalWebView.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the WebView, takes focus so key input goes to the page, and re-registers the
        // listener that onPause removed.
        mWidgetPortalWebView.onResume();
        mWidgetPortalWebView.requestFocus();
        mWidgetPortalWebView.setOnFokusWebViewListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mWidgetPortalWebView.onPause();
        // Without the listener, file chooser and error callbacks from the WebView are not
        // delivered while the fragment is paused.
        mWidgetPortalWebView.removeOnFokusWebViewListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown order: clients and the "Android" bridge are detached first so no callbacks
        // reach the fragment, then the WebView leaves its parent, and only then is destroy called.
        mWidgetPortalWebView.setWebChromeClient(null);
        mWidgetPortalWebView.removeJavascriptInterface("Android");
        mWidgetPortalWebView.setWebViewClient(null);
        mWidgetPortalRoot.removeAllViews();
        mWidgetPortalWebView.destroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the orientation from the current resources rather than from newConfig and posts it
        // to the page after a short delay.
        postRotationEvent(getResources().getConfiguration().orientation);
    }

    /**
     * Builds a brand new WebView and swaps it in as the only child of the root; it runs from
     * onCreateView and from loadUrl when reinitWebview is true.
     */
    private void initWebview() {
        mWidgetPortalRoot.removeAllViews();

        mWidgetPortalWebView = new FokusOnWebview(getActivity());
        mWidgetPortalWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mWidgetPortalWebView.setOnTouchListener(this);

        // Sets which MIME types the file chooser is offered; a "|" separates the types in the
        // value given to the WebView.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            /* on KitKat (4.4.x) only a single file type is offered to the file chooser */
            mWidgetPortalWebView.setUploadableFileTypes("image/*");
        } else {
            mWidgetPortalWebView.setUploadableFileTypes("image/*|video/*");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Tell the WebView that it is allowed to access mixed content when a HTTPS document attempts to load content from a HTTP URL
            mWidgetPortalWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // JavaScript must be on for both directions of the bridge: the page calling "Android"
        // methods and the "javascript:" URLs this fragment injects.
        mWidgetPortalWebView.getSettings().setJavaScriptEnabled(true);
        mWidgetPortalWebView.getSettings().setSupportZoom(false);
        mWidgetPortalWebView.getSettings().setLoadsImagesAutomatically(true);

        // The fragment's cache directory serves as the app cache path set a few lines below.
        String appCachePath = getActivity().getCacheDir().getAbsolutePath();

        mWidgetPortalWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWidgetPortalWebView.getSettings().setAllowFileAccess(true);
        mWidgetPortalWebView.getSettings().setAppCachePath(appCachePath);
        mWidgetPortalWebView.getSettings().setAppCacheEnabled(true);
        mWidgetPortalWebView.getSettings().setDomStorageEnabled(true);

        // The name "Android" is what page scripts call into, and onDestroy removes the interface
        // by the same name, so the two must change together.
        mWidgetPortalWebView.addJavascriptInterface(new JavaScriptAPI(), "Android");

        // With an empty URL the WebView is set up but left blank until a loadUrl or reloadPortal
        // call.
        if (!mWidgetPortalUrl.equals("")) {
            Log.d(TAG, "Loading url 1: " + mWidgetPortalUrl);
            mWidgetPortalWebView.loadUrl(mWidgetPortalUrl);
        }

        // Set the background color to alpha to be transparent.
        mWidgetPortalWebView.setBackgroundColor(0);

        // The WebView is added to the layout before its listener is set, so file chooser and error
        // callbacks can only start once it is on screen.
        mWidgetPortalRoot.addView(mWidgetPortalWebView);
        mWidgetPortalWebView.setOnFokusWebViewListener(this);
    }

    /**
     * Drops the bootstrap flag so state, network and subtitle events are ignored until the
     * reloaded page reports readiness again, then loads the stored portal URL, not the page now
     * shown.
     */
    public void reloadPortal() {
        mWidgetPortalBootstrapped = false;
        if (mWidgetPortalWebView != null) {
            mWidgetPortalWebView.loadUrl(mWidgetPortalUrl);
            if (mOnWidgetPortalFragmentListener != null) {
                mOnWidgetPortalFragmentListener.onWidgetPortalFragmentSubtitleEnable(false);
            }
        }
    }

    /**
     * Reloads the current page but, unlike reloadPortal, keeps the bootstrap flag as it was.
     */
    public void reload() {
        if (mWidgetPortalWebView != null) {
            mWidgetPortalWebView.reload();
        }
    }

    /**
     * Call this to load a new portal in the current WebView.
     *
     * @param url  The URL of the portal to load.
     * @param isPortalCallbackAvailable  Set to true if the source is a legit portal with onPortalLoaded callback. Otherwise set this to false. Setting it to false will make the mWidgetPortalBootstrapped be set to true sooner and default values will be set.
     * @param reinitWebview  Set to true if you want to re-initialize the webview settings before loading the URL.
     */
    public void loadUrl(final String url, boolean isPortalCallbackAvailable, boolean reinitWebview) {
        // Reinitialising first means the load posted below goes to the new WebView, because the
        // Runnable reads the field when it runs.
        if (reinitWebview) {
            initWebview();
        }
        // Set before the load is posted so that the new page's getBuildVersion or onPortalLoaded
        // call sees the right mode.
        mIsPortalLoadedCallbackAvailable = isPortalCallbackAvailable;
        if (mWidgetPortalWebView != null) {
            // Posting through the view's queue runs loadUrl on the UI thread, so this can be
            // called from the bridge thread; the field is checked again because it may change
            // before the Runnable runs.
            mWidgetPortalWebView.post(new Runnable() {
                @Override
                public void run() {
                    if (mWidgetPortalWebView != null) {
                        Log.d(TAG, "Loading url 2: " + url);
                        mWidgetPortalWebView.loadUrl(url);
                    }
                }
            });
        }
    }

    /**
     * All injected "javascript:" events go through this overload; it only posts, so callers on any
     * thread get no result and cannot tell whether the page handled the script.
     */
    public void loadUrl(final String url) {
        if (mWidgetPortalWebView != null) {
            mWidgetPortalWebView.post(new Runnable() {
                @Override
                public void run() {
                    if (mWidgetPortalWebView != null) {
                        Log.d(TAG, "Loading url 3: " + url);
                        mWidgetPortalWebView.loadUrl(url);
                    }
                }
            });
        }
    }

    /**
     * WebView timers are process-wide, so pausing here also stops JavaScript timers in any other
     * WebView of the app until resumeWebviewTimers.
     */
    public void pauseWebviewTimers() {
        if (mWidgetPortalWebView != null) {
            mWidgetPortalWebView.pauseTimers();
        }
    }

    public void resumeWebviewTimers() {
        if (mWidgetPortalWebView != null) {
            Log.d(TAG, "Resume js timers");
            mWidgetPortalWebView.resumeTimers();
        }
    }

    /**
     * Turns page CSS pixels into device pixels by the display density, cutting off the fraction:
     * with density 2.75, a value of 100 gives 275 and a value of 33 gives 90 (from 90.75).
     */
    private int convertWithScale(int val, Context context) {
        Resources r = context.getResources();
        float px = val * r.getDisplayMetrics().density;
        return (int) px;
    }

    /**
     * The back-button in WebOS means "go back" in the browser. The back-button in Android means "go back" in the app.
     * When the back button is pressed, tell the portal and if it's not supported destroy the activity.
     */
    public void backPressed() {
        // Goes to the page only when both the page is bootstrapped and its properties claim native
        // back support; the injected script checks that fokusEnv and its widgetManager exist and
        // otherwise only logs to the browser console.
        if (mWidgetPortalBootstrapped && mWidgetPortalProperties.isNativeBackEventSupport()) {
            loadUrl("javascript:if(typeof fokusEnv!=='undefined'&&fokusEnv.widgetManager){fokusEnv.widgetManager.fireBackEvent();}else{console.log('From Android native code: fokusEnv or widgetmanager not initialized!')}");
        } else {
            if (mOnWidgetPortalFragmentListener != null) {
                mOnWidgetPortalFragmentListener.onWidgetPortalFragmentFinishActivity();
            }
        }
    }

    /**
     * Informs the player web some state has changed.
     */
    public void onStateChanged(int state, long duration, long position, String metadata){
        // Events that arrive before the page is bootstrapped are lost, not held back for later.
        if (mWidgetPortalBootstrapped) {
            Log.d(TAG, "onStateChanged: " + state);
            // The page receives the values as (state, position, duration, metadata), with position
            // ahead of duration, unlike this method's parameter order; a null metadata turns into
            // the quoted text "null".
            String event = "javascript:if(typeof nativeTablet !== \"undefined\"){nativeTablet.onStateChanged(" + state + "," + position + "," + duration + "," + toJsStringLiteral(String.valueOf(metadata)) + ");"
                    + "}";
            loadUrl(event);
        }
    }

    private static String toJsStringLiteral(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }

    public void fireJsEvent(String eventName, String args, int priority, String bridgeName) {
        // eventName goes between double quotes and args goes raw inside array brackets, so args
        // must be valid JavaScript such as JSON. With bridge "device" and priority 1 the page runs
        // fokusEnv.device.fireEvent("onConnectionStateChanged", [{...}], 1); empty args give [].
        // Missing fokusEnv, bridge object or fireEvent makes the script do nothing.
        String event = "javascript:if(typeof fokusEnv!=='undefined'&&fokusEnv."+bridgeName+"&&fokusEnv."+bridgeName+".fireEvent){fokusEnv."+ bridgeName+".fireEvent(\"" + eventName + "\", [" + args + "], " + priority + ");}";
        loadUrl(event);
    }

    public void fireJsEventOnNativeTablet(String eventName, String args, int priority) {
        // Same shape as fireJsEvent but aimed at the global nativeTablet object instead of a
        // fokusEnv bridge.
        String event = "javascript:if(typeof nativeTablet !== \"undefined\"&&nativeTablet.fireEvent){nativeTablet.fireEvent(\"" + eventName + "\", [" + args + "], " + priority + ");}";
        loadUrl(event);
    }

    public void responseAsync(String callbackId, boolean isSuccess,  String args) {
        // callbackId is pasted in without quotes, so it has to be a valid JavaScript expression
        // such as the number the page sent; success maps to 1 and failure to -1.
        // responseAsync("7", false, "{}") runs nativeTablet.responseAsync(7, -1, {}).
        String event = "javascript:if(typeof nativeTablet !== \"undefined\"&&nativeTablet.responseAsync){nativeTablet.responseAsync("
                + callbackId + ", " + (isSuccess? "1": "-1") + ", " +  args +")}";
        loadUrl(event);
    }

    /**
     * Called when the activity is created or when configuration changes.
     * Posts the current orientation to the webportals.
     * So you should call this as soon as the webview is ready to receive an event. In practice call this when receiving the onBootstrapped callback.
     */
    public void postRotationEvent(int orientation) {

        // Only portrait maps to 1; landscape, and any other orientation value, is sent as 3.
        final int orientationWidgetPortal = orientation ==  Configuration.ORIENTATION_PORTRAIT ? 1 : 3;
        // 1=PORTRAIT
        // 3=LANDSCAPE
        int postDelay = 100;
        // The Handler is bound to the calling thread's Looper, so callers must be on a thread that
        // has one; after 100 ms the Runnable hands the script to loadUrl, which moves it onto the
        // WebView's thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadUrl("javascript:if(typeof nativeTablet !== \"undefined\"){nativeTablet.onOrientationChanged('"+orientationWidgetPortal+"');}");
            }
        }, postDelay);
    }

    /**
     * Posts user online and connection type to the webportals.
     */
    public void onNetworkChangedEvent(boolean isOnline, ConnectionType connectionType) {
        if (mWidgetPortalBootstrapped) {
            Log.d(TAG, "onNetworkChangedEvent: " + isOnline + " " + connectionType);
            // The payload is built by string concatenation; the type is the enum constant's
            // name(), so renaming a ConnectionType constant changes what the page receives.
            String args = "{\"state\": \"" + (isOnline ? "UP" : "DOWN") + "\", \"type\": \"" + connectionType.name() + "\"}";
            fireJsEvent("onConnectionStateChanged", args, 1, "device");
        }
    }

    public void onSubtitlesUpdatedEvent(List<FoMediaPlayerSubtitle> subtitles) {
        if (mWidgetPortalBootstrapped) {
            // Only fields marked with Gson's @Expose annotation are written; priority 200 is
            // passed instead of the 1 the device events use.
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            String subtitlesJson = gson.toJson(subtitles);
            fireJsEventOnNativeTablet("onSubtitlesUpdated", subtitlesJson, 200);
        }
    }

    public void onCastStateChanged(CastingConnectionState connectionState, CastingDevice device, CastingSession session) {
        // Unlike the state, network and subtitle events, cast events are sent whether or not the
        // page is bootstrapped.
        fireJsEvent("onNativeCastSenderStateChanged", getCastStateChangedJsonString(connectionState, device, session), 1, "device");
    }

    /**
     * Builds the JSON for cast events and for getCastingState. A null state becomes
     * NO_DEVICES_AVAILABLE, a missing device or session becomes an empty string literal. With all
     * three null the result is {"connectionState":"NO_DEVICES_AVAILABLE", "castDevice": "",
     * "castSession": ""}.
     */
    private String getCastStateChangedJsonString(CastingConnectionState connectionState, CastingDevice castDevice, CastingSession castSession) {
        String stateFormatted  = CastingConnectionState.NO_DEVICES_AVAILABLE.name();
        if (connectionState != null) {
            stateFormatted = connectionState.name();
        }
        String castDeviceJson = "\"\"";
        String castSessionJson = "\"\"";


        if (castDevice != null) {
            Gson gson = new Gson();
            castDeviceJson = gson.toJson(castDevice);
        }

        // The session is reported only when a device is also present; a session without a device
        // still leaves castSession as "".
        if (castDevice != null && castSession != null) {
            JSONObject playerState = new JSONObject();
            try {
                // JSONObject.put with a null value removes the key, so a session with null
                // metadata yields an object without "metadata"; a JSONException leaves whatever
                // was already put.
                playerState.put("playState", castSession.getPlayState());
                playerState.put("metadata", castSession.getMetadata());
            } catch (JSONException e) {}
            castSessionJson = playerState.toString();

        }

        return "{\"connectionState\":\""+ stateFormatted + "\", \"castDevice\": "+castDeviceJson+", \"castSession\": "+castSessionJson+"}";
    }

    public void onMetaDataRequested() {
        // An empty args string makes the page handler get an empty argument list.
        fireJsEvent("onNativeCastSenderMetadataRequest", "", 1, "device");
    }

    public void onCastDeviceListChanged(List<CastingDevice> deviceList) {
        Gson gson = new Gson();
        // Gson turns the list into a JSON array, and fireJsEvent wraps it in brackets again, so
        // the page handler receives one argument that is the whole array.
        String deviceListJsonString = gson.toJson(deviceList);
        fireJsEvent("onNativeCastReceiverDeviceListChanged", deviceListJsonString, 1, "device");

    }

    @Override
    public void fokusOnWebViewOpenFileChooser(final int requestCode, final Intent fileChooserIntent) {
        Log.d(TAG, "onFokusOnWebViewFileChooser");
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnWidgetPortalFragmentListener != null) {
                        startActivityForResult(Intent.createChooser(fileChooserIntent, getString(R.string.webview_filechooser)), requestCode);
                    }
                }
            });
        }
    }

    @Override
    public void fokusOnWebViewOnReceivedError(final int errorCode, final String failingUrl) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnWidgetPortalFragmentListener != null) {
                        mOnWidgetPortalFragmentListener.onWidgetPortalFragmentError(errorCode, failingUrl);
                    }
                }
            });
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mOnWidgetPortalFragmentListener != null) {
            return mOnWidgetPortalFragmentListener.onWidgetPortalFragmentOnTouch(v, event);
        }
        return false;
    }

    /**
     * Bridge methods run on the WebView's JavaScript thread, not the UI thread. Getters answer at
     * once on that thread; UI work goes through runOnUiThread with a second listener check; async
     * calls reply with responseAsync, which can be called from either thread because loadUrl
     * posts.
     */
    final class JavaScriptAPI {

        /*
        * @usage GeneralAPI
         */
        @JavascriptInterface
        public long getDuration() {
            // Reports 0 when no listener is attached, the same value a real zero duration would
            // give.
            if (mOnWidgetPortalFragmentListener != null) {
                return mOnWidgetPortalFragmentListener.onWidgetPortalFragmentGetDuration();
            }
            return 0;
        }
        /*
        * @usage MediaPlayerListener
         */
        @JavascriptInterface
        public void onPortalLoaded() {
            Log.d(TAG, "onPortalLoaded");
            if (mOnWidgetPortalFragmentListener != null) {
                if (mIsPortalLoadedCallbackAvailable) {
                    mWidgetPortalBootstrapped = true;
                }
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mOnWidgetPortalFragmentListener != null) {
                                mOnWidgetPortalFragmentListener.onWidgetPortalFragmentOnPortalLoaded();
                            }

                        }
                    });
                }
            }
        }
        @JavascriptInterface
        public String getName(){
            if (mOnWidgetPortalFragmentListener != null) {
                return mOnWidgetPortalFragmentListener.onWidgetPortalFragmentGetName();
            } else {
                return Build.MODEL;
            }
        };
        @JavascriptInterface
        public boolean openDebugSettings(){
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalFragmentOpenDebugSettings();
                        }
                    }
                });
            }
            return true;
        }
        @JavascriptInterface
        public long getCurrentPosition() {
            if (mOnWidgetPortalFragmentListener != null) {
                return mOnWidgetPortalFragmentListener.onWidgetPortalFragmentGetPosition();
            }
            return 0;
        }
        /*
        * @usage GeneralAPI
         */
        @JavascriptInterface
        public void setPosition(final int msec) {
            // The position is in milliseconds as an int, passed unchanged to the listener on the
            // UI thread.
            Log.d(TAG,"goToPosition: "+msec);
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalFragmentSetPosition(msec);
                        }
                    }
                });
            }
        }
        /*
        * @usage GeneralAPI
         */
        @JavascriptInterface
        public boolean isPlaying(){
            if (mOnWidgetPortalFragmentListener != null) {
                // The listener is queried twice, once for the log line and once for the value
                // returned, so both reads may differ if playback changes in between.
                Log.d(TAG, "IsPlaying: " + mOnWidgetPortalFragmentListener.onWidgetPortalFragmentIsPlaying());
                return mOnWidgetPortalFragmentListener.onWidgetPortalFragmentIsPlaying();
            }
            return false;
        };
        /*
        * @usage MediaPlayerMenu
         */
        @JavascriptInterface
        public void fastForward() {
            Log.d(TAG, "FastForward");
        };
        /*
        * @usage MediaPlayerMenu
         */
        @JavascriptInterface
        public void rewind(){
            Log.d(TAG, "Rewind");
        };
        /*
        * @usage GeneralAPI
         */
        @JavascriptInterface
        public void stop() {
            Log.d(TAG, "Stop");
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalFragmentStop();
                        }
                    }
                });
            }
        };
        /*
        * @usage GeneralAPI
         */
        @JavascriptInterface
        public void pause() {
            Log.d(TAG, "Pause");
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalFragmentPause();
                        }
                    }
                });
            }
        };
        @JavascriptInterface
        public void play(final String url) {
            Log.d(TAG, "play: " + url);
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalFragmentPlay(url);
                        }
                    }
                });
            }
        };
        /*
        * @usage GeneralAPI
         */
        @JavascriptInterface
        public void play(final String url, final String mediaOptions) {
            Log.d(TAG, "play: " + url + ", options: " + mediaOptions);
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalFragmentPlay(url, mediaOptions);
                        }
                    }
                });
            }
        };
        /*
        * @usage GeneralAPI
         */
        @JavascriptInterface
        public void resume(final long msec) {
            Log.d(TAG, "Resume:" + msec);
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalFragmentResume(msec);
                        }
                    }
                });
            }
        };
        /*
        * @usage GeneralAPI
         */
        @JavascriptInterface
        public void setVideo(int left, int top, int width, int height, int options) {
            // Widths and heights of zero or below become 1 before scaling, while left and top are
            // scaled as given and may stay negative. At density 3.0, left 10 and width 0 become 30
            // and 3 device pixels.
            Log.d(TAG, "SetVideo: " + top + ", " + left + ", " + width + ", " + height);
            if (width <= 0) {
                width = 1;
            }
            if (height <= 0) {
                height = 1;
            }

            // Scaling is done on the bridge thread using the Activity's resources, and only the
            // final integers are captured for the UI-thread Runnable.
            if (getActivity() != null) {
                final int leftFinal = convertWithScale(left, getActivity());
                final int topFinal = convertWithScale(top, getActivity());
                final int widthFinal = convertWithScale(width, getActivity());
                final int heightFinal = convertWithScale(height, getActivity());

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalFragmentSetVideo(leftFinal, topFinal, widthFinal, heightFinal);
                        }
                    }
                });
            }
        }

        /*
        * @usage GeneralAPI
         */
        @JavascriptInterface
        public void setVideo(int left, int top, int width, int height, int options, final boolean immersiveMode) {
            // Same clamping and scaling as the five-argument setVideo, with the immersive flag
            // also handed to the listener.
            Log.d(TAG, "SetVideo: " + top + ", " + left + ", " + width + ", " + height);
            if (width <= 0) {
                width = 1;
            }
            if (height <= 0) {
                height = 1;
            }

            if (getActivity() != null) {
                final int leftFinal = convertWithScale(left, getActivity());
                final int topFinal = convertWithScale(top, getActivity());
                final int widthFinal = convertWithScale(width, getActivity());
                final int heightFinal = convertWithScale(height, getActivity());

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalFragmentSetVideo(leftFinal, topFinal, widthFinal, heightFinal, immersiveMode);
                        }
                    }
                });
            }
        }

        /*
        * @usage GeneralAPI
         */
        @JavascriptInterface
        public void fullscreen(int options) {
            // The listener call takes no arguments, so the options value does not reach it.
            Log.d(TAG, "fullscreen");
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalFragmentFullScreen();
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void setImmersiveMode(final boolean useImmersiveMode) {
            Log.d(TAG, "fullscreen");
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalFragmentSetImmersiveMode(useImmersiveMode);
                        }
                    }
                });
            }
        }

        /*
        * @usage GeneralAPI
         */
        @JavascriptInterface
        public boolean isImmersiveMode() {
           // Answers false when no listener is attached rather than asking the Activity.
           if (mOnWidgetPortalFragmentListener == null) {
               return false;
           }
           return mOnWidgetPortalFragmentListener.onWidgetPortalIsImmersiveMode();
        }

        /*
        * @usage ConfigurationInfo
        * Note: returns all lowercase
         */
        @JavascriptInterface
        public String getMacAddress() {
            // A listener value is lowercased, so "AA:BB" comes back as "aa:bb"; a null from the
            // listener stays null, and with no listener the page gets an empty string.
            Log.d(TAG, "GetMacAddress");
            if (mOnWidgetPortalFragmentListener != null) {
                String ret = mOnWidgetPortalFragmentListener.onWidgetPortalFragmentGetMacAddress();
                return (ret == null) ? null : ret.toLowerCase();
            }
            return "";
        }

        /*
        * @usage ConfigurationInfo
         */
        @JavascriptInterface
        public String getIpAddress() {
            Log.d(TAG, "GetIpAddress");
            // Taken straight from NetworkUtils on the bridge thread, without the listener.
            return NetworkUtils.getIpAddress();
        }

        /*
        * @usage ConfigurationInfo
         */
        @JavascriptInterface
        public String getDisplay() {
            Log.d(TAG, "GetDisplay");
            // getDisplay, getDevice, getModel and getManufacturer each return the matching
            // android.os.Build field and work with no listener attached.
            return Build.DISPLAY;
        }

        /*
        * @usage ConfigurationInfo
         */
        @JavascriptInterface
        public String getDevice() {
            Log.d(TAG, "GetDevice");
            return Build.DEVICE;
        }

        /*
        * @usage ConfigurationInfo
         */
        @JavascriptInterface
        public String getModel() {
            Log.d(TAG, "GetModel: " + Build.MODEL);
            return Build.MODEL;
        }

        /*
        * @usage ConfigurationInfo
         */
        @JavascriptInterface
        public String getManufacturer() {
            Log.d(TAG, "GetManufaturer");
            return Build.MANUFACTURER;
        }

        /*
        * @usage ConfigurationInfo
        * Note: this must also set the initial event for onOrientationChanged! and call onPortalLoaded event
         */
        @JavascriptInterface
        public String getBuildVersion() {
            // Besides returning the app version, this call posts the current orientation and, for
            // pages without the readiness callback, marks the page bootstrapped and notifies the
            // listener. Pages are therefore expected to call it early, and events before that call
            // are dropped.
            Log.d(TAG, "GetBuildVersion");
            postRotationEvent(getResources().getConfiguration().orientation);
            if (!mIsPortalLoadedCallbackAvailable) {
                // A portal that doesn't have the onPortalLoaded callback check is assumed to be a portal which starts playback directly by itself.
                mWidgetPortalBootstrapped = true;
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mOnWidgetPortalFragmentListener != null) {
                                mOnWidgetPortalFragmentListener.onWidgetPortalFragmentOnPortalLoaded();
                            }
                        }
                    });
                }
            }
            return BuildConfig.VERSION_NAME;
        }

        /*
        * @usage ConfigurationInfo
         */
        @JavascriptInterface
        public String getSerialNumber() {
            if (mOnWidgetPortalFragmentListener != null) {
                // The listener is asked for the serial twice, once for logging and once for the
                // returned value.
                Log.d(TAG, "GetSerialNumber: " + mOnWidgetPortalFragmentListener.onWidgetPortalFragmentGetSerial());
                return mOnWidgetPortalFragmentListener.onWidgetPortalFragmentGetSerial();
            } else {
                return "";
            }
        }

        /*
        * @usage ConfigurationInfo
         */
        @JavascriptInterface
        public String getFirmwareVersion() {
            Log.d(TAG, "GetFirmwareVersion: " + Build.VERSION.RELEASE);
            return Build.VERSION.RELEASE;
        }

        /*
        * @usage ConfigurationInfo
         */
        @JavascriptInterface
        public long getDownloadManagerVersion() {
            if (mOnWidgetPortalFragmentListener != null) {
                // -1 when no listener is attached, so the page can tell a missing value apart from
                // a real version number.
                return mOnWidgetPortalFragmentListener.onWidgetPortalGetDownloadManagerVersion();
            }
            return -1;
        }

        /*
        * @usage ConfigurationInfo
         */
        @JavascriptInterface
        public boolean isDownloadSupported() {
            // Reports support without asking the listener.
            return true;
        }

        @JavascriptInterface
        public int getInitialOrientation() {
            // Uses the same mapping as postRotationEvent (portrait 1, anything else 3) but returns
            // the number directly instead of sending an event.
            int orientation = getResources().getConfiguration().orientation;
            // 1=PORTRAIT, 3=LANDSCAPE
            int orientationWidgetPortal = (orientation == Configuration.ORIENTATION_PORTRAIT) ? 1 :  3;
            Log.d(TAG, "GetInitialOrientation: " + orientationWidgetPortal);
            return orientationWidgetPortal;
        }

        /*
        * @usage ConfigurationInfo
         */
        @JavascriptInterface
        public String getBuildDate() {
            Log.d(TAG, "GetBuildDate: " + BuildConfig.BUILD_TIME);
            // Returns the BUILD_TIME constant compiled into BuildConfig.
            return BuildConfig.BUILD_TIME;
        }
        /*
        * @usage AdvancedMediaControls
         */
        @JavascriptInterface
        public boolean setSubtitleLanguage(final String langCodeIso6391, final String langCodeIso6392) {
            // Returns true before the UI-thread Runnable runs, and even when no Activity is
            // present, so true only means the call was accepted.
            Log.d(TAG, "setSubtitleLanguage: " + langCodeIso6391 + ", " + langCodeIso6392);
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalFragmentSetSubtitleLanguage(langCodeIso6391, langCodeIso6392);
                        }
                    }
                });
            }
            return true;
        }

        /*
        * @usage AdvancedMediaControls
         */
        @JavascriptInterface
        public boolean setSubtitleLanguage(final String langCodeIso6391) {
            // The second language code is passed as an empty string, so the listener receives only
            // the first code.
            Log.d(TAG, "setSubtitleLanguage: " + langCodeIso6391);
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalFragmentSetSubtitleLanguage(langCodeIso6391, "");
                        }
                    }
                });
            }
            return true;
        }

        /*
        * @usage AdvancedMediaControls
         */
        @JavascriptInterface
        public boolean enableSubtitles() {
            // Subtitle state is switched on the UI thread; onCreateView and reloadPortal switch it
            // off, so the page must call this again after every load.
            Log.d(TAG, "enableSubtitles");
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalFragmentSubtitleEnable(true);
                        }
                    }
                });
            }
            return true;
        }

        /*
        * @usage AdvancedMediaControls
         */
        @JavascriptInterface
        public boolean disableSubtitles() {
            Log.d(TAG, "disableSubtitles");
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalFragmentSubtitleEnable(false);
                        }
                    }
                });
            }
            return true;
        }

        /*
        * @usage AdvancedMediaControls
         */
        @JavascriptInterface
        public void getAvailableSubtitles(final String callbackId,final String args) {
            // Either branch answers exactly once, unless the listener detaches after this check,
            // in which case the Runnable answers nothing. With no listener or Activity the page
            // gets status -1 and {}.
            if (mOnWidgetPortalFragmentListener != null && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnWidgetPortalFragmentListener != null) {
                            List<FoMediaPlayerSubtitle> subtitles = mOnWidgetPortalFragmentListener.onWidgetPortalFragmentGetSubtitles();
                            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                            // Serialised with the @Expose-only Gson, so the page sees only
                            // annotated subtitle fields.
                            responseAsync(callbackId, true, gson.toJson(subtitles));
                        }
                    }
                });
            } else {
                responseAsync(callbackId, false, "{}");
            }
        }

        /*
        * @usage AdvancedMediaControls
         */
        @JavascriptInterface
        public void getAvailableAudioTracks(final String callbackId,final String args) {
            // Same reply pattern as getAvailableSubtitles, serialising audio tracks with the
            // @Expose-only Gson.
            if (mOnWidgetPortalFragmentListener != null && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnWidgetPortalFragmentListener != null) {
                            List<FoMediaPlayerAudioTrack> audioTracks = mOnWidgetPortalFragmentListener.onWidgetPortalFragmentGetAudioTracks();
                            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                            responseAsync(callbackId, true, gson.toJson(audioTracks));
                        }
                    }
                });
            } else {
                responseAsync(callbackId, false, "{}");
            }
        }


        /*
        * @usage AdvancedMediaControls
         */
        @JavascriptInterface
        public void setExternalSubtitlePath(final String callbackId, final String args) {
            // Success is sent as soon as the work is queued, before the args are parsed, so the
            // page gets status 1 even when parsing later fails.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject argsJson = new JSONObject(args);

                            String path = "";
                            // A missing "path" key leaves the path as an empty string, which is
                            // still handed to the listener.
                            if (argsJson.has("path")) {
                                path = argsJson.getString("path");
                            }

                            if (mOnWidgetPortalFragmentListener != null) {
                                mOnWidgetPortalFragmentListener.onWidgetPortalFragmentSetExternalSubtitlePath(path);
                            }
                        } catch (JSONException exception) {
                            // A malformed args string is only logged; the listener is not called
                            // and the reply already sent stays a success.
                            Log.e(TAG, "JSONException with id: " + callbackId + " data: " + args, exception);
                        }
                    }
                });
            }
            responseAsync(callbackId, true, "{}");
        }

        /*
        * @usage AdvancedMediaControls
         */
        @JavascriptInterface
        public boolean setCloseCaption(final String option) {
            // Returns true at once; the option string reaches the listener later on the UI thread.
            Log.d(TAG, "setCloseCaption " + option);
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalFragmentSetClosedCaption(option);
                        }
                    }
                });
            }
            return true;
        }
        /*
        * @usage AdvancedMediaControls
         */
        @JavascriptInterface
        public boolean setAudioLanguage(final String language, final String langCodeIso6391) {
            // Both language arguments reach the listener unchanged on the UI thread; the return
            // value does not reflect the outcome.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalFragmentSetAudioLanguage(language, langCodeIso6391);
                        }
                    }
                });
            }
            return true;
        }
        /*
        * @usage AdvancedMediaControls
         */
        @JavascriptInterface
        public boolean isSubtitlesSupported(){
            // Both support checks return false when no listener is attached.
            if (mOnWidgetPortalFragmentListener != null) {
                return mOnWidgetPortalFragmentListener.onWidgetPortalFragmentSubtitlesSupported();
            }

            return false;
        }
        /*
        * @usage AdvancedMediaControls
         */
        @JavascriptInterface
        public boolean isAudioTracksSupported(){
            if (mOnWidgetPortalFragmentListener != null) {
                return mOnWidgetPortalFragmentListener.onWidgetPortalFragmentAudioTracksSupported();
            }

            return false;
        }
        /*
        * @usage ConfigurationInfo
         */
        @JavascriptInterface
        public String getWebloginPassword(){
            // Returns an empty string when no listener is attached.
            if (mOnWidgetPortalFragmentListener != null) {
                return mOnWidgetPortalFragmentListener.onWidgetPortalFragmentGetWebloginPassword();
            }
            return "";
        }
        /*
        * @usage ConfigurationInfo
         */
        @JavascriptInterface
        public String getOTTNetworkID() {
            if (mOnWidgetPortalFragmentListener != null) {
                // The listener is asked twice, once for the log and once for the returned value.
                Log.d(TAG, "getOttNetworkId: " + mOnWidgetPortalFragmentListener.onWidgetPortalFragmentGetOTTNetworkID());
                return mOnWidgetPortalFragmentListener.onWidgetPortalFragmentGetOTTNetworkID();
            } else {
                return "";
            }
        }

        /*
        * @usage MediaPlayerListener
         */
        @JavascriptInterface
        public String getTypeDetail() {
            // Empty string when no listener is attached.
            Log.d(TAG, "Get Type Detail");
            if (mOnWidgetPortalFragmentListener != null) {
                return mOnWidgetPortalFragmentListener.onWidgetPortalFragmentGetTypeDetail();
            }
            return "";
        }

        /*
        * @usage GeneralAPI
        */
        @JavascriptInterface
        public void onBackEvent(boolean supported) {
            // Only true finishes the Activity; false changes nothing. The listener is called here
            // on the bridge thread, not through runOnUiThread.
            Log.d(TAG, "onBackEvent: " + supported);
            if (supported) {
                if (mOnWidgetPortalFragmentListener != null) {
                    mOnWidgetPortalFragmentListener.onWidgetPortalFragmentFinishActivity();
                }
            }
        }

        @JavascriptInterface
        public void setWidgetPortalProperties(final String properties) {
            Log.d(TAG, "setWidgetPortalProperties");
            // A malformed string is logged and the previous properties are kept; valid JSON
            // replaces the whole object, which backPressed reads.
            Gson gson = new Gson();

            try {
                mWidgetPortalProperties = gson.fromJson(properties, WidgetPortalProperties.class);
            } catch (JsonSyntaxException e) {
                Log.e(TAG, "The properties was syntactically incorrect", e);
            }
        }

        @JavascriptInterface
        public void showMenu(final int options) {
            // The options value is only logged; the listener's showMenu takes no arguments.
            Log.d(TAG, "ShowMenu: " + options);
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalFragmentShowMenu();
                        }
                    }
                });
            }
        }

        /*
        * @usage GeneralAPI
         */
        @JavascriptInterface
        public void showDebugConsole() {
            // Opens the debug console through the listener on the UI thread; nothing is returned
            // to the page.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalFragmentShowDebugConsole();
                        }
                    }
                });
            }
        }

        /*
        * @usage GeneralAPI
         */
        @JavascriptInterface
        public void hideMenu(final int options) {
            // The options value is only logged, as in showMenu.
            Log.d(TAG, "HideMenu: " + options);
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalFragmentHideMenu();
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void showNavigationMenu() {
            // showNavigationMenu and hideNavigationMenu only forward to the listener on the UI
            // thread.
            Log.d(TAG, "showNavigationMenu");
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalFragmentShowNavigationMenu();
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void hideNavigationMenu() {
            Log.d(TAG, "hideNavigationMenu");
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalFragmentHideNavigationMenu();
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void sendMediaInfo(final String info) {
            // The info string is logged in full and handed to the listener unparsed.
            Log.d(TAG, "sendMediaInfo: " + info);

            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalFragmentSendMediaInfo(info);
                        }
                    }
                });
            }
        }

        /*
        * @usage DataStorage
         */
        @JavascriptInterface
        public void setValue(final String key, final String value) {
            // The store happens later on the UI thread, while getValue reads on the bridge thread,
            // so a getValue right after setValue may not see the new value yet.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalFragmentSetValue(key, value);
                        }
                    }
                });
            }
        }

        /*
        * @usage DataStorage
         */
        @JavascriptInterface
        public String getValue(final String key) {
            if (mOnWidgetPortalFragmentListener != null) {
                // Asks the listener with an empty default, and returns an empty string with no
                // listener attached.
                return mOnWidgetPortalFragmentListener.onWidgetPortalFragmentGetValue(key, "");
            }
            return "";
        }

        /*
        * @usage OrientationFeatures
         */
        @JavascriptInterface
        public void setOrientation(final String orientation, final boolean orientationEnabled) {
            // Called directly on the bridge thread, unlike most UI-related calls here.
            if (mOnWidgetPortalFragmentListener != null) {
                mOnWidgetPortalFragmentListener.onWidgetPortalFragmentSetOrientation(orientation, orientationEnabled);
            }
        }

        /*
        * @usage OrientationFeatures
         */
        @JavascriptInterface
        public void loadExternalUri(final String url,final String mediaTypeMime,final String mediaOptions) {
            // All three strings go to the listener unchanged, on the bridge thread.
            if (mOnWidgetPortalFragmentListener != null) {
                mOnWidgetPortalFragmentListener.onWidgetPortalFragmentLoadExternalUri(url, mediaTypeMime, mediaOptions);
            }
        }

        /*
         * @usage Device
         * Args format:
         * {}
         */
        @JavascriptInterface
        public void getConnectionState(final String callbackId,final String args) {
            // With no listener no reply is sent at all, so the page's callback never fires.
            if (mOnWidgetPortalFragmentListener != null) {
                boolean isOnline = mOnWidgetPortalFragmentListener.onWidgetPortalIsOnline();
                String connectionType = mOnWidgetPortalFragmentListener.onWidgetPortalGetConnectionType().name();
                String connectionState = "DOWN";
                if (isOnline) {
                    connectionState = "UP";
                }

                // The keys are unquoted, which is fine because the text is pasted into the
                // injected script as a JavaScript object literal, though it is not strict JSON.
                String result = "{state: \"" + connectionState + "\", type: \"" + connectionType + "\"}";
                responseAsync(callbackId, true, result);
            }
        }

        /*
        * @usage Downloads
        * Args format:
        * {}
         */
        @JavascriptInterface
        public void listDownloads(final String callbackId,final String args) {
            // Each download becomes a JSONObject through DownloadTransformer; an empty list
            // answers "[]". With no listener nothing is sent.
            if (mOnWidgetPortalFragmentListener != null) {
                List<Download> downloads = mOnWidgetPortalFragmentListener.onWidgetPortalListDownloads();

                DownloadTransformer transformer = new DownloadTransformer();
                JSONArray jsonDownloadsArray = new JSONArray();
                for (Download d: downloads) {
                    JSONObject jsonDownload = transformer.downloadToJsonObject(d);
                    jsonDownloadsArray.put(jsonDownload);
                }

                responseAsync(callbackId, true, jsonDownloadsArray.toString());
            }
        }

        /*
        * @usage Downloads
         */
        @JavascriptInterface
        public void startDownload(final String callbackId, final String arg) {
            // A string the transformer cannot turn into a Download answers failure with {};
            // otherwise the listener's returned Download is serialised with plain Gson, not the
            // transformer used by listDownloads, so field names may differ between the two
            // replies.
            if (mOnWidgetPortalFragmentListener != null) {
                Gson gson = new Gson();
                DownloadTransformer transformer = new DownloadTransformer();

                Download d = transformer.jsonStringToDownload(arg);
                String result = "{}";
                boolean isSuccess = false;

                if (d != null) {
                    d = mOnWidgetPortalFragmentListener.onWidgetPortalStartDownload(d);
                    result = gson.toJson(d);
                    isSuccess = true;
                }
                responseAsync(callbackId, isSuccess, result);
            }
        }

        /*
        * @usage Downloads
         */
        @JavascriptInterface
        public void pauseDownload(final String callbackId, final String arg) {
            if (mOnWidgetPortalFragmentListener != null) {
                Log.d(TAG, "pauseDownload id: " + callbackId + " data: " + arg);
            }
        }

        /*
        * @usage Downloads
         */
        @JavascriptInterface
        public void resumeDownload(final String callbackId, String arg) {
            if (mOnWidgetPortalFragmentListener != null) {
                Log.d(TAG, "resumeDownload id: " + callbackId + " data: " + arg);
            }
        }

        /*
        * @usage Downloads
         */
        @JavascriptInterface
        public void cancelDownload(final String callbackId, final String arg) {
            // A parsed download goes to the same delete call that deleteDownload uses; the reply
            // body is always {} and only the status differs.
            if (mOnWidgetPortalFragmentListener != null) {
                DownloadTransformer transformer = new DownloadTransformer();
                Download d = transformer.jsonStringToDownload(arg);
                String result = "{}";
                boolean isSuccess = false;

                if (d != null) {
                    mOnWidgetPortalFragmentListener.onWidgetPortalDeleteDownload(d);
                    isSuccess = true;
                }

                responseAsync(callbackId, isSuccess, result);
            }
        }

        /*
        * @usage Downloads
         */
        @JavascriptInterface
        public void deleteDownload(final String callbackId, String arg) {
            // Success needs only a parsed download; the listener's delete call returns nothing to
            // check.
            if (mOnWidgetPortalFragmentListener != null) {
                DownloadTransformer transformer = new DownloadTransformer();
                Download d = transformer.jsonStringToDownload(arg);
                String result = "{}";
                boolean isSuccess = false;

                if (d != null) {
                    mOnWidgetPortalFragmentListener.onWidgetPortalDeleteDownload(d);
                    isSuccess = true;
                }

                responseAsync(callbackId, isSuccess, result);
            }
        }

        /*
        * @usage Downloads
         */
        @JavascriptInterface
        public void updateDownload(final String callbackId,final String arg) {
            // On success the reply echoes the page's own argument string rather than
            // re-serialising the download.
            if (mOnWidgetPortalFragmentListener != null) {
                DownloadTransformer transformer = new DownloadTransformer();
                Download d = transformer.jsonStringToDownload(arg);

                String result;
                boolean isSuccess = false;

                if (d != null) {
                    mOnWidgetPortalFragmentListener.onWidgetPortalUpdateDownload(d);
                    result = arg;
                    isSuccess = true;
                } else {
                    result = "{}";
                }

                responseAsync(callbackId, isSuccess, result);
            }
        }

        /*
        * @usage Downloads
         */
        @JavascriptInterface
        public void loadOnlinePortal(final String callbackId,final String arg) {
            // The reply is sent only after the listener has run, on the UI thread; without a
            // listener or Activity no reply is sent.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalLoadOnlinePortal();
                            responseAsync(callbackId, true, "{}");
                        }
                    }
                });
            }
        }

        /*
        * @usage Downloads
         */
        @JavascriptInterface
        public void loadOfflinePortal(final String callbackId,final String arg) {
            // Same flow as loadOnlinePortal, calling the offline handler instead.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalLoadOfflinePortal();
                            responseAsync(callbackId, true, "{}");
                        }
                    }
                });
            }
        }

        /*
        * @usage CastSenderFeatures
         */
        @JavascriptInterface
        public void connectToCastingDevice(final String callbackId,final String args) {
            // playOnConnect defaults to true when absent; a missing deviceId answers failure
            // without calling the listener, and malformed JSON is logged and also answers failure.
            Log.d(TAG, "ConnectToCastingDevice: " + args);
            if (mOnWidgetPortalFragmentListener != null) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mOnWidgetPortalFragmentListener != null) {
                                try {
                                    JSONObject argsJson = new JSONObject(args);

                                    boolean playOnConnect = true;
                                    String deviceId;

                                    if (argsJson.has("playOnConnect")) {
                                        playOnConnect = argsJson.getBoolean("playOnConnect");
                                    }
                                    if (argsJson.has("deviceId")) {
                                        deviceId = argsJson.getString("deviceId");
                                        mOnWidgetPortalFragmentListener.onWidgetPortalFragmentConnectToCastingDevice(deviceId, playOnConnect);
                                        responseAsync(callbackId, true, "{}");
                                    } else {
                                        responseAsync(callbackId, false, "{}");
                                    }
                                } catch (JSONException exception) {
                                    Log.e(TAG, "JSONException with id: " + callbackId + " data: " + args, exception);
                                    responseAsync(callbackId, false, "{}");
                                }
                            }
                        }
                    });
                }
            }
        }

        /*
        * @usage CastSenderFeatures
         */
        @JavascriptInterface
        public void disconnectFromCastingDevice(final String callbackId,final String args) {
            // Answers success after the listener call on the UI thread; without a listener or
            // Activity there is no reply.
            Log.d(TAG, "Disconnect from casting device");
            if (mOnWidgetPortalFragmentListener != null) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mOnWidgetPortalFragmentListener != null) {
                                mOnWidgetPortalFragmentListener.onWidgetPortalFragmentDisconnectFromCastingDevice();
                                responseAsync(callbackId, true, "{}");
                            }
                        }
                    });
                }
            }
        }

        /*
        * @usage CastSenderFeatures
         */
        @JavascriptInterface
        public void getAvailableCastingDevices(final String callbackId,final String args) {
            // The device list is serialised with plain Gson, the same way onCastDeviceListChanged
            // sends it.
            if (mOnWidgetPortalFragmentListener != null) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mOnWidgetPortalFragmentListener != null) {
                                List<CastingDevice> castingDevices = mOnWidgetPortalFragmentListener.onWidgetPortalFragmentGetAvailableCastingDevices();

                                Gson gson = new Gson();
                                responseAsync(callbackId, true, gson.toJson(castingDevices));
                            }
                        }
                    });
                }
            }
        }

        /*
        * @usage CastSenderFeatures
         */
        @JavascriptInterface
        public void getCastingState(final String callbackId,final String args) {
            // Reads state, device and session from the listener and reuses the cast event JSON
            // builder, so this reply matches the onNativeCastSenderStateChanged payload.
            if (mOnWidgetPortalFragmentListener != null) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mOnWidgetPortalFragmentListener != null) {
                                CastingConnectionState connectionState = mOnWidgetPortalFragmentListener.onWidgetPortalFragmentGetCastingConnectionState();
                                CastingDevice castDevice = mOnWidgetPortalFragmentListener.onWidgetPortalFragmentGetCastingDevice();
                                CastingSession session = mOnWidgetPortalFragmentListener.onWidgetPortalFragmentGetCastingSession();
                                responseAsync(callbackId, true, getCastStateChangedJsonString(connectionState, castDevice, session));
                            }
                        }
                    });
                }
            }
        }

        /*
        * @usage CastSenderFeatures
         */
        @JavascriptInterface
        public long getCastingManagerVersion() {
            if (mOnWidgetPortalFragmentListener != null) {
                return mOnWidgetPortalFragmentListener.onWidgetPortalGetCastingManagerVersion();
            }
            return -1;
        }
        /*
        * @usage CastSenderFeatures
         */
        @JavascriptInterface
        public void setMetadata(final String callbackId,final String metadataJson) {
            // The reply is sent at once with success, whether or not a listener or Activity is
            // there to take the metadata.
            if (mOnWidgetPortalFragmentListener != null) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mOnWidgetPortalFragmentListener != null) {
                                mOnWidgetPortalFragmentListener.onWidgetPortalSetMetadata(metadataJson);
                            }
                        }
                    });
                }
            }
            responseAsync(callbackId, true, "{}");
        };
        /*
        * @usage NotificationsFeatures
         */
        @JavascriptInterface
        public void scheduleNotification(final String callbackId,final String json) {
            // success only means Gson did not throw; empty input gives a null notification, which
            // still answers success but is not scheduled.
            boolean success = false;
            Notification notification = null;

            Gson gson = new Gson();
            try {
                notification = gson.fromJson(json, Notification.class);
                success = true;
            } catch (JsonSyntaxException e) {
                Log.e(TAG, "The notification json was syntactically incorrect (2): " + json, e);
            } catch (JsonParseException e) {
                Log.e(TAG, "The notification json was syntactically incorrect (3): " + json, e);
            }

            if (mOnWidgetPortalFragmentListener != null && notification != null) {
                mOnWidgetPortalFragmentListener.onWidgetPortalFragmentScheduleNotification(notification);
            }
            responseAsync(callbackId, success, "{}");
        };
        /*
        * @usage NotificationsFeatures
        * Responds false when the json has no "id" parameter or cannot be parsed
         */
        @JavascriptInterface
        public void cancelNotification(final String callbackId,final String json) {
            boolean success = false;
            // With no listener the reply is failure, the same as a missing id or unparseable JSON.
            if (mOnWidgetPortalFragmentListener != null) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.has("id")) {
                        mOnWidgetPortalFragmentListener.onWidgetPortalFragmentCancelNotification(jsonObject.getString("id"));
                        success = true;
                    }
                } catch (JSONException e) {

                }
            }
            responseAsync(callbackId, success, "{}");
        };
        /*
        * @usage NotificationsFeatures
         */
        @JavascriptInterface
        public void listNotifications(final String callbackId,final String arg) {
            // With no listener the reply still reports success, with an empty array.
            if (mOnWidgetPortalFragmentListener != null) {
                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                responseAsync(callbackId, true, gson.toJson(mOnWidgetPortalFragmentListener.onWidgetPortalFragmentListNotification()));
            } else {
                responseAsync(callbackId, true, "[]");
            }
        };
        /*
        * @usage NotificationsFeatures
        * Responds false when the json has no "id" parameter or cannot be parsed
         */
        @JavascriptInterface
        public void hasNotification(final String callbackId,final String arg) {
            // The answer travels in the reply status (1 found, -1 otherwise) and the body is
            // always {}, so missing id, bad JSON and no listener all look like "not found".
            boolean hasNotification = false;
            if (mOnWidgetPortalFragmentListener != null) {
                try {
                    JSONObject jsonObject = new JSONObject(arg);
                    if (jsonObject.has("id")) {
                        hasNotification = mOnWidgetPortalFragmentListener.onWidgetPortalFragmentHasNotification(jsonObject.getString("id"));
                    }
                } catch (JSONException e) {

                }
            }
            responseAsync(callbackId, hasNotification, "{}");

        };
        /*
        * @usage NotificationsFeatures
         */
        @JavascriptInterface
        public boolean supportsNotifications(){
            // False when no listener is attached.
            if (mOnWidgetPortalFragmentListener != null) {
                return mOnWidgetPortalFragmentListener.onWidgetPortalFragmentSupportsNotifications();
            }
            return false;
        };
        /*
        * @usage DRMFeatures
         */
        @JavascriptInterface
        public void setDrmInfo(final String callbackId,final String data) {
            Log.d(TAG, "Set DRM info: " + data);
            Gson gson = new Gson();
            // The raw HashMap class gives Gson no value type, so values keep the types Gson picks
            // for untyped maps (a JSON number arrives as a Double) even though the map is declared
            // with String values.
            Map<String, String> drmInfo = gson.fromJson(data, new HashMap<String, String>().getClass());

            if (mOnWidgetPortalFragmentListener != null) {
                mOnWidgetPortalFragmentListener.onWidgetPortalSetDrmInfo(drmInfo);
            }
            // The reply reports success regardless of whether a listener received the data.
            responseAsync(callbackId, true, "{}");
        };

        @JavascriptInterface
        public void setNativeUILanguage(final String callbackId,final String langCode) {
            Log.d(TAG, "Set native UI language: " + langCode);
            if (mOnWidgetPortalFragmentListener != null) {
                mOnWidgetPortalFragmentListener.onWidgetPortalFragmentSetNativeUILanguage(langCode);
            }
            responseAsync(callbackId, true, "{}");
        };

        @JavascriptInterface
        public void setSystemProperties(final String properties) {
            // The properties string goes to the listener unparsed, on the bridge thread, with no
            // reply.
            if (mOnWidgetPortalFragmentListener != null) {
                mOnWidgetPortalFragmentListener.onWidgetPortalSetSystemProperties(properties);
            }
        };

        @JavascriptInterface
        public void sendPlayerToFront() {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalSetSendPlayerToFront();
                        }
                    }
                });
            }
        };

        @JavascriptInterface
        public void sendPlayerToBack() {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalSetSendPlayerToBack();
                        }
                    }
                });
            }
        };

        @JavascriptInterface
        public void setAdConsentStatus(final String properties) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalFragmentAdConsent(properties);
                        }
                    }
                });
            }
        };
    }
}
