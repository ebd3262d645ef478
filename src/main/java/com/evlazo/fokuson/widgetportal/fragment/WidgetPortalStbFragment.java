/*
 * Embeds a web portal in a WebView and connects it in both directions to the host activity, which
 * must implement OnWidgetPortalStbListener. Calls from page scripts reach the nested JavaScriptAPI
 * object, registered under the name "androidstb". Most of its methods forward to the listener,
 * either at once on the bridge thread or posted to the UI thread. Calls from native code to the
 * page (player state, key events, lifecycle, app list, notification counts, replies to requests)
 * are built as "javascript:" URLs and pass through loadUrl, which posts them onto the WebView. The
 * listener must be set in onAttach before onCreateView builds the WebView from the newInstance
 * arguments, and loadPortal needs that view to exist. Requests that carry an id are answered later
 * through responseAsync; an uninstall holds its id in mDeleteAppAsyncId until
 * deleteAppOnActivityResult answers it.
 */
package com.evlazo.fokuson.widgetportal.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.evlazo.android.fokusonlibrary.api.AppsController;
import com.evlazo.android.fokusonlibrary.api.TifController;
import com.evlazo.android.fokusonlibrary.model.AppItem;
import com.evlazo.android.fokusonlibrary.model.SystemNotification;
import com.evlazo.android.fokusonlibrary.model.TifChannel;
import com.evlazo.android.fokusonlibrary.model.WidgetPortalProperties;
import com.evlazo.android.fokusonlibrary.util.NetworkUtils;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerAudioTrack;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerSubtitle;
import com.evlazo.fokuson.widgetportal.model.AppLifecycle;
import com.evlazo.fokuson.widgetportal.service.OnWidgetPortalStbListener;
import com.evlazo.fokuson.widgetportal.view.FokusOnWebview;
import com.evlazo.fokusonlibrary.android.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WidgetPortalStbFragment extends Fragment {

    private final static String TAG = WidgetPortalStbFragment.class.getSimpleName();

    /**
     * Bundle keys written by newInstance and read back in onCreateView; both sides must use the
     * same constant for a value to survive.
     */
    private final static String INTENT_KEY_WIDGET_PORTALURL = "INTENT_KEY_WIDGET_PORTALURL";
    private final static String INTENT_KEY_WIDGET_SUSPEND_ON_PAUSE = "INTENT_KEY_WIDGET_SUSPEND_ON_PAUSE";
    private final static String INTENT_KEY_PORTAL_CALLBACK_AVAILABLE = "INTENT_KEY_PORTAL_CALLBACK_AVAILABLE";
    /**
     * Multipliers that convertWithScale applies to page coordinates: 1.0 for one specific device
     * model and 1.5 for every other model, so x = 100 becomes 100 or 150.
     */
    public static final float DENSITY_HDPI = 1.0f;
    public static final float DENSITY_XHDPI = 1.5f;

    /**
     * Created in onCreateView; the lifecycle callbacks and loadUrl check it for null because they
     * can run before the view exists.
     */
    private WebView mWidgetPortalWebView;
    private WidgetPortalWebViewClient mWebViewClient;
    private WidgetPortalChromeClient mChromeClient;
    /**
     * Set from the attached context in onAttachToContext and read by almost every bridge method
     * and native-to-page event.
     */
    private OnWidgetPortalStbListener mOnWidgetPortalStbListener;
    /**
     * Starts as defaults with two flags switched off in onCreateView; setWidgetPortalProperties
     * later replaces the whole object with what the page sends.
     */
    private WidgetPortalProperties mWidgetPortalProperties;
    /**
     * URL passed to newInstance. onPageFinished compares it with the WebView's original URL to
     * decide whether the portal page itself has finished loading.
     */
    private String mWidgetPortalUrl;
    /**
     * The initial true values are overwritten in onCreateView from the arguments, where getBoolean
     * yields false for a key that is absent.
     */
    private boolean mSuspendWebViewOnPause = true;
    private boolean mIsPortalLoadedCallbackAvailable = true;
    /**
     * Fetched in onCreateView and used by shouldInterceptRequest to serve app icons and banners.
     */
    private AppsController mAppsController;
    /**
     * Id of the uninstall request still waiting for its result. deleteApp sets it and
     * deleteAppOnActivityResult answers it and resets it to "". A second deleteApp before the
     * result arrives replaces the stored id.
     */
    private String mDeleteAppAsyncId;

    /**
     * Packs the portal URL and both flags into the argument Bundle. onCreateView reads that Bundle
     * unconditionally, so the fragment is meant to be created through this factory.
     */
    public static WidgetPortalStbFragment newInstance(String url,
                                                      boolean suspendWebViewOnPause,
                                                      boolean isPortalLoadedCallbackAvailable) {

        WidgetPortalStbFragment fragment = new WidgetPortalStbFragment();
        Bundle args = new Bundle();
        args.putString(INTENT_KEY_WIDGET_PORTALURL, url);
        args.putBoolean(INTENT_KEY_WIDGET_SUSPEND_ON_PAUSE, suspendWebViewOnPause);
        args.putBoolean(INTENT_KEY_PORTAL_CALLBACK_AVAILABLE, isPortalLoadedCallbackAvailable);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Public no-argument constructor, which the framework needs to re-create the fragment; state
     * comes back through the argument Bundle, not through constructor parameters.
     */
    public WidgetPortalStbFragment() {
    }

    /**
     * On API 23 and later this is the attach path that captures the listener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    /**
     * onAttach(Context) is not called on pre API 23 versions of Android and onAttach(Activity) is deprecated
     * Use onAttachToContext instead
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On API 23 and later onAttach(Context) already ran the cast, so the check keeps it to one
        // cast per attach and leaves this path for older releases only.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    /**
     * Context has to implement OnWidgetPortalStbListener to be able to make the cast
     */
    private void onAttachToContext(Context context) {
        try {
            mOnWidgetPortalStbListener = (OnWidgetPortalStbListener)context;
        } catch (ClassCastException e) {
            throw new IllegalArgumentException(context.toString()
                    + " does not implement the OnWidgetPortalFragmentListener interface");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWidgetPortalWebView != null) {
            // Resumes the WebView only when onPause suspended it, so the two stay symmetric. Focus
            // is requested either way so key events keep reaching the page after the fragment
            // returns.
            if (mSuspendWebViewOnPause) {
                mWidgetPortalWebView.resumeTimers();
                mWidgetPortalWebView.onResume();
            }
            mWidgetPortalWebView.requestFocus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWidgetPortalWebView != null &&
            mSuspendWebViewOnPause) {
            // pauseTimers stops JavaScript timers, layout and parsing for every WebView in the
            // process, not just this one; onPause then pauses this view itself.
            mWidgetPortalWebView.pauseTimers();
            mWidgetPortalWebView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWidgetPortalWebView != null) {
            // Loading a blank page first stops the portal's scripts and media before the WebView
            // is torn down.
            mWidgetPortalWebView.loadUrl("about:blank");
            mWidgetPortalWebView.destroy();
        }

        Log.d(TAG, "onDestroy");
    }

    /**
     * Builds the WebView and its settings once per view creation. It reads the newInstance
     * arguments, installs the two clients and the "androidstb" bridge, and enables remote
     * debugging only if the listener asks for it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_widget_portal_stb, container, false);

        /* Get properties and settings */
        Bundle extras = this.getArguments();
        // Shared controller instance that shouldInterceptRequest uses to answer icon and banner
        // requests.
        mAppsController = AppsController.getInstance(getActivity());

        /* Overrule default properties */
        mWidgetPortalProperties = new WidgetPortalProperties();
        // Applied before any page runs, so they hold until the page sends its own properties
        // through the bridge.
        mWidgetPortalProperties.setNativeBackEventSupport(false);
        mWidgetPortalProperties.setTypeDetailHlsPlayer(false);

        /* Initializing the web view */
        mWidgetPortalWebView = (FokusOnWebview) rootView.findViewById(R.id.widgetPortalWebView);
        mWidgetPortalWebView.requestFocus();


        // The Bundle is read without a null check, which relies on the fragment coming from
        // newInstance.
        mWidgetPortalUrl = extras.getString(INTENT_KEY_WIDGET_PORTALURL);
        mSuspendWebViewOnPause = extras.getBoolean(INTENT_KEY_WIDGET_SUSPEND_ON_PAUSE);
        mIsPortalLoadedCallbackAvailable = extras.getBoolean(INTENT_KEY_PORTAL_CALLBACK_AVAILABLE);

        // Both clients are inner classes, so they reach the listener, the portal URL and the apps
        // controller through this fragment.
        mWebViewClient = new WidgetPortalWebViewClient();
        mChromeClient = new WidgetPortalChromeClient();

        mWidgetPortalWebView.setWebViewClient(mWebViewClient);
        mWidgetPortalWebView.setWebChromeClient(mChromeClient);

        // JavaScript must be on for the page to call the "androidstb" bridge at all.
        mWidgetPortalWebView.getSettings().setJavaScriptEnabled(true);
        mWidgetPortalWebView.getSettings().setSupportZoom(false);
        mWidgetPortalWebView.getSettings().setLoadsImagesAutomatically(true);
        // With no HTTP cache and no application cache, each load of the portal fetches its
        // resources from the network again.
        mWidgetPortalWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWidgetPortalWebView.getSettings().setAppCacheEnabled(false);
        mWidgetPortalWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        mWidgetPortalWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        mWidgetPortalWebView.getSettings().setAllowContentAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP sub-resources; the setting
            // exists only from Lollipop on.
            mWidgetPortalWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Exposes JavaScriptAPI to page scripts as the global "androidstb". Only its methods
        // marked @JavascriptInterface are callable from the page.
        mWidgetPortalWebView.addJavascriptInterface(new JavaScriptAPI(), "androidstb");

        // Honours the page's viewport meta tag instead of the default narrow layout width.
        mWidgetPortalWebView.getSettings().setUseWideViewPort(true);
        // A fully transparent background lets whatever is drawn behind the web view show through
        // areas the page leaves empty.
        mWidgetPortalWebView.setBackgroundColor(0x00000000);

        /* Remote debugging is only active if it has been set to active by the listener */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
            mOnWidgetPortalStbListener != null &&
            mOnWidgetPortalStbListener.onWpIsDebug()) {

            // The flag is static, so it enables remote debugging for every WebView in the app
            // process, not just this one.
            WebView.setWebContentsDebuggingEnabled(true);
        }

        mWidgetPortalWebView.requestFocus();

        return rootView;
    }


    /**
     * Bridge object that page scripts call as "androidstb". Calls arrive on a WebView background
     * thread, not the UI thread. Commands that change playback or UI are posted with runOnUiThread
     * and return a fixed value (0 or true) at once, so that value says nothing about the outcome.
     * Queries call the listener synchronously and return its answer, with a fallback when no
     * listener is attached. Methods that take an id reply later through responseAsync.
     */
    final class JavaScriptAPI {

       /**
        * Only used when the host supports the portal-loaded callback; otherwise getModel fires the
        * same listener call.
        */
       @JavascriptInterface
        public void onPortalLoaded() {
            if (mOnWidgetPortalStbListener != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnWidgetPortalStbListener != null) {
                            mOnWidgetPortalStbListener.onWpOnPortalLoaded();
                        }
                    }
                });
            }
        }


        /**
         * The 0 is returned before the posted stop runs on the UI thread.
         */
        @JavascriptInterface
        public int stop() {
            Log.d(TAG, "Stop");

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnWidgetPortalStbListener != null) {
                        mOnWidgetPortalStbListener.onWpStop();
                    }
                }
            });

            return 0;
        }

        @JavascriptInterface
        public int pause() {
            Log.d(TAG, "Pause");

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnWidgetPortalStbListener != null) {
                        mOnWidgetPortalStbListener.onWpPause();
                    }
                }
            });

            return 0;
        }

        /**
         * The WebView bridge picks an overload by method name and argument count, so play(url) and
         * play(url, options) from the page reach different listener methods.
         */
        @JavascriptInterface
        public int play(final String url) {
            Log.d(TAG, "play url: " + url);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnWidgetPortalStbListener != null) {
                        mOnWidgetPortalStbListener.onWpPlay(url);
                    }
                }
            });
            return 0;
        }

        @JavascriptInterface
        public int play(final String url, final String options) {
            Log.d(TAG, "play url: " + url + " options: " + options);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnWidgetPortalStbListener != null) {
                        mOnWidgetPortalStbListener.onWpPlay(url, options);
                    }
                }
            });

            return 0;
        }

        /**
         * Always returns true immediately; the resume itself happens later on the UI thread.
         */
        @JavascriptInterface
        public boolean resume(final long position) {
            Log.d(TAG, "resume: " + position);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnWidgetPortalStbListener != null) {
                        mOnWidgetPortalStbListener.onWpResume(position);
                    }
                }
            });

            return true;
        }

        /**
         * Gson parses the JSON object into a map keyed by its member names. The listener is called
         * directly on the bridge thread, not posted.
         */
        @JavascriptInterface
        public void setDrmInfo(final String drmInfo) {
            Gson gson = new Gson();
            Map<String,String> drmInfoMap = gson.fromJson(drmInfo,
                                               new HashMap<String, String>().getClass());

            if(mOnWidgetPortalStbListener != null) {
                mOnWidgetPortalStbListener.onWidgetPortalSetDrmInfo(drmInfoMap);
            }
        }

        /**
         * Page coordinates are scaled before posting. For example, (10, 20, 640, 360) becomes (15,
         * 30, 960, 540) on most models and stays unchanged on the one model with factor 1.0.
         */
        @JavascriptInterface
        public void setVideoPosition(int x, int y, int width, int height) {
            Log.d(TAG, "SetVideo: " + y + ", " + x + ", " + width + ", " + height + ", "
                + getActivity().getResources().getDisplayMetrics().density);

            final int nx = convertWithScale(x);
            final int ny = convertWithScale(y);
            final int nwidth = convertWithScale(width);
            final int nheight = convertWithScale(height);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnWidgetPortalStbListener != null) {
                        mOnWidgetPortalStbListener.onWpSetVideo(nx, ny, nwidth, nheight);
                    }
                }
            });
        }

        @JavascriptInterface
        public void setVideoFullScreen() {
            Log.d(TAG, "fullscreen");

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnWidgetPortalStbListener != null) {
                        mOnWidgetPortalStbListener.onWpVideoFullScreen();
                    }
                }
            });
        }

        /**
         * Lower-cases the listener's answer, so upper-case hex letters reach the page in lower
         * case. A null answer is passed through as null, while a missing listener yields "".
         */
        @JavascriptInterface
        public String getMacAddress() {
            if (mOnWidgetPortalStbListener != null) {
                String macAddress =  mOnWidgetPortalStbListener.onWpGetMacAddress();
                Log.d(TAG, "GetMacAddress: " + macAddress);

                if (macAddress != null) {
                    return macAddress.toLowerCase();
                }

                return macAddress;
            }

            return "";
        }

        @JavascriptInterface
        public String getIpAddress() {
            String ipAddress = NetworkUtils.getIpAddress();
            Log.d(TAG, "GetIpAddress: " + ipAddress);

            return ipAddress;
        }

        @JavascriptInterface
        public String getDisplay() {
            Log.d(TAG, "GetDisplay: " + Build.DISPLAY);
            return Build.DISPLAY;
        }

        @JavascriptInterface
        public String getDevice() {
            Log.d(TAG, "GetDevice: " + Build.DEVICE);
            return Build.DEVICE;
        }

        /**
         * The listener's model wins over Build.MODEL, which is only the fallback without a
         * listener.
         */
        @JavascriptInterface
        public String getModel() {
            if (mOnWidgetPortalStbListener != null) {

                /*
                   Portal Loaded related functionality.

                   The logic below is here for backwards compatibility
                   If the layer supports the OnWidgetPortalLoaded callback,
                   then it will inform the layer that the portal is loaded.
                   If the layer doesn't support the callback, then the
                   the mIsPortalLoadCallbackAvailable value will be set to false
                 */
                if (!mIsPortalLoadedCallbackAvailable) {
                    // In that case the callback fires on every getModel call, directly on the
                    // bridge thread rather than posted to the UI thread.
                    mOnWidgetPortalStbListener.onWpOnPortalLoaded();
                }

                /* Normal flow continues */
                Log.d(TAG, "GetModel: " + mOnWidgetPortalStbListener.onWpGetModel());
                return mOnWidgetPortalStbListener.onWpGetModel();
            }
            return Build.MODEL;
        }

        @JavascriptInterface
        public String getManufacturer() {
            Log.d(TAG, "GetManufaturer: " + Build.MANUFACTURER);
            return Build.MANUFACTURER;
        }

        /**
         * Caps the listener's version name at 32 characters: a 40-character name comes back as its
         * first 32. A null name is returned as null.
         */
        @JavascriptInterface
        public String getBuildVersion() {
            if (mOnWidgetPortalStbListener != null) {
                String version = mOnWidgetPortalStbListener.onWpGetVersionName();

                if (version != null && version.length() > 32) {
                    /* Length of string must not exeed 32 chars */
                    version = version.substring(0, 32);
                }

                return version;
            }

            return "";
        }

        /**
         * Returns the bootloader version string that the platform reports in Build.BOOTLOADER.
         */
        @JavascriptInterface
        public String getBootImage() {
            return Build.BOOTLOADER;
        }

        @JavascriptInterface
        public String getSerialNumber() {
            String serialNumber = mOnWidgetPortalStbListener.onWpGetSerial();
            Log.d(TAG, "GetSerialNumber: " + serialNumber);

            if (mOnWidgetPortalStbListener != null) {
                return serialNumber;
            }

            return "";
        }

        /**
         * Prefixes the platform release, so release "9" is returned as "Android 9".
         */
        @JavascriptInterface
        public String getFirmwareVersion() {
            Log.d(TAG, "GetFirmwareVersion: " + Build.VERSION.RELEASE);
            return "Android " + Build.VERSION.RELEASE;
        }


        /**
         * Replaces the whole properties object with what the page sends. On a JSON syntax error
         * the previous object is kept and the error is only logged.
         */
        @JavascriptInterface
        public void setWidgetPortalProperties(final String propertiesAsJson) {
            Log.d(TAG, "setWidgetPortalProperties");

            Gson gson = new Gson();

            try {
                mWidgetPortalProperties = gson.fromJson(propertiesAsJson,
                    WidgetPortalProperties.class);
            } catch (JsonSyntaxException e) {
                Log.d(TAG, "The properties was syntactically incorrect", e);
            }
        }

        /**
         * Passes through whatever build-time string the listener returns; "" without a listener.
         */
        @JavascriptInterface
        public String getBuildDate() {
            if (mOnWidgetPortalStbListener != null) {
                return mOnWidgetPortalStbListener.onWpGetBuildTime();
            }
            return "";
        }

        /**
         * Duration and position are read synchronously from the listener; both fall back to 0
         * without one.
         */
        @JavascriptInterface
        public long getDuration() {
            if (mOnWidgetPortalStbListener != null) {
                Log.d(TAG, "onWidgetPortalFragmentGetDuration: " +
                        mOnWidgetPortalStbListener.onWpGetDuration());
                return mOnWidgetPortalStbListener.onWpGetDuration();
            }

            return 0;
        }

        @JavascriptInterface
        public long getPosition() {
            if (mOnWidgetPortalStbListener != null) {
                Log.d(TAG, "Get position: " + mOnWidgetPortalStbListener.onWpGetPosition());
                return mOnWidgetPortalStbListener.onWpGetPosition();
            }

            return 0;
        }

        @JavascriptInterface
        public void gotoPosition(int position) {
            Log.d(TAG, "gotoPosition: " + position);
        }

        /**
         * Unlike play or pause, trick-play runs synchronously on the bridge thread so the
         * listener's boolean can be returned to the page; false without a listener.
         */
        @JavascriptInterface
        public boolean fastForward(final int speed) {
            Log.d(TAG, "FastForward: " + speed);

            if (mOnWidgetPortalStbListener != null) {
                return mOnWidgetPortalStbListener.onWpFastForward(speed);
            }

            return false;
        }

        @JavascriptInterface
        public boolean rewind(final int speed) {
            Log.d(TAG, "Rewind: " + speed);

            if (mOnWidgetPortalStbListener != null) {
                return mOnWidgetPortalStbListener.onWpRewind(speed);
            }

            return false;
        }

        /* Debug logging helper. Not exposed as a JavaScript interface */
        public void log(String lwMessage, int level) {
            Log.d(TAG, "(JavaScript Console) " + lwMessage);
        }

        /**
         * Returns the listener's type detail, or "" without one.
         */
        @JavascriptInterface
        public String getTypeDetail() {

            if (mOnWidgetPortalStbListener != null) {
                Log.d(TAG, "Get Type Detail: " +
                        mOnWidgetPortalStbListener.onWpGetTypeDetail());
                return mOnWidgetPortalStbListener.onWpGetTypeDetail();
            }

            return "";
        }

        /**
         * The store is posted to the UI thread; key and value are passed through unchanged.
         */
        @JavascriptInterface
        public void setValue(final String key, final String value) {

            Log.d(TAG, "Storing key:" + key + " value:" + value);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnWidgetPortalStbListener != null) {
                        mOnWidgetPortalStbListener.onWpSetValue(key, value);
                    }
                }
            });
        }

        @JavascriptInterface
        public String getValue(String key) {
            // "" is both the default handed to the listener and the result without a listener, so
            // the page cannot tell a missing key from an empty value.
            String value = "";
            if (mOnWidgetPortalStbListener != null) {
                value = mOnWidgetPortalStbListener.onWpGetValue(key, "");
            }

            Log.d(TAG, "Get value. Key: " + key + ", value: " + value);
            return value;
        }

        /**
         * Answered synchronously; false when no listener is attached.
         */
        @JavascriptInterface
        public boolean supportsTimeshift() {

            if (mOnWidgetPortalStbListener != null) {
                Log.d(TAG, "supportsTimeshift: " +
                        mOnWidgetPortalStbListener.onWpIsTimeshiftSupported());
                return mOnWidgetPortalStbListener.onWpIsTimeshiftSupported();
            }

            return false;
        }

        /**
         * Returns the listener's network id, or "" without a listener.
         */
        @JavascriptInterface
        public String getOTTNetworkID() {
            if (mOnWidgetPortalStbListener != null) {
                Log.d(TAG, "onWidgetPortalFragmentGetOTTNetworkID");
                return mOnWidgetPortalStbListener.onWpGetOTTNetworkID();
            }

            return "";
        }

        /**
         * Returns true as soon as the request is posted, whether or not the listener opens
         * anything.
         */
        @JavascriptInterface
        public boolean openDebugSettings() {
            Log.d(TAG, "openDebugSettings");

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnWidgetPortalStbListener != null) {
                        mOnWidgetPortalStbListener.onWpOpenDebugSettings();
                    }
                }
            });

            return true;
        }

        @JavascriptInterface
        public void showDebugConsole() {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnWidgetPortalStbListener != null) {
                         mOnWidgetPortalStbListener.onWpShowDebugConsole();
                    }
                }
            });
        }

        /**
         * The caption id is forwarded as given; the return value is always true.
         */
        @JavascriptInterface
        public boolean setCloseCaption(final String id) {
            Log.d(TAG, "setCloseCaption " + id);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnWidgetPortalStbListener != null) {
                        mOnWidgetPortalStbListener.onWpSetClosedCaption(id);
                    }
                }
            });

            return true;
        }

        /**
         * Two-language form; the one-argument overload below forwards an empty second language.
         */
        @JavascriptInterface
        public boolean setSubtitleLanguage(final String lang1, final String lang2) {
            Log.d(TAG, "setSubtitleLanguage: " + lang1 + ", " + lang2);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnWidgetPortalStbListener != null) {
                        mOnWidgetPortalStbListener.onWpSetSubtitleLanguage(lang1, lang2);
                    }
                }
            });

            return true;
        }

        @JavascriptInterface
        public boolean setSubtitleLanguage(final String lang1) {
            Log.d(TAG, "setSubtitleLanguage: " + lang1);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnWidgetPortalStbListener != null) {
                        mOnWidgetPortalStbListener.onWpSetSubtitleLanguage(lang1, "");
                    }
                }
            });

            return true;
        }

        /**
         * Capability queries are answered synchronously and report false without a listener.
         */
        @JavascriptInterface
        public boolean isCloseCaptionsSupported() {
            if (mOnWidgetPortalStbListener != null) {
                return mOnWidgetPortalStbListener.onWpIsCloseCaptionSupported();
            }

            return false;
        }

        @JavascriptInterface
        public boolean isSubtitlesSupported() {
            if (mOnWidgetPortalStbListener != null) {
                return mOnWidgetPortalStbListener.onWpIsSubtitlesSupported();
            }

            return false;
        }

        /**
         * Both languages are forwarded unchanged to the listener on the UI thread.
         */
        @JavascriptInterface
        public boolean setAudioLanguage(final String lang1, final String lang2) {
            Log.d(TAG, "setAudioLanguage: " + lang1 + ", " + lang2);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnWidgetPortalStbListener != null) {
                        mOnWidgetPortalStbListener.onWpSetAudioLanguage(lang1, lang2);
                    }
                }
            });

            return true;
        }

        /**
         * enableSubtitles and disableSubtitles share one listener method, passing true and false
         * respectively.
         */
        @JavascriptInterface
        public boolean enableSubtitles() {
            Log.d(TAG, "enableSubtitles");

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnWidgetPortalStbListener != null) {
                        mOnWidgetPortalStbListener.onWpSubtitleEnabled(true);
                    }
                }
            });

            return true;
        }

        /**
         * Teletext on and off use separate listener methods; both return true at once.
         */
        @JavascriptInterface
        public boolean enableTeletext() {
            Log.d(TAG, "enableTeletext");

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnWidgetPortalStbListener != null) {
                        mOnWidgetPortalStbListener.onWpEnableTeletext();
                    }
                }
            });

            return true;
        }

        @JavascriptInterface
        public boolean disableTeletext() {
            Log.d(TAG, "disableTeletext");

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnWidgetPortalStbListener != null) {
                        mOnWidgetPortalStbListener.onWpDisableTeletext();
                    }
                }
            });

            return true;
        }

        @JavascriptInterface
        public boolean isTeletextInStream() {
            Log.d(TAG, "isTeletextInStream");
            return mOnWidgetPortalStbListener.isTeletextInStream();
        }

        @JavascriptInterface
        public boolean disableSubtitles() {
            Log.d(TAG, "disableSubtitles");

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnWidgetPortalStbListener != null) {
                        mOnWidgetPortalStbListener.onWpSubtitleEnabled(false);
                    }
                }
            });

            return true;
        }

        /**
         * The integer format code is forwarded unchanged to the listener's TV format setter.
         */
        @JavascriptInterface
        public void setAspectFormat(final int value) {
            Log.d(TAG, "setAspectFormat: " + value);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnWidgetPortalStbListener != null) {
                        mOnWidgetPortalStbListener.onWpSetTvFormat(value);
                    }
                }
            });
        }

        /**
         * Posted to the UI thread; nothing is returned to the page.
         */
        @JavascriptInterface
        public void exitApp() {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnWidgetPortalStbListener != null) {
                        mOnWidgetPortalStbListener.onWpOnExitApp();
                    }
                }
            });
        }

        /**
         * Called directly on the bridge thread, not posted; the listener decides how to open the
         * URI.
         */
        @JavascriptInterface
        public void loadExternalUri(final String uri, final String extra, final String title) {
            if (mOnWidgetPortalStbListener != null) {
                mOnWidgetPortalStbListener.onWpLoadExternalUri(uri, extra, title);
            }
        }

        /**
         * Reuses the external-URI path with an empty extra and title.
         */
        @JavascriptInterface
        public void loadBrowserUrl(final String url) {
            if (mOnWidgetPortalStbListener != null) {
                mOnWidgetPortalStbListener.onWpLoadExternalUri(url, "", "");
            }
        }

        /**
         * Falls back to the device model when no listener is attached.
         */
        @JavascriptInterface
        public String getName() {
            if (mOnWidgetPortalStbListener != null) {
                return mOnWidgetPortalStbListener.onWpGetName();
            }else {
                return Build.MODEL;
            }
        }

        /**
         * Reads "appId" from the JSON in data (absent gives ""). When the listener cannot start
         * the uninstall, the page gets a "not found" reply at once. Otherwise the reply waits for
         * deleteAppOnActivityResult. Without a listener no reply is sent.
         */
        @JavascriptInterface
        public void deleteApp(String id, String data) {

            String appId = "";

            try {
                /* Unpacking json data */
                JSONObject object = new JSONObject(data);

                if (object.has("appId")) {
                    appId = object.getString("appId");
                }

                if (mOnWidgetPortalStbListener != null) {
                    boolean status = mOnWidgetPortalStbListener.onWpDeleteApp(appId);
                    if (!status) {
                        responseAsync(id, false, "{\"success\": false, \"reason\":\"uninstall_app_not_found\"}");
                    } else {
                        // Kept so deleteAppOnActivityResult can address its reply to this request.
                        mDeleteAppAsyncId = id;
                    }
                }
            } catch (JSONException l_ex) {
                Log.e(TAG, "JSONException", l_ex);
                // Malformed JSON gets an immediate failure reply with the parse reason.
                responseAsync(id, false, "{\"success\": false, \"reason\":\"uninstall_could_not_parse_command\"}");
            }
        }

        /**
         * Same "appId" unpacking as deleteApp, but the listener's boolean is answered at once with
         * success true or false.
         */
        @JavascriptInterface
        public void launchApp(String id, String data) {

            String appId = "";

            try {
                /* Unpacking json data */
                JSONObject object = new JSONObject(data);

                if (object.has("appId")) {
                    appId = object.getString("appId");
                }

                if (mOnWidgetPortalStbListener != null) {
                    boolean status = mOnWidgetPortalStbListener.onWpLaunchApp(appId);
                    if (status) {
                        responseAsync(id, true, "{\"success\": true}");
                    } else {
                        responseAsync(id, false, "{\"success\": false}");
                    }
                }
            } catch (JSONException l_ex) {
                Log.e(TAG, "JSONException with id: " + id + " data: " + data, l_ex);
                responseAsync(id, false, "{\"success\": false}");
            }
        }

        /**
         * The reply is sent from the listener's callback, whenever and on whatever thread it
         * delivers. That works because responseAsync posts to the WebView.
         */
        @JavascriptInterface
        public void getAppList(final String id, final String json) {

            if (mOnWidgetPortalStbListener != null) {

                mOnWidgetPortalStbListener.onWpGetAppList(new AppsController.OnAppControllerAppListCallback() {
                    @Override
                    public void onAppListLoaded(List<AppItem> appItems) {
                        // Only fields marked @Expose on AppItem reach the page.
                        Gson gson = new GsonBuilder()
                                .excludeFieldsWithoutExposeAnnotation()
                                .create();
                        String apps = gson.toJson(appItems);

                        responseAsync(id, true, apps);
                    }
                });
            } else {
                Log.e(TAG, "Apps not loaded");
                responseAsync(id, false, "{}");
            }
        }

        /**
         * -1 signals that no listener is attached.
         */
        @JavascriptInterface
        public int appSupportVersion() {
            if (mOnWidgetPortalStbListener != null) {
                return mOnWidgetPortalStbListener.onWpAppSupportVersion();
            }

            return -1;
        }

        @JavascriptInterface
        /**
         * @param isJson If set to true the response data is returned as
         *               json list of {@link FoMediaPlayerSubtitle}.
         *               If set to false string list of names is returned
         */
        public String getSubtitles(boolean isJson) {

            // With no listener the page gets an empty JSON array in either format.
            if (mOnWidgetPortalStbListener != null) {
                List<FoMediaPlayerSubtitle> subtitles = mOnWidgetPortalStbListener.onWpGetSubtitles();
                if (isJson) {
                    Gson gson = new GsonBuilder()
                            .excludeFieldsWithoutExposeAnnotation()
                            .create();

                    return gson.toJson(subtitles);
                }else {
                    /* Legacy [String] format. Only subtitle names are returned in nested json array */
                    JSONArray subtitleNames = new JSONArray();
                    // For example, tracks named "English" and "Dutch" produce the string
                    // ["English","Dutch"].
                    for (FoMediaPlayerSubtitle subtitle : subtitles) {
                        subtitleNames.put(subtitle.getName());
                    }
                    return subtitleNames.toString();
                }
            }

            return "[]";
        }

        @JavascriptInterface
        /**
         * @param isJson If set to true the response data is returned as
         *               json list of {@link FoMediaPlayerAudioTrack}.
         *               If set to false legacy string list of names is returned
         */
        public String getAudioTracks(boolean isJson) {
            if (mOnWidgetPortalStbListener != null) {
                List<FoMediaPlayerAudioTrack> audiotracks = mOnWidgetPortalStbListener.onWpGetAudioTracks();

                // Same two formats as getSubtitles: Gson with only @Expose fields, or a plain
                // array of track names.
                if (isJson) {
                    Gson gson = new GsonBuilder()
                            .excludeFieldsWithoutExposeAnnotation()
                            .create();
                    return gson.toJson(audiotracks);
                } else {
                    /* Legacy [String] format. Only track names are returned in nested json array */
                    JSONArray trackNames = new JSONArray();
                    for (FoMediaPlayerAudioTrack track : audiotracks) {
                        trackNames.put(track.getName());
                    }
                    return trackNames.toString();
                }
            }

            return "[]";
        }

        /**
         * Opens the platform's main settings screen, launched through the fragment so any result
         * comes back to it.
         */
        @JavascriptInterface
        public void openNativeSettings() {
            Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
            startActivityForResult(intent, 10001);
        }

        /**
         * The TifController is created per call and the list is sent back from its callback.
         * Without a listener the reply is failure with "{}".
         */
        @JavascriptInterface
        public void getTifChannelList(final String id, String json) {
            if (mOnWidgetPortalStbListener != null) {

                // The TV inputs' channels from TifController
                new TifController(getActivity()).getTifChannels(new TifController.OnTifControllerChannelListCallback() {
                    @Override
                    public void onTifChannelListLoaded(List<TifChannel> channels) {
                        // A plain Gson instance serialises every field of TifChannel, unlike the
                        // app list, which keeps only @Expose fields.
                        Gson gson = new Gson();
                        String appsJson = gson.toJson(channels);
                        Log.d(TAG, "JSON: " + appsJson);
                        responseAsync(id, true, appsJson);
                    }
                });
            } else {
                Log.e(TAG, "Apps not loaded");
                responseAsync(id, false, "{}");
            }
        }

        /**
         * Returns the listener's UI-visibility flag, or false without one.
         */
        @JavascriptInterface
        public boolean isUiVisible() {
            if (mOnWidgetPortalStbListener != null) {
                return mOnWidgetPortalStbListener.onWpIsUiVisible();
            }

            return false;
        }

        /**
         * Replies with an object such as {"appLifecycle": "<state name>"} built from the
         * listener's enum. Any failure, or a missing listener, answers with the UNDEFINED state
         * and ready set to false.
         */
        @JavascriptInterface
        public void getCurrentAppLifecycle(String id, String data) {
            if (mOnWidgetPortalStbListener != null) {
                try {
                    JSONObject object = new JSONObject();
                    String lifecycleStateString = mOnWidgetPortalStbListener.onWpGetAppLifecycle().toString();
                    object.put("appLifecycle", lifecycleStateString);
                    responseAsync(id, true, object.toString());
                }catch (JSONException ex) {
                    responseAsync(id, false, "{\"appLifecycle\": \"" + AppLifecycle.UNDEFINED.toString() + "\"}");
                }
            } else {
                responseAsync(id, false, "{\"appLifecycle\": \"" + AppLifecycle.UNDEFINED.toString() + "\"}");
            }
        }

        /**
         * Volume is read and written synchronously through the listener; reading gives 0 without
         * one.
         */
        @JavascriptInterface
        public int getAudioVolume() {
            if (mOnWidgetPortalStbListener != null) {
                return mOnWidgetPortalStbListener.onWpGetAudioVolume();
            }

            return 0;
        }

        @JavascriptInterface
        public void setAudioVolume(final int value) {
            if (mOnWidgetPortalStbListener != null) {
                mOnWidgetPortalStbListener.onWpSetAudioVolume(value);
            }
        }

        /**
         * mute and unmute call the listener directly on the bridge thread.
         */
        @JavascriptInterface
        public void mute() {
            if(mOnWidgetPortalStbListener != null) {
                mOnWidgetPortalStbListener.onWpMute();
            }
        }

        @JavascriptInterface
        public void unmute() {
            if(mOnWidgetPortalStbListener != null) {
                mOnWidgetPortalStbListener.onWpUnMute();
            }
        }

        @JavascriptInterface
        public boolean isMuted() {
            if (mOnWidgetPortalStbListener != null) {
                return mOnWidgetPortalStbListener.onWpIsMuted();
            }

            return false;
        }

        /**
         * The count is spliced into the reply, so a count of 3 produces {"notificationcount": 3}.
         * Without a listener no reply is sent.
         */
        @JavascriptInterface
        public void getSystemNotificationCount(String id, String data) {
            if(mOnWidgetPortalStbListener != null) {
                mOnWidgetPortalStbListener.onWpGetSystemNotificationCount(notificationcount ->
                        responseAsync(id, true, "{\"notificationcount\": " + notificationcount + "}"));
            }
        }

        @JavascriptInterface
        public void getSystemNotificationList(String id, String data) {
            if(mOnWidgetPortalStbListener != null) {
                mOnWidgetPortalStbListener.onWpGetSystemNotificationList(notificationList -> {
                    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

                    responseAsync(id, true, gson.toJson(notificationList));
                });
            }
        }

        /**
         * Parsing, the listener call and the reply all run inside the posted Runnable on the UI
         * thread.
         */
        @JavascriptInterface
        public void openSystemNotification(final String id, final String data) {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnWidgetPortalStbListener != null) {

                        Gson gson = new Gson();
                        try {
                            // Malformed JSON skips the listener and sends a failure reply with
                            // "{}"; success also replies with "{}".
                            SystemNotification systemNotification = gson.fromJson(data, SystemNotification.class);
                            mOnWidgetPortalStbListener.onWpOpenSystemNotification(systemNotification);
                            responseAsync(id, true, "{}");

                        }catch (JsonSyntaxException e) {
                            Log.d(TAG, "The object was syntactically incorrect", e);
                            responseAsync(id, false, "{}");
                        }
                    }
                }
            });
        }

        /**
         * Mirrors openSystemNotification but calls the dismiss method of the listener.
         */
        @JavascriptInterface
        public void dismissSystemNotification(final String id, final String data) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnWidgetPortalStbListener != null) {

                        Gson gson = new Gson();
                        try {
                            SystemNotification systemNotification = gson.fromJson(data, SystemNotification.class);
                            mOnWidgetPortalStbListener.onWpDismissSystemNotification(systemNotification);
                            responseAsync(id, true, "{}");

                        }catch (JsonSyntaxException e) {
                            Log.d(TAG, "The object was syntactically incorrect", e);
                            responseAsync(id, false, "{}");
                        }
                    }
                }
            });
        }

        /**
         * -1 tells the page that no listener is attached.
         */
        @JavascriptInterface
        public int getSystemNotificationVersion() {
            if (mOnWidgetPortalStbListener != null) {

                return mOnWidgetPortalStbListener.onWpSystemNotificationVersion();
            }else {
                return -1;
            }
        }

        /**
         * Forwarded directly on the bridge thread; what rebooting means is up to the listener.
         */
        @JavascriptInterface
        public void reboot() {
            if (mOnWidgetPortalStbListener != null) {
                mOnWidgetPortalStbListener.onWpReboot();
            }
        }

        @JavascriptInterface
        public boolean isPlaying() {
            if (mOnWidgetPortalStbListener != null) {
                return mOnWidgetPortalStbListener.onWpIsPlaying();
            }

            return false;
        }

        /**
         * The override flag and the subtype string are separate queries; the subtype is "" without
         * a listener.
         */
        @JavascriptInterface
        public boolean isOverwriteModelSubType() {
            if (mOnWidgetPortalStbListener != null) {
                return mOnWidgetPortalStbListener.getWpIsOverwriteModelSubType();
            }
            return false;
        }

        @JavascriptInterface
        public String getModelSubType() {
            if (mOnWidgetPortalStbListener != null) {
                return mOnWidgetPortalStbListener.getWpModelSubType();
            }

            return "";
        }

        /**
         * Both portal switches are handed to listener methods that start with "get", although they
         * return nothing.
         */
        @JavascriptInterface
        public void loadOfflinePortal(final String path) {
            if(mOnWidgetPortalStbListener != null) {
                mOnWidgetPortalStbListener.getWpOfflinePortal(path);
            }
        }

        @JavascriptInterface
        public void loadOnlinePortal() {
            if (mOnWidgetPortalStbListener != null) {
                mOnWidgetPortalStbListener.getWpOnlinePortal();
            }
        }

        /**
         * Asks the listener to reload; this fragment does not reload the WebView itself.
         */
        @JavascriptInterface
        public void reloadPortal() {
            if (mOnWidgetPortalStbListener != null) {
                mOnWidgetPortalStbListener.onWpReloadPortal();
            }
        }

        @JavascriptInterface
        public String getIPTVNetworkID() {
            return mOnWidgetPortalStbListener.getWpIPTVNetworkID();
        }

        @JavascriptInterface
        public float getFramerate() {
            return mOnWidgetPortalStbListener.getWpFramerate();
        }

        @JavascriptInterface
        public boolean isFallbackPortalEmbedded() {
            return mOnWidgetPortalStbListener.isWpFallbackPortalEmbedded();
        }

        /**
         * The media-info string is passed on as received, without parsing.
         */
        @JavascriptInterface
        public void sendMediaInfo(final String mediaInfo) {
            mOnWidgetPortalStbListener.onWpSendMediaInfo(mediaInfo);
        }
    }

    /* Events sent to the widget portal to execute javascript commands */

    public void onStateChanged(int state, long position) {
        Log.d(TAG, "onStateChanged! " + state);

        // The typeof guard makes the script a no-op while the page has not defined nativeAndroid
        // yet. State and position are spliced in as numbers, for example (3, 1500) gives
        // onPlayerStateChanged(3,1500).
        loadUrl("javascript:if(typeof nativeAndroid!==\"undefined\"){" +
                "nativeAndroid.onPlayerStateChanged(" + state + "," + position + ");" +
                "}");
    }

    /**
     * Calls fokusEnv.device.responseAsync(id, 1 or -1, payload) in the page, but only once the
     * page has defined that function. id and payload are inserted unquoted, so id must already be
     * a JavaScript literal and payload a JSON value: "{}" becomes the object {} and a string would
     * need its own quotes.
     */
    public void responseAsync(String id, boolean ready, String payload) {

        String scriptStr = "javascript:";

        scriptStr += "if(typeof fokusEnv!==\"undefined\"" +
                "&&fokusEnv.device" +
                "&&fokusEnv.device.responseAsync){" +
                "fokusEnv.device.responseAsync(" +
                id + ", " +
                (ready?"1":"-1") + ", " +
                payload +
                ")" +
                "}";

        // Goes through loadUrl, so a reply can be sent from any thread, including the bridge
        // thread and listener callbacks.
        loadUrl(scriptStr);
    }

    /**
     * Used both for navigation and for running "javascript:" snippets. Without a WebView the call
     * is dropped silently.
     */
    public void loadUrl(final String url) {
        Log.d(TAG, "loadUrl: " + url);

        if(mWidgetPortalWebView != null) {
            // View.post may be called from any thread and runs the load on the UI thread, where
            // WebView calls must happen.
            mWidgetPortalWebView.post(new Runnable() {
                @Override
                public void run() {
                    if(mWidgetPortalWebView != null) {
                        mWidgetPortalWebView.loadUrl(url);
                    }
                }
            });
        }
    }

    /**
     * Loading starts asynchronously, so the listener hears about loading before the page has
     * actually begun. Finished-loading is reported only for the URL given to newInstance (see
     * onPageFinished).
     */
    public void loadPortal(String portalUrl) {
        loadUrl(portalUrl);

        if (mOnWidgetPortalStbListener != null) {
            mOnWidgetPortalStbListener.onWpOnPortalLoading();
        }
    }

    public void fireKeyEvent(final String eventMessage) {

        // eventMessage becomes the raw constructor argument of FokusOnEvent, so it must be a valid
        // JavaScript expression.
        StringBuilder script = new StringBuilder();
        script.append(
                "javascript:" + "if(typeof fokusEnv!==\"undefined\"){" +
                        "fokusEnv.eventManager.broadcastKeyEvent(new FokusOnEvent(" + eventMessage + "))" +
                        "};");

        loadUrl(script.toString());
    }

    public void fireOnAppLifeCycleEvent(AppLifecycle appLifecycle) {
        StringBuilder script = new StringBuilder();

        // The enum's toString() is wrapped in double quotes, so the page receives the state name
        // as a string.
        script.append("javascript:if(typeof nativeAndroid!==\"undefined\"){" +
                "nativeAndroid.onAppLifecycleStateChanged(\"" + appLifecycle.toString() + "\");" +
                "}");

        loadUrl(script.toString());
    }

    public void fireAssistantEvent(String type, String value) {
        // JSONObject.quote escapes and quotes each string, so type "play" and value "x" build
        // {"command":"play", "value":"x"}, sent as the single event argument.
        fireJsEvent("onAssistantCommandReceived","{\"command\":" + JSONObject.quote(type) + ", \"value\":" + JSONObject.quote(value) + "}", 1, "device");
    }

    public void onHomeButtonIntentReceived() {
        StringBuilder script = new StringBuilder();

        // Sends the page-side KeyEvent.KEY_PORTAL constant as a key event; the constant is looked
        // up in the page, not here.
        script.append(
                "javascript:if(typeof fokusEnv!==\"undefined\"){" +
                        "fokusEnv.eventManager.broadcastKeyEvent(new FokusOnEvent(KeyEvent.KEY_PORTAL));" +
                        "}");

        loadUrl(script.toString());
    }

    public void fireSystemNotificationCountUpdatedEvent(int notificationCount) {
        // A count of 3 becomes fokusEnv.device.fireEvent("onNativeSystemNotificationCountUpdated",
        // [{"notificationcount": 3}], 1).
        fireJsEvent("onNativeSystemNotificationCountUpdated", "{\"notificationcount\": "+ notificationCount + "}", 1, "device");
    }

    /**
     * Runs fokusEnv.<library>.fireEvent(name, [data], order) only if that object and its fireEvent
     * exist. eventData is wrapped in brackets, so it reaches the page as the single element of the
     * argument array. The name is quoted, but data and library are spliced in raw.
     */
    private void fireJsEvent(String eventName, String eventData, int eventExcecutionOrder, String library) {
        String script = "";

        script += "javascript:";

        script += "if(typeof fokusEnv!==\"undefined\"" +
                "&&fokusEnv." + library + "&&fokusEnv." + library + ".fireEvent){" +
                "fokusEnv." + library + ".fireEvent(\"" +
                eventName + "\", " +
                "[" + eventData + "], " +
                eventExcecutionOrder + ");" +
                "}";

        loadUrl(script);
    }

    /**
     * Returns the URL from the arguments, not the page currently shown; loadPortal does not change
     * it.
     */
    public String getUrl() {
        return mWidgetPortalUrl;
    }

    /**
     * Keeps page dialogs and console output out of the UI and routes them to the log.
     */
    private class WidgetPortalChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Log.d(TAG, "FoLog: OnJsAlert: " + message + " url: " + url);

            // Confirming at once lets the page's alert() return without showing a dialog;
            // returning true marks the alert as handled.
            result.confirm();
            return true;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            Log.d(TAG, "FoLog: onConsoleMessage "
                    + cm.message() + " From line "
                    + cm.lineNumber() + " of "
                    + cm.sourceId()
                    + ", sourceId: " + cm.sourceId());

            // Returning true marks the message as handled, so only this log line records it.
            return true;
        }
    }

    /**
     * Reports page-finished and main-frame errors to the listener and answers app icon and banner
     * URLs locally.
     */
    private class WidgetPortalWebViewClient extends WebViewClient {

        public WidgetPortalWebViewClient() {
            super();
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
        }

        @Override
        public void onPageFinished(WebView webView, final String url) {

            super.onPageFinished(webView, url);
            Log.d(TAG, "onPageFinished: " + url +  " " + webView.getOriginalUrl());

            // getOriginalUrl is the URL before redirects, so a portal URL that redirects still
            // matches mWidgetPortalUrl. Pages loaded from other URLs never trigger the finished
            // callback.
            if (webView.getOriginalUrl() != null) {
                if (webView.getOriginalUrl().equals(mWidgetPortalUrl)) {

                    // Posted like the other listener notifications, so the listener always sees it
                    // on the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mOnWidgetPortalStbListener != null) {
                                mOnWidgetPortalStbListener.onWpWidgetPageFinishedLoaded();
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onReceivedError(WebView webView,
                                    final int errorCode,
                                    String description,
                                    String failingUrl) {

            super.onReceivedError(webView, errorCode, description, failingUrl);
            Log.d(TAG, "onReceivedError (Errorcode: " + errorCode +
                       ", description: " + description +
                       ", failingurl: " + failingUrl + ")");

            // The error code is forwarded to the listener; the description and failing URL are
            // only logged.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnWidgetPortalStbListener != null) {
                        mOnWidgetPortalStbListener.onWpError(errorCode);
                    }
                }
            });
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView webView,
                                    WebResourceRequest request,
                                    WebResourceError error) {

            Log.d(TAG, "onReceivedError");
            // Only the page itself failing is a portal error, as with the older callback; a missing image or script is not.
            if (request.isForMainFrame()) {
                // Routes API 23+ errors into the older overload so logging and the listener
                // notification live in one place.
                onReceivedError(webView, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }
        }

        /**
         * Runs on a WebView worker thread for every request. Only URLs on the fixed local host are
         * answered here, from the apps controller.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();

            // contains() matches anywhere in the URL, and "/icon" is tested before "/banner". A
            // URL such as <host>/icon?id=abc asks for the icon of app "abc".
            if (url.contains("http://androidplatform.net")) {
                if (url.contains("/icon")) {
                    String appId = request.getUrl().getQueryParameter("id");

                    return mAppsController.getAppIconWebResourceResponse(appId);
                } else if (url.contains("/banner")) {
                    String appId = request.getUrl().getQueryParameter("id");

                    return mAppsController.getAppBannerWebResourceResponse(appId);
                }
            }

            // null lets the WebView load the request over the network as usual, including host
            // URLs that match neither path.
            return null;
        }
    }

    /**
     * The (int) cast truncates: 101 becomes 151, since 101 × 1.5 = 151.5. The model match ignores
     * case.
     */
    private int convertWithScale(int i) {
        return (int) (i * (Build.MODEL.equalsIgnoreCase("hi3798mv200") ? DENSITY_HDPI : DENSITY_XHDPI));
    }

    /**
     * Answers the uninstall request stored by deleteApp. RESULT_OK means success, RESULT_CANCELED
     * a user cancel, and any other code an unknown failure.
     */
    public void deleteAppOnActivityResult(int resultCode) {

        if (resultCode == Activity.RESULT_OK) {
            responseAsync(mDeleteAppAsyncId, true, "{\"success\": true, \"reason\":\"\"}");
        } else if (resultCode == Activity.RESULT_CANCELED) {
            responseAsync(mDeleteAppAsyncId, false, "{\"success\": false, \"reason\":\"uninstall_user_cancelled\"}");
        } else {
            responseAsync(mDeleteAppAsyncId, false, "{\"success\": false, \"reason\":\"uninstall_failed_unknown\"}");
        }

        /* Clear state in case it would be called again */
        mDeleteAppAsyncId = "";
    }

    public void onAppListChanged(List<AppItem> apps) {
        StringBuilder script = new StringBuilder();

        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();

        String appsJson = gson.toJson(apps);

        script.append("javascript:"
                + "if(typeof fokusEnv!==\"undefined\""
                + "&&fokusEnv.device){"
                + "fokusEnv.device.fireEvent(\"onAppListChanged\", "
                + "[" + appsJson + "], 1)"
                + "};");

        loadUrl(script.toString());
    }
}
