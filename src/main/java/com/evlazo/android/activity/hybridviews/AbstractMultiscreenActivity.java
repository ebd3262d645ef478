/*
 * Hosts the web portal fragment next to a local media player fragment and an optional casting
 * player fragment. Portal callbacks (play, seek, tracks, downloads, notifications, casting) go to
 * whichever player mFoMediaPlayer points at, and player events go back to the portal as numeric
 * state codes through onStateChanged. Startup runs in a fixed order: onCreate requests routing
 * data, only a response that added routing creates the players, and the local player's
 * onPlayerLifeCycleResume then loads the portal behind a splash and a load timeout. onPause
 * suspends local playback and after ten minutes stops it and pauses webview timers; onResume
 * cancels both. Cast state changes swap mFoMediaPlayer between the local and remote players.
 */
package com.evlazo.android.activity.hybridviews;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.evlazo.android.BuildConfig;
import com.evlazo.android.R;
import com.evlazo.android.activity.nativeviews.DebugSettingActivity;
import com.evlazo.android.fokusonlibrary.access.http.NetworkStatus;
import com.evlazo.android.fokusonlibrary.api.ApplicationController;
import com.evlazo.android.fokusonlibrary.api.DownloadController;
import com.evlazo.android.fokusonlibrary.api.NotificationController;
import com.evlazo.android.fokusonlibrary.api.SettingController;
import com.evlazo.android.fokusonlibrary.api.WidgetPortalController;
import com.evlazo.android.fokusonlibrary.model.CastingConnectionState;
import com.evlazo.android.fokusonlibrary.model.CastingDevice;
import com.evlazo.android.fokusonlibrary.model.CastingSession;
import com.evlazo.android.fokusonlibrary.model.ConnectionType;
import com.evlazo.android.fokusonlibrary.model.Download;
import com.evlazo.android.fokusonlibrary.model.Notification;
import com.evlazo.android.fokusonlibrary.model.PlayState;
import com.evlazo.android.fokusonlibrary.service.FoAnalytics;
import com.evlazo.android.fokusonlibrary.util.Util;
import com.evlazo.android.fragment.ErrorFragment;
import com.evlazo.android.fragment.SplashFragment;
import com.evlazo.android.fragment.WidgetPortalMultiscreenFragment;
import com.evlazo.android.service.AnalyticsFactory;
import com.evlazo.android.service.BootHandler;
import com.evlazo.android.service.NotificationReceiver;
import com.evlazo.android.service.OnSplashFragmentCallback;
import com.evlazo.android.service.OnWidgetPortalFragmentListener;
import com.evlazo.android.service.SplashInterface;
import com.evlazo.android.service.ToastService;
import com.evlazo.fokuson.chromecast.fragment.ChromecastPlayerFragment;
import com.evlazo.fokuson.mediaplayer.FoCastingListener;
import com.evlazo.fokuson.mediaplayer.FoCastingPlayOptions;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayer;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerAudioTrack;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerCallback;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerError;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerMetadata;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerProperties;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerSubtitle;
import com.evlazo.fokuson.mediaplayer.fragment.FoMediaPlayerFragment;
import com.evlazo.fokuson.widgetportal.fragment.DebugConsoleFragment;
import com.evlazo.fokuson.widgetportal.model.AdSession;
import com.splunk.mint.Mint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract Controller class for Webview and Media player
 * <p/>
 * Controller handles :Webview, Media player, local and remote casting
 */
@SuppressWarnings("unused")
public abstract class AbstractMultiscreenActivity extends AppCompatActivity implements
        FoMediaPlayerCallback,
        OnWidgetPortalFragmentListener,
        ErrorFragment.ErrorFragmentListener,
        ApplicationController.OnApplicationNetworkListener,
        FoCastingListener,
        OnSplashFragmentCallback {

    private static final String TAG = AbstractMultiscreenActivity.class.getSimpleName();

    /**
     * These tags let getLocalMediaPlayerFragment, getChromecastPlayerFragment, removeSplash,
     * removeErrorFragment and onWidgetPortalFragmentOnPortalLoaded find a fragment already added,
     * so the player lookups reuse an existing instance instead of stacking a second one.
     */
    protected static final String TAG_FRAGMENT_ERROR = "FRAGMENT_TAG_ERROR";
    protected static final String TAG_FRAGMENT_MEDIAPLAYER = "FRAGMENT_TAG_MEDIAPLAYER";
    protected static final String TAG_FRAGMENT_SPLASH = "FRAGMENT_TAG_SPLASH";
    protected static final String TAG_FRAGMENT_CHROMECASTPLAYER = "CHROMECASTTAG";

    /**
     * Every error fragment shown by this class is built with this id, and
     * onErrorFragmentListenerOk acts only when it gets this id back; removeErrorFragment's blank
     * placeholder uses -1 so it can never trigger a retry.
     */
    protected static final int ERROR_ID_RETRY = 101;

    /**
     * Codes passed as the first argument of onStateChanged: 40 when onPause suspends a playing
     * local stream, 20 at stream end or when a suspended stream is finally stopped, 1 when a
     * stream opens; player errors send error.getCode() through the same call.
     */
    private static final int STATE_CHANGED_INTERRUPTED = 40;
    private static final int STATE_CHANGED_ON_EDGE_OF_STREAM_REACHED = 20;
    private static final int STATE_CHANGED_ON_STREAM_STARTED = 1;

    // Timeout for the webviews loadUrl() callback
    private static final long WIDGETPORTAL_LOADED_CALLBACK_TIMEOUT = 30000;

    /**
     * Singletons fetched in onCreate; they must be set before loadRequestRoutingData runs, since
     * its callback and loadWidgetPortal use them.
     */
    protected SettingController mSettingController;
    protected WidgetPortalController mWidgetPortalController;

    /**
     * Declared in the layout and found by id in onCreate, then set to null in onDestroy; most
     * callbacks check it for null, but onResume, onPause and loadWidgetPortal call it directly and
     * rely on onCreate having found it.
     */
    protected WidgetPortalMultiscreenFragment mWidgetPortalMultiscreenFragment;
    /**
     * mFoMediaPlayer is the active player: it starts as the local fragment and changePlayer swaps
     * it for the casting fragment. All three stay null until the routing request succeeds, which
     * onErrorFragmentListenerOk uses to decide whether to repeat that request.
     */
    protected FoMediaPlayerFragment mLocalFoMediaPlayerFragment;
    protected FoMediaPlayer mFoMediaPlayer;
    /**
     * Stays null when supportsChromecast returns false, and every casting callback then falls back
     * to an empty list, null or NO_DEVICES_AVAILABLE.
     */
    private ChromecastPlayerFragment mChromecastFoMediaPlayerFragment;
    private DebugConsoleFragment mDebugMediaInfoPlayerFragment;

    protected ErrorFragment mErrorFragment;

    protected ApplicationController mApplicationController;
    private DownloadController mDownloadController;
    private FoAnalytics mAnalytics;
    private ToastService mToastService;
    /**
     * Starts from the stored setting and can be turned on later by the portal; addConsoleText
     * writes nothing while it is false.
     */
    private boolean mShowDebugMediaInfoPlayerFragment = false;
    /**
     * Time of the last close toast; starting at 0 makes the first finish request always show the
     * toast, and DELAY_BACKBUTTON is the window in which a second request really closes.
     */
    private long mBackButtonTimestamp = 0;
    private static final long DELAY_BACKBUTTON = 4000; // milliseconds

    protected long mOnCreateStartTime = 0;

    /**
     * Layout state remembered so loadWidgetPortal can apply it again when the player is
     * re-initialised; a portal reload resets all of it to these defaults.
     */
    private boolean mFullScreen = false;
    private boolean mOrientationLock = false;
    private boolean mImmersiveMode = false;
    private String mOrientation = "";
    /**
     * True only from onPause suspending a playing local stream until a play, stop or pause from
     * the portal, onDestroy or a portal reload clears it; the delayed stop in onPause checks it
     * before acting.
     */
    private boolean mPlaybackSuspended = false;

    // Video position and size
    private int mX;
    /**
     * Together with mX these hold the last rectangle sent by onWidgetPortalFragmentSetVideo, which
     * loadWidgetPortal applies again when not in fullscreen; before any call all four are 0.
     */
    private int mY;
    private int mWidth;
    private int mHeight;

    /**
     * Last requested subtitle and audio values, kept even when no track matched, so
     * onSubtitlesUpdated and onPlaybackStarted can apply them again once the stream's tracks are
     * known; an empty string means nothing to apply.
     */
    private String mSelectedSubtitleId = "";
    private String mSelectedAudioId = "";

    public enum PlaybackLocation {LOCAL, REMOTE}

    /**
     * LOCAL until a CONNECTED cast state moves playback to the cast device; changePlayer is the
     * only method that assigns it.
     */
    private PlaybackLocation mPlaybackLocation = PlaybackLocation.LOCAL;
    /**
     * Set by each connect request from the portal; decides whether a CONNECTED state stops the
     * local player and captures its position for the cast device.
     */
    private boolean mChromecastPlayOnConnect = true;
    /**
     * Position and autoplay captured at CONNECTED; onWidgetPortalSetMetadata reads them once and
     * always resets this to null.
     */
    private FoCastingPlayOptions mFoCastingPlayOptions = null;

    /**
     * Set when loadWidgetPortal finds no network; the next network change clears it, removes the
     * error and loads the portal again.
     */
    private boolean mNoNetworkErrorFragmentVisible = false;

    /**
     * Set by initPlayback for remote playback so onCastStateChanged hides IDLE states until
     * playback starts, fails, completes or the cast device disconnects.
     */
    private boolean mIgnoreIdleUntilPlaybackStarted = false;
    /**
     * True between onResume and onPause; onPlaybackStarted stops a local stream that starts while
     * hidden, and the portal service is started on load only while visible.
     */
    private boolean mUiVisible = false;

    /**
     * Sibling containers whose z-order is changed with bringToFront by the send-to-back and
     * send-to-front callbacks.
     */
    private View mWebviewContainer;
    private View mMediaPlayerContainer;
    private View mCastingMediaPlayerContainer;

    private NotificationController mNotificationController;

    /**
     * Prefix of the type detail string given to the portal.
     */
    public static final String APP_GENERATION = "G3";

    /**
     * Set by the portal through onWidgetPortalSetDrmInfo and handed to the player through
     * getDrmInfo; null until the portal sets it.
     */
    private Map<String, String> mDrmInfoMap = null;

    /**
     * Posts the load-timeout error after WIDGETPORTAL_LOADED_CALLBACK_TIMEOUT; the portal-loaded
     * callback and onPause cancel it.
     */
    private Handler mNoPortalLoadedResponseHandler;
    private Runnable mNoPortalLoadedResponseRunnable;

    /**
     * Hidden corner buttons for the debug settings unlock sequence built in initDebugView.
     */
    private Button mDebugButtonLeftTop;
    private Button mDebugButtonRightTop;
    private Button mDebugButtonRightBottom;
    private Button mDebugButtonLeftBottom;
    private Handler mDebugButtonHandler;
    private Runnable mDebugButtonRunnable;

    /**
     * Carry the ten-minute runnables posted by onPause and cancelled by onResume and onDestroy.
     */
    private Handler mSuspendStreamHandler;
    private Handler mSuspendWebviewHandler;

    private Runnable mSuspendWebviewRunnable;
    private Runnable mSuspendStreamRunnable;

    /**
     * Builds the views, analytics and controllers, then starts the routing request; the players
     * are not created here but in that request's callback. The handlers must exist before
     * onResume, which removes their callbacks, and mApplicationController before
     * overrideLocaleOnStartup, which reads the preferred language from it.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_hybrid_multiscreen);

        mMediaPlayerContainer = findViewById(R.id.fragment_mediaplayer_container);
        mCastingMediaPlayerContainer = findViewById(R.id.fragment_mediaplayer_container_casting);
        mWebviewContainer = findViewById(R.id.fragment_webview_container);

        // create analytics
        mAnalytics = new AnalyticsFactory().getAnalytics(this);
        // If the key cannot be put, the empty options object is still passed to analytics.
        JSONObject options = new JSONObject();
        try {
            options.put("API_KEY", getString(R.string.analytics_api_key));
        } catch (JSONException e) {
            Log.e(TAG, "Could not create json object");
        }
        mAnalytics.onActivityCreate(this, options);

        // get the application controller (api)
        mApplicationController = ApplicationController.getInstance(this);

        mDownloadController = DownloadController.getInstance(this);

        BootHandler bootHandler = new BootHandler();
        bootHandler.enableBootReceiver(this);

        mNotificationController = new NotificationController(this);

        mNoPortalLoadedResponseHandler = new Handler();

        mSuspendStreamHandler = new Handler();
        mSuspendWebviewHandler = new Handler();

        mOnCreateStartTime = System.currentTimeMillis();

        mToastService = new ToastService();

        // settings
        mSettingController = SettingController.getInstance(this);

        // overide locale
        overrideLocaleOnStartup();

        // widget portal controller
        mWidgetPortalController = WidgetPortalController.getInstance(this);
        // Read before any portal load, because loadDebugConsoleFragment and addConsoleText test
        // this flag.
        mShowDebugMediaInfoPlayerFragment = mSettingController.getSetting().isShowMediaPlayerStreamingInfo();

        initDebugView();
        // Looked up by id because the portal fragment comes from the layout rather than from a
        // transaction.
        mWidgetPortalMultiscreenFragment = (WidgetPortalMultiscreenFragment) getFragmentManager().findFragmentById(R.id.widgetPortalMultiscreenFragment);

        // request routing data
        loadRequestRoutingData();

        logEvent("CONTROLLER_CREATE");

    } // end: onCreate

    /**
     * Asks the setting controller for routing data and handles the asynchronous answer in three
     * ways: routing added creates the players, a successful request that added nothing shows the
     * server message, and any other status shows the network error with an open-settings button.
     * Both errors use ERROR_ID_RETRY, so OK repeats this request while mFoMediaPlayer is still
     * null.
     */
    private void loadRequestRoutingData() {
        mSettingController.loadRequestRoutingData(new SettingController.OnSettingRequestServiceCallback() {
            @Override
            public void onSettingRequestServiceResponse(NetworkStatus status, String message, boolean addedRequestRouting) {
                Log.d(TAG, "Request router result: " + status + ", " + message + " " + addedRequestRouting);

                // The casting fragment is created before the local one; the portal itself is
                // loaded later, when the local player reports onPlayerLifeCycleResume.
                if (addedRequestRouting) {
                    mChromecastFoMediaPlayerFragment = getChromecastPlayerFragment();
                    mLocalFoMediaPlayerFragment = getLocalMediaPlayerFragment();

                    // Playback always starts on the local player; changePlayer moves it to the
                    // remote one on a CONNECTED cast state.
                    mFoMediaPlayer = mLocalFoMediaPlayerFragment;
                    mAnalytics.onPlayerCreate(AbstractMultiscreenActivity.this, mFoMediaPlayer);

                } else {

                    // SUCCESS without added routing means the server answered but gave none, so
                    // its message is shown without a settings button.
                    if (status == NetworkStatus.SUCCESS) {

                        // could not receive request routing - error?
                        showErrorFragment(getString(R.string.generic_error),
                                message,
                                getString(R.string.generic_retry_button),
                                "",
                                true, false, ERROR_ID_RETRY, false, "");

                    } else {

                        // Other statuses are treated as a network failure and offer the system
                        // settings as the optional button.
                        showErrorFragment(getString(R.string.widgetportal_error_io_title),
                                getString(R.string.widgetportal_error_io),
                                getString(R.string.generic_retry_button),
                                "",
                                true, false, ERROR_ID_RETRY, true, getString(R.string.fragment_error_open_settings));
                    }
                }
            }
        });  // end: request routing data
    }

    /**
     * Registers for network changes and cancels the ten-minute runnables from onPause, so coming
     * back within that time leaves a suspended stream paused rather than stopped and the webview
     * timers running.
     */
    @Override
    public void onResume() {
        super.onResume();

        // analytics
        mAnalytics.onActivityResume(this);
        // network
        mApplicationController.registerOnApplicationNetworkListener(this);

        // Removing these before they fire is what keeps the suspended stream resumable; a runnable
        // that already ran has stopped playback or paused the timers.
        mSuspendWebviewHandler.removeCallbacks(mSuspendWebviewRunnable);
        mSuspendStreamHandler.removeCallbacks(mSuspendStreamRunnable);

        // Undoes pauseWebviewTimers in case the ten-minute runnable already ran.
        mWidgetPortalMultiscreenFragment.resumeWebviewTimers();
        mUiVisible = true;
    } // end: onResume

    /**
     * Stops the portal service, drops the network listener and cancels the load timeout, then
     * handles local playback: a playing stream is paused, marked suspended and reported as code
     * 40, and stopped after 600000 ms, ten minutes, if still suspended. Webview timers are paused
     * after the same delay whether or not anything played.
     */
    @Override
    public void onPause() {
        super.onPause();
        mUiVisible = false;

        mAnalytics.onActivityPause(this);
        // onWidgetPortalFragmentOnPortalLoaded starts this service again only while mUiVisible is
        // true, which is now false.
        mWidgetPortalController.stopWidgetPortalService();

        // unregister listener
        mApplicationController.unRegisterOnApplicationNetworkListener();
        // A load timeout pending when the activity pauses is dropped, so no error appears for a
        // portal that was still loading.
        mNoPortalLoadedResponseHandler.removeCallbacks(mNoPortalLoadedResponseRunnable);

        // Remote playback is left untouched; only a local stream that is actually playing is
        // suspended.
        if (mLocalFoMediaPlayerFragment != null && mLocalFoMediaPlayerFragment.isPlaying() &&
                mPlaybackLocation == PlaybackLocation.LOCAL) {
            // suspend playback

            Log.d(TAG, "Suspend playback");
            mLocalFoMediaPlayerFragment.pause();
            mPlaybackSuspended = true;
            mWidgetPortalMultiscreenFragment.onStateChanged(STATE_CHANGED_INTERRUPTED, 0, mFoMediaPlayer.getPosition(), "STATE_CHANGED_INTERRUPTED: 40");
            mSuspendStreamHandler.removeCallbacks(mSuspendStreamRunnable);
            mSuspendStreamRunnable = new Runnable() {
                @Override
                public void run() {

                    // Checked again when the delay ends, because a later play, stop or pause
                    // clears mPlaybackSuspended and a CONNECTED cast state moves playback to
                    // REMOTE.
                    if (mPlaybackSuspended && mLocalFoMediaPlayerFragment != null &&
                            mPlaybackLocation == PlaybackLocation.LOCAL) {

                        Log.d(TAG, "Stopping playback");

                        mLocalFoMediaPlayerFragment.stop();
                        if (mWidgetPortalMultiscreenFragment != null) {
                            mWidgetPortalMultiscreenFragment.onStateChanged(STATE_CHANGED_ON_EDGE_OF_STREAM_REACHED, mLocalFoMediaPlayerFragment.getDuration(), mLocalFoMediaPlayerFragment.getPosition(), "");
                        }
                    }

                }
            };
            // 600000 ms is ten minutes; a second onPause first removes the older runnable, so only
            // one delayed stop is ever pending.
            mSuspendStreamHandler.postDelayed(mSuspendStreamRunnable, 600000);

        } else if (mLocalFoMediaPlayerFragment != null && mPlaybackLocation == PlaybackLocation.LOCAL &&
                !mLocalFoMediaPlayerFragment.isPaused()) {
            // A local player that is neither playing nor paused is stopped at once instead of
            // being suspended.
            mLocalFoMediaPlayerFragment.stop();
        }

        // The previous webview runnable is removed before a new one is posted, so only one is
        // pending.
        mSuspendWebviewHandler.removeCallbacks(mSuspendWebviewRunnable);
        mSuspendWebviewRunnable = new Runnable() {
            @Override
            public void run() {
                if (mWidgetPortalMultiscreenFragment != null) {
                    mWidgetPortalMultiscreenFragment.pauseWebviewTimers();
                }
            }
        };
        mSuspendWebviewHandler.postDelayed(mSuspendWebviewRunnable, 600000);
    } // end: onPause

    @Override
    public void onStart() {
        super.onStart();

        // analytics
        mAnalytics.onActivityStart(this);

    } // end: onStart

    @Override
    public void onStop() {
        super.onStop();
        // analytics
        mAnalytics.onActivityStop(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // analytics
        mAnalytics.onActivityRestart(this);
    }

    /**
     * Stops local playback, drops the listeners registered on the players, clears the fragment
     * references and cancels both ten-minute runnables so none of them can run against a destroyed
     * activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // analytics
        mAnalytics.onActivityDestroy(this);
        mAnalytics.onPlayerDestroy();

        if (mLocalFoMediaPlayerFragment != null && mPlaybackLocation == PlaybackLocation.LOCAL) {
            mLocalFoMediaPlayerFragment.stop();
        }

        if (mChromecastFoMediaPlayerFragment != null) {
            mChromecastFoMediaPlayerFragment.unregisterCastingStateListener();
        }

        mPlaybackSuspended = false;

        if (mFoMediaPlayer != null) {
            mFoMediaPlayer.unregisterFoMediaPlayerCallbackListener();
        }

        // Cleared so any callback arriving later takes its null-check path instead of calling a
        // fragment of the destroyed activity.
        mWidgetPortalMultiscreenFragment = null;
        mChromecastFoMediaPlayerFragment = null;
        mLocalFoMediaPlayerFragment = null;

        // loadWidgetPortal reloads the page only when isWidgetPortalInvalidated returns true.
        mWidgetPortalController.invalidateWidgetPortal();
        mWidgetPortalController.onDestroy();

        mSuspendStreamHandler.removeCallbacks(mSuspendStreamRunnable);
        mSuspendWebviewHandler.removeCallbacks(mSuspendWebviewRunnable);

    } // end: onDestroy

    /**
     * Back is passed to the portal page; closing the activity then goes through
     * onWidgetPortalFragmentFinishActivity and its double-press check.
     */
    @Override
    public void onBackPressed() {
        if (mWidgetPortalMultiscreenFragment != null) {
            mWidgetPortalMultiscreenFragment.backPressed();
        } else {
            finish();
        }
    }

    /**
     * Returns false here, so getChromecastPlayerFragment returns null and casting stays off unless
     * a subclass overrides this.
     */
    public boolean supportsChromecast() {
        return false;
    }

    /**
     * Returns null unless supportsChromecast is true; otherwise reuses the fragment found by its
     * tag or creates one from the player properties, registers this activity for cast state either
     * way and commits a replace into the casting container.
     */
    protected ChromecastPlayerFragment getChromecastPlayerFragment() {
        ChromecastPlayerFragment chromecastPlayerFragment = null;
        if (supportsChromecast()) {

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            FoMediaPlayerProperties settings = mApplicationController.getFoMediaPlayerProperties();
            settings.setFoPlayerVersion("G3_CHROMECAST_1.0.0");
            settings.setBuildTime(BuildConfig.BUILD_TIME);
            // The version and build time are set on the properties on both paths, but only a newly
            // created fragment receives them.
            if (getFragmentManager().findFragmentByTag(TAG_FRAGMENT_CHROMECASTPLAYER) == null) {
                chromecastPlayerFragment = ChromecastPlayerFragment.newInstance(settings);
                chromecastPlayerFragment.registerCastingStateListener(this);
                transaction.replace(R.id.fragment_mediaplayer_container_casting, chromecastPlayerFragment,
                        TAG_FRAGMENT_CHROMECASTPLAYER);
            } else {
                chromecastPlayerFragment = (ChromecastPlayerFragment) getFragmentManager().findFragmentByTag(TAG_FRAGMENT_CHROMECASTPLAYER);
                chromecastPlayerFragment.registerCastingStateListener(this);
                transaction.replace(R.id.fragment_mediaplayer_container_casting, chromecastPlayerFragment,
                        TAG_FRAGMENT_CHROMECASTPLAYER);
            }
            // commitAllowingStateLoss lets this run from the routing callback even after the
            // activity has saved its state.
            transaction.commitAllowingStateLoss();
        }

        return chromecastPlayerFragment;
    }

    /**
     * Each touch-up on the local player is sent to the page as an onPlayerTouchEvent JS event; the
     * listener is set again on every onPlayerLifeCycleResume, replacing the previous one.
     */
    private void addPlayerTouchEventListeners() {
        mLocalFoMediaPlayerFragment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // send touch up
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (mWidgetPortalMultiscreenFragment != null) {
                        mWidgetPortalMultiscreenFragment.fireJsEvent("onPlayerTouchEvent", "{\"type\": \"UP\"}", 1, "device");
                    }
                }

                // Returning true consumes every touch, so the player view gets no other touch
                // handling.
                return true;
            }
        });
    }

    // ------------------------------------------------------
    // MediaPlayer Fragment methods
    // ------------------------------------------------------

    protected FoMediaPlayerFragment getLocalMediaPlayerFragment() {
        // Reuses the fragment found by its tag or creates one from the player properties plus the
        // subclass's custom configuration, registers this activity as callback listener on both
        // paths, commits a replace and returns the fragment.
        FoMediaPlayerFragment fragment;

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (getFragmentManager().findFragmentByTag(TAG_FRAGMENT_MEDIAPLAYER) == null) {
            FoMediaPlayerProperties settings = mApplicationController.getFoMediaPlayerProperties();
            settings.setBuildTime(BuildConfig.BUILD_TIME);
            settings.setCustomConfiguration(getFoMediaPlayerCustomConfiguration().toString());
            fragment = FoMediaPlayerFragment.newInstance(settings);
        } else {
            fragment = (FoMediaPlayerFragment) getFragmentManager().findFragmentByTag(TAG_FRAGMENT_MEDIAPLAYER);
        }

        // attach listener
        fragment.registerFoMediaPlayerCallbackListener(this);
        // Replacing with the same tag and container keeps at most one player fragment in the
        // container.
        transaction.replace(R.id.fragment_mediaplayer_container, fragment,
                TAG_FRAGMENT_MEDIAPLAYER);
        transaction.commitAllowingStateLoss();

        return fragment;
    }

    /**
     * Method is called on every webview portal initiated / re-routed
     */
    protected void loadWidgetPortal() {
        // Called after the player surface is ready, after a retry and after a network return.
        // Online, it applies the remembered layout and either reloads the page behind a splash and
        // timeout or, when no reload is needed, removes the splash and starts the portal service;
        // offline, it shows the network error and marks it for automatic retry.
        if (mApplicationController.isOnline()) {

            // skip page reload
            boolean doReload = mWidgetPortalController.isWidgetPortalInvalidated();
            // A reload discards the remembered layout, so the page starts with orientation
            // unlocked, no fullscreen or immersive mode and no suspended playback.
            if (doReload) {

                mImmersiveMode = false;
                mFullScreen = false;
                mOrientationLock = false;
                mOrientation = "";
                mPlaybackSuspended = false;
            }

            // keep screen on during suspended media player
            if (mPlaybackSuspended && mLocalFoMediaPlayerFragment != null &&
                    mPlaybackLocation == PlaybackLocation.LOCAL) {
                // A suspended local stream keeps the screen on while it waits to be resumed.
                keepScreenOn(true);
            }

            // With the reset values this is setOrientation("", false), which gives sensor
            // orientation.
            setOrientation(mOrientation, mOrientationLock);

            // Run on the UI thread because it changes player views and window flags.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (mFoMediaPlayer != null) {

                        // The video is first shrunk to a 10 by 10 box at the origin, then given
                        // fullscreen or the stored rectangle; for example after SetVideo(0, 0,
                        // 1280, 720) it ends at 0, 0, 1280, 720, and with nothing stored it ends
                        // at 0, 0, 0, 0.
                        mFoMediaPlayer.setVideo(0, 0, 10, 10);

                        setImmersiveMode(mImmersiveMode);

                        if (mFullScreen) {
                            mFoMediaPlayer.fullscreen();
                        } else {
                            mFoMediaPlayer.setVideo(mX, mY, mWidth, mHeight);
                        }
                    }
                }
            });

            // reload portal
            if (doReload) {

                // The splash covers the page, and the timeout started next shows an error unless
                // the portal reports loaded within 30000 ms.
                addSplash();

                // do load portal
                startPortalLoadedResponseHandler();
                Log.d(TAG, "Load url: " + mWidgetPortalController.getPortalWidgetUrl());
                mWidgetPortalMultiscreenFragment.loadUrl(mWidgetPortalController.getPortalWidgetUrl(), true, false);

            } else {
                // No reload means the page is already there, so the splash is removed and the
                // service restarted, which onPause stopped.
                removeSplash();
                mWidgetPortalController.startWidgetPortalService();
            }

            logEvent("CONTROLLER_LOADWIDGETPORTAL_START");

        } else {

            // The splash goes up behind the error so the page is hidden until the retry succeeds.
            addSplash();

            showErrorFragment(getString(R.string.widgetportal_error_io_title),
                    getString(R.string.widgetportal_error_io),
                    getString(R.string.generic_retry_button),
                    "",
                    true, false, ERROR_ID_RETRY, true, getString(R.string.fragment_error_open_settings));
            mNoNetworkErrorFragmentVisible = true;

            logEvent("CONTROLLER_LOADWIDGETPORTAL_NETWORK_ERROR");
        }

        // debug widget
        loadDebugConsoleFragment();
    }

    /**
     * Always builds a new splash, with -1L as its argument, and replaces any splash already in the
     * container, so repeated calls keep one splash.
     */
    protected void addSplash() {
        // add splash
        SplashFragment splashFragment = SplashFragment.newInstance(-1L);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_splash_container, splashFragment, TAG_FRAGMENT_SPLASH);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Clears the container background to colour 0, which is transparent, and removes the splash
     * fragment if one is tagged; without a tagged fragment no transaction is committed.
     */
    protected void removeSplash() {

        View splashContainer = findViewById(R.id.fragment_splash_container);
        if (splashContainer != null) {
            // Without this the container's own background would still cover the page after the
            // fragment is gone.
            splashContainer.setBackgroundColor(0);
        }

        Fragment fragment = getFragmentManager().findFragmentByTag(TAG_FRAGMENT_SPLASH);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (fragment != null) {
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Finishes this activity before starting the debug settings screen; the hidden corner sequence
     * asks for a password, the portal callback does not.
     */
    private void openDebugSettings(boolean showPassword) {
        finish();
        Intent intent = new Intent(this, DebugSettingActivity.class);
        intent.putExtra("BUNDLE_KEY_REQUEST_PASSWORD", showPassword);
        startActivity(intent);
    }

    /**
     * Does nothing unless the debug flag is set; otherwise turns on player debugging, shows the
     * console container and replaces it with a new console fragment each call.
     */
    protected void loadDebugConsoleFragment() {
        // add debug fragment
        if (mShowDebugMediaInfoPlayerFragment) {
            mFoMediaPlayer.debug(true);
            findViewById(R.id.fragment_debug_console_fragment_container).setVisibility(View.VISIBLE);
            mDebugMediaInfoPlayerFragment = DebugConsoleFragment.newInstance();
            getFragmentManager().beginTransaction().replace(R.id.fragment_debug_console_fragment_container, mDebugMediaInfoPlayerFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Builds the error fragment from the given texts, button flags and id and fades it into the
     * dialog container, replacing any earlier error; if the transaction throws
     * IllegalStateException the error is only logged.
     */
    protected void showErrorFragment(String title,
                                     String message,
                                     String buttonOk,
                                     String buttonCancel,
                                     boolean buttonOkClose,
                                     boolean buttonCancelClose,
                                     int errorId,
                                     boolean showOptionalButton,
                                     String optionalText) {
        // Both the retry path and delayed runnables call this, so the activity may already be
        // finishing when it runs.
        try {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            mErrorFragment = ErrorFragment.newInstance(title,
                    message,
                    buttonOk,
                    buttonCancel,
                    buttonOkClose,
                    buttonCancelClose,
                    errorId, showOptionalButton, optionalText);

            transaction.setCustomAnimations(R.animator.fade_in, R.animator.fade_out);
            transaction.replace(R.id.fragment_dialog_container, mErrorFragment, TAG_FRAGMENT_ERROR);
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException ise) {
            Log.e(TAG, "Could not show error fragment - activity might be destroyed");
        }
    }

    /**
     * Removes the tagged error fragment with a fade-out; when none is tagged, a blank one with id
     * -1 is added and removed in the same transaction, so the remove always has a fragment to act
     * on.
     */
    protected void removeErrorFragment() {
        Fragment fragment = getFragmentManager().findFragmentByTag(TAG_FRAGMENT_ERROR);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // mErrorFragment is pointed at whatever fragment this transaction removes.
        if (fragment == null) {
            mErrorFragment = ErrorFragment.newInstance("", "", "", "", false, false, -1, false, "");
            transaction.replace(R.id.fragment_dialog_container, mErrorFragment, TAG_FRAGMENT_ERROR);
        } else {
            mErrorFragment = (ErrorFragment) fragment;
        }
        transaction.remove(mErrorFragment);
        transaction.setCustomAnimations(R.animator.fade_out, 0);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Writes to the debug console only when the flag is on and the console fragment exists and is
     * visible; otherwise the text is dropped.
     */
    protected void addConsoleText(String value) {
        if (mShowDebugMediaInfoPlayerFragment &&
                mDebugMediaInfoPlayerFragment != null && mDebugMediaInfoPlayerFragment.isVisible()) {

            mDebugMediaInfoPlayerFragment.addDebug(value);
        }
    }

    /**
     * Sets up a four-step unlock: only the top-left button shows at first, each click hides the
     * current button, shows the next corner in the order top-left, top-right, bottom-right,
     * bottom-left and allows 10000 ms for the next click; the last click opens the debug settings
     * with a password prompt.
     */
    private void initDebugView() {

        mDebugButtonHandler = new Handler();
        mDebugButtonLeftTop = findViewById(R.id.debugButtonLeftTop);
        mDebugButtonLeftBottom = findViewById(R.id.debugButtonLeftBottom);
        mDebugButtonRightBottom = findViewById(R.id.debugButtonRightBottom);
        mDebugButtonRightTop = findViewById(R.id.debugButtonRightTop);

        mDebugButtonLeftTop.setVisibility(View.VISIBLE);
        mDebugButtonRightTop.setVisibility(View.GONE);
        mDebugButtonRightBottom.setVisibility(View.GONE);
        mDebugButtonLeftBottom.setVisibility(View.GONE);

        // If the first button is not clicked within 3000 ms of creation, all four are hidden and
        // the sequence cannot start again.
        resetDebugButtonTimer(3000);

        mDebugButtonLeftTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDebugButtonRightTop.setVisibility(View.VISIBLE);
                mDebugButtonLeftTop.setVisibility(View.GONE);
                resetDebugButtonTimer(10000);
            }
        });

        mDebugButtonRightTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDebugButtonRightBottom.setVisibility(View.VISIBLE);
                mDebugButtonRightTop.setVisibility(View.GONE);
                resetDebugButtonTimer(10000);
            }
        });

        mDebugButtonRightBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDebugButtonLeftBottom.setVisibility(View.VISIBLE);
                mDebugButtonRightBottom.setVisibility(View.GONE);
                resetDebugButtonTimer(10000);
            }
        });

        mDebugButtonLeftBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDebugButtonHandler.removeCallbacks(mDebugButtonRunnable);
                mDebugButtonLeftBottom.setVisibility(View.GONE);

                openDebugSettings(true);
            }
        });
    }

    /**
     * Replaces any pending hide with a new one that hides all four debug buttons after time
     * milliseconds; for example a click at 5000 ms with time 10000 hides them at 15000 ms unless
     * the next click resets the timer first.
     */
    public void resetDebugButtonTimer(long time) {

        mDebugButtonHandler.removeCallbacks(mDebugButtonRunnable);

        mDebugButtonRunnable = new Runnable() {
            @Override
            public void run() {
                mDebugButtonLeftTop.setVisibility(View.GONE);
                mDebugButtonRightTop.setVisibility(View.GONE);
                mDebugButtonRightBottom.setVisibility(View.GONE);
                mDebugButtonLeftBottom.setVisibility(View.GONE);
            }
        };

        // Because the old runnable is removed first, each click extends the window instead of
        // letting an earlier timer cut it short.
        mDebugButtonHandler.postDelayed(mDebugButtonRunnable, time);
    }

    // ------------------------------------------------------
    // language and settings
    // ------------------------------------------------------

    protected boolean setSubtitles(String value) {

        // The value is stored before anything else, so it is applied again in onSubtitlesUpdated
        // even when no player exists or no track matches yet. Returns true for none, off and on;
        // otherwise returns the player's answer for the matched track, or false when nothing
        // matched.
        boolean result = false;

        mSelectedSubtitleId = value;
        if (mFoMediaPlayer != null) {

            Gson gson = new Gson();
            FoMediaPlayerSubtitle subtitle = null;

            try {
                // The value is first read as a JSON subtitle object; if it is not JSON (an empty
                // value included, which Gson reads as null) it falls back to the plain codes none,
                // off and on, then to matching a track code case-insensitively.
                subtitle = gson.fromJson(value, FoMediaPlayerSubtitle.class);
                if (subtitle == null) {
                    throw new JsonSyntaxException("No subtitle object: " + value);
                }
                Log.d(TAG, "Set subtitles with name: " + subtitle.getName() + " and id: " + value);
                addConsoleText("Subtitles: Set subtitles with name: " + subtitle.getName() + " and id: " + value);
                mFoMediaPlayer.enableSubtitles(true);
                result = mFoMediaPlayer.setSubtitles(subtitle);

                if (!result) {
                    // disable subs
                    mFoMediaPlayer.enableSubtitles(false);
                }

            } catch (JsonSyntaxException jse) {

                // try to set subtitle as plain language code
                Log.d(TAG, "Set subtitles with id " + value);

                // Compared without case, so OFF and Off disable subtitles too.
                if (value.equalsIgnoreCase("none") || value.equalsIgnoreCase("off")) {

                    // disable subs
                    Log.d(TAG, "Subtitles: Disabled subtitles");
                    mFoMediaPlayer.enableSubtitles(false);
                    return true;

                } else if (value.equalsIgnoreCase("on")) {

                    // enable subs
                    Log.d(TAG, "Subtitles: Enabled subtitles");
                    mFoMediaPlayer.enableSubtitles(true);
                    return true;
                }

                // translate id - if needed
                String translatedId = translateSubtitleId(value);

                // The first track whose code matches wins; a track with a null code is compared as
                // an empty string. For example the value EN selects a track with code en.
                List<FoMediaPlayerSubtitle> items = mFoMediaPlayer.getSubtitles();
                for (FoMediaPlayerSubtitle item : items) {

                    String code = (item.getCode() != null) ? item.getCode() : "";
                    if (code.equalsIgnoreCase(translatedId)) {
                        addConsoleText("Subtitles: Set subtitles with id: " + item + " - " + translatedId);
                        subtitle = item;
                        mFoMediaPlayer.enableSubtitles(true);
                        result = mFoMediaPlayer.setSubtitles(subtitle);
                        break;
                    }
                }
                // Tracks may be unknown until the stream starts, so subtitles are disabled for now
                // and onSubtitlesUpdated applies the stored value once tracks arrive.
                if (subtitle == null) {
                    addConsoleText("Subtitles: No subtitles available until stream is started (id: " + translatedId + " ).");
                    mFoMediaPlayer.enableSubtitles(false);
                }

            } // end: try
        } // end: foMediaPlayer != null

        return result;
    }

    /**
     * Hook for translating a subtitle id; returns it unchanged
     *
     * @param subtitleId language id
     * @return String with translated language id
     */
    private String translateSubtitleId(String subtitleId) {
        return subtitleId;
    }

    /**
     * Hook for translating the codes in subtitles; returns the list unchanged
     *
     * @param subtitles list of FoMediaPlayerSubtitle objects
     * @return List
     */
    private List<FoMediaPlayerSubtitle> translateSubtitlesCodes(List<FoMediaPlayerSubtitle> subtitles) {
        return subtitles;
    }

    /**
     * Returned as a string and put into the properties of a newly created local player; subclasses
     * return their own configuration.
     */
    public String getFoMediaPlayerCustomConfiguration() {
        return "{}";
    }

    /**
     * Applies the stored preferred UI language at startup; a null or empty value leaves the
     * current locale unchanged.
     */
    protected void overrideLocaleOnStartup() {
        String locale = mApplicationController.getPreferredNativeUILanguage();
        if (locale != null && !locale.equals("")) {
            mApplicationController.changePreferredNativeUILanguage(this, locale);
        }
    }

    /**
     * Stores the value, then tries it as a JSON track object and otherwise matches it
     * case-insensitively against the player's track codes. Returns the player's answer on the JSON
     * path, true on a code match and false when nothing matches or no player exists.
     */
    private boolean setAudioTrack(String value) {

        boolean set = false;
        mSelectedAudioId = value;
        if (mFoMediaPlayer != null) {

            Gson gson = new Gson();
            FoMediaPlayerAudioTrack track = null;
            // first try to parse the input as json object
            try {

                track = gson.fromJson(value, FoMediaPlayerAudioTrack.class);
                // An empty value, which Gson reads as null, goes to the code matching path.
                if (track == null) {
                    throw new JsonSyntaxException("No audiotrack object: " + value);
                }
                Log.d(TAG, "audiotracks: Set audiotrack with object with name: " + track.getName() + " and id: " + value);
                addConsoleText("audiotracks: Set audiotrack with name: " + track.getName() + " and id: " + value);
                // Storing the track's code instead of the raw JSON means onPlaybackStarted applies
                // it again through the code-matching path.
                mSelectedAudioId = track.getCode();
                set = mFoMediaPlayer.setAudioTrack(track);

            } catch (JsonSyntaxException jse) {

                // No match, for example before the stream has started, leaves track null and set
                // false, but mSelectedAudioId keeps the value for onPlaybackStarted.
                List<FoMediaPlayerAudioTrack> items = mFoMediaPlayer.getAudioTracks();
                for (FoMediaPlayerAudioTrack item : items) {

                    String code = (item.getCode() != null) ? item.getCode() : "";
                    if (code.equalsIgnoreCase(value)) {
                        addConsoleText("Audiotrack: Set audiotrack with id: " + item + " - " + value);
                        track = item;
                        mFoMediaPlayer.setAudioTrack(track);
                        // On this path true is returned without checking what setAudioTrack
                        // returns.
                        set = true;
                        break;
                    }
                }
                if (track == null) {
                    addConsoleText("audiotracks: No audiotracks available until stream is started (" + value + ")");
                }
            } // end: try
        } // end: foMediaPlayer != null

        return set;
    }

    /**
     * Records the value, read again by loadWidgetPortal and onWidgetPortalIsImmersiveMode; true
     * hides the status and navigation bars with sticky immersive flags and a stable full-screen
     * layout, false restores the default visible system UI.
     */
    protected void setImmersiveMode(boolean value) {
        mImmersiveMode = value;
        if (value) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    @Override
    public boolean onWidgetPortalIsImmersiveMode() {
        return mImmersiveMode;
    }

    /**
     * Stores the request for loadWidgetPortal, then maps it: unlocked follows the sensor, locked
     * landscape or portrait follows the sensor within that axis, and any other locked value, for
     * example an empty string, gives fixed portrait.
     */
    protected void setOrientation(String orientation, boolean orientationLock) {

        this.mOrientation = orientation;
        this.mOrientationLock = orientationLock;

        // trigger set
        if (!orientationLock) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            if (orientation.equalsIgnoreCase("landscape")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else if (orientation.equalsIgnoreCase("portrait")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                // Only this case fixes the orientation without the sensor; landscape and portrait
                // compare without case.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Posted to the UI thread so player and cast callbacks can call it directly; true keeps the
     * screen awake through the window flag, false lets it sleep again.
     */
    private void keepScreenOn(final boolean value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (value) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });

    }

    /**
     * Points mFoMediaPlayer at the chosen player, registers this activity as its callback listener
     * and unregisters the other one; moving to REMOTE also stops a playing local stream. It runs
     * on every cast state change, so repeated calls with the same location just register again,
     * and the console line is written only when the location actually changes.
     */
    private void changePlayer(PlaybackLocation location) {

        if (location == PlaybackLocation.LOCAL) {
            if (mPlaybackLocation != PlaybackLocation.LOCAL) {
                addConsoleText("Change to local player");
            }
            mLocalFoMediaPlayerFragment.registerFoMediaPlayerCallbackListener(this);
            mFoMediaPlayer = mLocalFoMediaPlayerFragment;
            mPlaybackLocation = PlaybackLocation.LOCAL;

            if (mChromecastFoMediaPlayerFragment != null) {
                mChromecastFoMediaPlayerFragment.unregisterFoMediaPlayerCallbackListener();
            }

        } else if (location == PlaybackLocation.REMOTE) {
            if (mPlaybackLocation != PlaybackLocation.REMOTE) {
                addConsoleText("Change to remote player");
            }
            mChromecastFoMediaPlayerFragment.registerFoMediaPlayerCallbackListener(this);
            mFoMediaPlayer = mChromecastFoMediaPlayerFragment;
            mPlaybackLocation = PlaybackLocation.REMOTE;

            mLocalFoMediaPlayerFragment.unregisterFoMediaPlayerCallbackListener();

            if (mLocalFoMediaPlayerFragment != null && mLocalFoMediaPlayerFragment.isPlaying()) {
                mLocalFoMediaPlayerFragment.stop();
            }
        }
    }

    /**
     * Any exception from the event logger is swallowed so that logging never breaks a lifecycle or
     * callback step.
     */
    private void logEvent(String value) {
        try {
            Mint.logEvent(value);
        } catch (Exception e) {
            // noop
        }
    }

    // --------------------------------------------------
    // handle should the portal never load
    // --------------------------------------------------
    private void startPortalLoadedResponseHandler() {
        // assume webview is not loaded as expected

        mNoPortalLoadedResponseHandler.removeCallbacks(mNoPortalLoadedResponseRunnable);
        // Any earlier timeout is removed first, so only the latest page load can show this error;
        // the portal-loaded callback and onPause remove it before it fires.
        mNoPortalLoadedResponseRunnable = new Runnable() {
            public void run() {
                showErrorFragment(
                        getString(R.string.widgetportal_error_loading_environment_title),
                        getString(R.string.widgetportal_error_loading_environment),
                        getString(R.string.generic_retry_button),
                        "",
                        true, false, ERROR_ID_RETRY, false, getString(R.string.fragment_error_open_settings));
            }
        };
        mNoPortalLoadedResponseHandler.postDelayed(mNoPortalLoadedResponseRunnable, WIDGETPORTAL_LOADED_CALLBACK_TIMEOUT);
    }

    // --------------------------------------------------
    // playback
    // --------------------------------------------------
    private void initPlayback() {

        // Local playback keeps the screen awake; remote playback lets it sleep and hides IDLE cast
        // states until the remote stream starts.
        if (mPlaybackLocation == PlaybackLocation.LOCAL) {
            keepScreenOn(true);
            logEvent("JS_PLAY_LOCAL");
        } else {
            keepScreenOn(false);

            // Cleared again by onPlaybackStarted, onPlayerError, onCompletion and
            // onCastDisconnected.
            mIgnoreIdleUntilPlaybackStarted = true;
            logEvent("JS_PLAY_REMOTE");
        }
    }

    // ------------------------------------------------------
    // Splash listener
    // ------------------------------------------------------
    @Override
    public void onSplashFinished() {
        // onWidgetPortalFragmentOnPortalLoaded asks the splash to finish, and this callback then
        // removes it along with the container background.
        removeSplash();
    }

    // ------------------------------------------------------
    // FoMediaPlayer callbacks
    // ------------------------------------------------------
    @Override
    public void onPlayerLifeCycleResume() {
        // The portal is loaded from here, once the player surface exists, so the page can place
        // and start video as soon as it runs; later calls reload the page only if it was
        // invalidated and otherwise just apply the remembered layout again.
        addConsoleText("Player surface initialised");
        addPlayerTouchEventListeners();

        loadWidgetPortal();
    }

    /**
     * Buffering callbacks are only passed to analytics along with the active player.
     */
    @Override
    public void onPlayerBuffering(int value) {
        mAnalytics.onPlayerBuffering(mFoMediaPlayer);
    }

    @Override
    public void onPlayerBufferingEnded() {
        mAnalytics.onPlayerBufferingEnded(mFoMediaPlayer);
    }

    @Override
    public void onPlayerError(FoMediaPlayerError error, String internalErrorDescription) {
        // Sends the error code with duration and position to the portal; if reading them throws,
        // the same code is sent with 0 and 0 so the page still learns of the error.
        Log.e(TAG, "onPlayerError: " + error.getCode() + ", " + internalErrorDescription);
        if (mWidgetPortalMultiscreenFragment != null) {
            try {
                mWidgetPortalMultiscreenFragment.onStateChanged(error.getCode(),
                        mFoMediaPlayer.getDuration(),
                        mFoMediaPlayer.getPosition(),
                        internalErrorDescription);

                addConsoleText("Player error: " + error + " (" + internalErrorDescription + "), internalErrorDescription: " + internalErrorDescription);
            } catch (Exception e) {
                Log.e(TAG, "onPlayerError failed with an exception when trying to get duration or position", e);
                addConsoleText("Player error (exception): " + error + " (" + internalErrorDescription + "), internalErrorDescription: " + internalErrorDescription);

                // Reached only when getDuration or getPosition threw inside the try.
                mWidgetPortalMultiscreenFragment.onStateChanged(error.getCode(),
                        0,
                        0,
                        internalErrorDescription);
            }
        }
        mAnalytics.onPlaybackFailed(error, internalErrorDescription);
        mIgnoreIdleUntilPlaybackStarted = false;

        logEvent("FOMEDIAPLAYER_ONPLAYERERROR_" + error + "_" + internalErrorDescription);
    }

    @Override
    public void onCompletion() {
        // Reports code 20, the same end-of-stream code used when a suspended stream is stopped.
        if (mWidgetPortalMultiscreenFragment != null) {
            mWidgetPortalMultiscreenFragment.onStateChanged(STATE_CHANGED_ON_EDGE_OF_STREAM_REACHED, mFoMediaPlayer.getDuration(), mFoMediaPlayer.getPosition(), "");
        }

        // Playback has ended, so the screen may sleep and IDLE cast states are no longer hidden.
        keepScreenOn(false);
        mIgnoreIdleUntilPlaybackStarted = false;
    }

    @Override
    public void onStreamOpened() {

        // Code 1 tells the page the stream opened, with the player's current duration and
        // position.
        if (mWidgetPortalMultiscreenFragment != null) {
            mWidgetPortalMultiscreenFragment.onStateChanged(STATE_CHANGED_ON_STREAM_STARTED, mFoMediaPlayer.getDuration(), mFoMediaPlayer.getPosition(), "");
        }
        mAnalytics.onStreamOpened(mFoMediaPlayer);
    }

    @Override
    public void onDebug(String value) {
        addConsoleText(value);
    }

    @Override
    public void onSubtitlesUpdated(List<FoMediaPlayerSubtitle> mediaPlayerSubtitles, int defaultSubtitleIndex) {

        // The stored choice is applied again because the player may have replaced its track list;
        // empty, none and off are skipped since there is nothing to select.
        for (FoMediaPlayerSubtitle subtitle : mediaPlayerSubtitles) {
            Log.d(TAG, "Subtitles: onSubtitlesUpdated: " + subtitle);
        }
        // re-apply default stored value on subs updated
        if (mSelectedSubtitleId != null && !mSelectedSubtitleId.equals("") && !mSelectedSubtitleId.equals("none")
                && !mSelectedSubtitleId.equals("off")) {
            // setSubtitles stores the same value again, so the comparison above still holds for
            // the next update.
            setSubtitles(mSelectedSubtitleId);
        }
        if (mWidgetPortalMultiscreenFragment != null) {
            mWidgetPortalMultiscreenFragment.onSubtitlesUpdatedEvent(translateSubtitlesCodes(mediaPlayerSubtitles));
        }
    }

    @Override
    public void onPlaybackStarted() {

        // do not ignore playback idle until
        this.mIgnoreIdleUntilPlaybackStarted = false;
        // A stream that starts while the activity is in the background, for example one opened
        // just before onPause, is stopped at once; remote playback may start while hidden.
        if (!mUiVisible && mPlaybackLocation == PlaybackLocation.LOCAL) {

            // dont start playback if UI is not visible
            if (mLocalFoMediaPlayerFragment != null) {
                mLocalFoMediaPlayerFragment.stop();
            }
        }

        mAnalytics.onPlaybackStarted(mFoMediaPlayer);

        logEvent("FOMEDIAPLAYER_PLAYBACKSTARTED_" + mPlaybackLocation);
        // re-apply default stored value on playback start
        if (mSelectedAudioId != null && !mSelectedAudioId.equals("") && mFoMediaPlayer != null) {
            // The stored audio choice is applied now because tracks are known only once playback
            // has started.
            setAudioTrack(mSelectedAudioId);
        }
    }

    @Override
    public void onPlaybackPaused() {
        mAnalytics.onPlaybackPaused(mFoMediaPlayer);
    }

    @Override
    public void onPlaybackStop() {
        mAnalytics.onPlaybackStop(mFoMediaPlayer);
    }

    @Override
    public void onPlaybackStopped() {
        // Clearing the keep-screen-on flag here also covers stops not requested by the portal.
        mAnalytics.onPlaybackStopped(mFoMediaPlayer);
        keepScreenOn(false);
    }

    @Override
    public void requestMetaData() {
        // Asks the page for metadata; onCastStateChanged also calls this when a local stream
        // should move to the cast device on connect.
        if (mWidgetPortalMultiscreenFragment != null) {
            mWidgetPortalMultiscreenFragment.onMetaDataRequested();
        }

        logEvent("FOMEDIAPLAYER_REQUESTMETADATA");
    }

    @Override
    public Map<String, String> getDrmInfo() {
        // Null until the portal has called onWidgetPortalSetDrmInfo.
        return mDrmInfoMap;
    }

    @Override
    public String getPlayerMac() {
        // The player receives the same value that the portal gets from
        // onWidgetPortalFragmentGetMacAddress.
        return mWidgetPortalController.getMac();
    }

    /**
     * Ad callbacks are passed to analytics along with the active player.
     */
    @Override
    public void onAdSession(AdSession session, JSONObject payload) {
        mAnalytics.onAdSession(session, payload, mFoMediaPlayer);
    }

    @Override
    public void onAdBreakEnd(JSONObject payload) {
        mAnalytics.onAdBreakEnd(payload, mFoMediaPlayer);
    }

    @Override
    public void onAdBreakStart(JSONObject payload) {
        mAnalytics.onAdBreakStart(payload, mFoMediaPlayer);
    }

    @Override
    public void onAdEnd(JSONObject payload) {
        mAnalytics.onAdEnd(payload, mFoMediaPlayer);
    }

    @Override
    public void onAdStart(JSONObject payload) {
        mAnalytics.onAdStart(payload, mFoMediaPlayer);
    }

    // ------------------------------------------------------
    // WidgetPortal callbacks
    // ------------------------------------------------------

    @Override
    public void onWidgetPortalFragmentOnPortalLoaded() {
        // The service starts only while visible, since onPause stops it; the load timeout is
        // cancelled and the splash is asked to finish, which leads to onSplashFinished.
        if (mUiVisible) {
            mWidgetPortalController.startWidgetPortalService();
        }
        mNoPortalLoadedResponseHandler.removeCallbacks(mNoPortalLoadedResponseRunnable);

        // The tagged splash fragment is cast to SplashInterface, so any fragment added under this
        // tag must implement it.
        Fragment fragment = getFragmentManager().findFragmentByTag(TAG_FRAGMENT_SPLASH);
        if (fragment != null) {
            ((SplashInterface) fragment).finishSplash();
        }

        logEvent("JS_ON_PORTAL_LOADED");
    }

    @Override
    public void onWidgetPortalFragmentFinishActivity() {
        // check backbutton timestamp
        if ((System.currentTimeMillis() - mBackButtonTimestamp) > DELAY_BACKBUTTON) {
            // A request more than 4000 ms after the last toast shows the toast again and restarts
            // the window; one within it closes. For example a toast at 10000 ms and a request at
            // 12500 ms is 2500 apart and closes, while one at 15000 ms is 5000 apart and shows the
            // toast again.
            mToastService.showToast(AbstractMultiscreenActivity.this, getString(R.string.toast_close), Toast.LENGTH_SHORT);
            mBackButtonTimestamp = System.currentTimeMillis();
        } else {
            mToastService.cancelToast();
            mWidgetPortalController.invalidateWidgetPortal();
            finish();
        }
    }

    @Override
    public void onWidgetPortalFragmentError(int code, String url) {
        Log.e(TAG, "onWidgetPortalFragmentError: " + code + ", failing url: " + url);
    }

    @Override
    public void onWidgetPortalFragmentFullScreen() {

        // mFullScreen is remembered so loadWidgetPortal can return to fullscreen after a player
        // re-initialisation.
        setImmersiveMode(true);
        mFoMediaPlayer.fullscreen();
        mFullScreen = true;
    }

    @Override
    public void onWidgetPortalFragmentSetImmersiveMode(boolean value) {
        setImmersiveMode(value);
    }

    @Override
    public void onWidgetPortalFragmentSetVideo(int x, int y, int width, int height) {
        // This form passes false, so it leaves immersive mode if it was on.
        onWidgetPortalFragmentSetVideo(x, y, width, height, false);
    }

    @Override
    public void onWidgetPortalFragmentSetVideo(int x, int y, int width, int height, boolean isImmersiveMode) {

        // Immersive mode is changed only when it differs from the requested value, so repeated
        // layout calls do not reset the system UI flags.
        if (mImmersiveMode != isImmersiveMode) {
            setImmersiveMode(isImmersiveMode);
        }

        // store video position and size
        mX = x;
        mY = y;
        mWidth = width;
        mHeight = height;

        // Any rectangle ends fullscreen, and the stored values are what loadWidgetPortal applies
        // again later.
        mFoMediaPlayer.setVideo(x, y, width, height);
        mFullScreen = false;
    }

    @Override
    public void onWidgetPortalFragmentPlay(String url) {

        // Analytics hears of the start first, then initPlayback sets screen and idle handling for
        // the current location; clearing the suspension keeps the delayed stop from onPause from
        // acting on this new stream.
        mAnalytics.onPlaybackStart(mFoMediaPlayer, url, null);

        initPlayback();
        mPlaybackSuspended = false;
        mFoMediaPlayer.play(url);

        addConsoleText("Playback location: " + mPlaybackLocation);
        addConsoleText("Play stream: " + url);
    }

    @Override
    public void onWidgetPortalFragmentPlay(String url, String options) {

        // Options that are not valid JSON are logged and replaced by an empty object, so playback
        // still starts.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(options);
        } catch (JSONException e) {
            Log.e(TAG, "Could not parse options to JSON object", e);
        }

        mAnalytics.onPlaybackStart(mFoMediaPlayer, url, jsonObject);

        initPlayback();
        mFoMediaPlayer.play(url, jsonObject);

        addConsoleText("Playback location: " + mPlaybackLocation);
        addConsoleText("Play stream: " + url);
        addConsoleText("Options: " + options);
    }

    @Override
    public void onWidgetPortalFragmentStop() {
        addConsoleText("Stop called");
        // Clearing the suspension makes the pending ten-minute runnable do nothing when it fires.
        keepScreenOn(false);
        mFoMediaPlayer.stop();
        mPlaybackSuspended = false;
    }

    @Override
    public void onWidgetPortalFragmentPause() {
        addConsoleText("Pause called");
        // An explicit pause from the page replaces the suspension, so the delayed stop from
        // onPause no longer acts.
        mFoMediaPlayer.pause();
        mPlaybackSuspended = false;
    }

    @Override
    public long onWidgetPortalFragmentGetDuration() {
        long result = mFoMediaPlayer.getDuration();
        addConsoleText("Get duration: " + result + " ms");
        return result;
    }

    @Override
    public long onWidgetPortalFragmentGetPosition() {
        long result = mFoMediaPlayer.getPosition();
        addConsoleText("Get position: " + result + " ms");
        return result;
    }

    @Override
    public void onWidgetPortalFragmentSetPosition(long value) {
        addConsoleText("Set position: " + value + " ms");
        mFoMediaPlayer.setPosition(value);
        mAnalytics.onPlayerSetPosition(value, mFoMediaPlayer);
    }

    @Override
    public void onWidgetPortalFragmentResume(long position) {

        // The player is resumed first; a position of 0 or more then seeks there, while -1 or less
        // resumes where it stopped. For example resume(30000) continues and then jumps to 30000
        // ms.
        mFoMediaPlayer.resume();
        if (position > -1) {
            mFoMediaPlayer.setPosition(position);
            mAnalytics.onPlayerSetPosition(position, mFoMediaPlayer);
        }
    }

    @Override
    public boolean onWidgetPortalFragmentIsPlaying() {
        // These queries return false instead of failing while no player exists yet.
        boolean result = false;
        if (mFoMediaPlayer != null) {
            result = mFoMediaPlayer.isPlaying();
        }
        return result;
    }

    @Override
    public boolean onWidgetPortalFragmentAudioTracksSupported() {
        boolean result = false;
        if (mFoMediaPlayer != null) {
            result = mFoMediaPlayer.isAudioTracksSupported();
        }
        return result;
    }

    @Override
    public boolean onWidgetPortalFragmentSubtitlesSupported() {
        boolean result = false;
        if (mFoMediaPlayer != null) {
            result = mFoMediaPlayer.isSubtitlesSupported();
        }
        return result;
    }

    @Override
    public String onWidgetPortalFragmentGetTypeDetail() {
        // The generation prefix is joined with the local player's version by an underscore; the
        // local fragment is used even while casting.
        return APP_GENERATION + "_" + mLocalFoMediaPlayerFragment.getFoPlayerVersion();
    }

    @Override
    public String onWidgetPortalFragmentGetMacAddress() {
        return mWidgetPortalController.getMac();
    }

    @Override
    public String onWidgetPortalFragmentGetSerial() {
        return Util.getSerial(this);
    }

    @Override
    public String onWidgetPortalFragmentGetOTTNetworkID() {

        String ottNetworkId = "";

        if (mLocalFoMediaPlayerFragment != null) {
            // Empty string when no local player exists; otherwise the DRM identifier reported by
            // the local player.
            ottNetworkId = mLocalFoMediaPlayerFragment.getDrmUniqueIdentifier(this);
        }

        return ottNetworkId;
    }

    @Override
    public void onWidgetPortalFragmentSendMediaInfo(String json) {
        if (mAnalytics != null) {
            mAnalytics.onSendMediaInfo(this, json);
        }
    }

    @Override
    public void onWidgetPortalFragmentSetValue(String key, String value) {
        // Key-value storage is handled entirely by the portal controller.
        mWidgetPortalController.setKeyValue(key, value);
    }

    @Override
    public String onWidgetPortalFragmentGetValue(String key, String defaultValue) {
        return mWidgetPortalController.getKeyValue(key, defaultValue);
    }

    @Override
    public void onWidgetPortalFragmentSetOrientation(String value, boolean orientationLock) {
        setOrientation(value, orientationLock);
    }

    @Override
    public void onWidgetPortalFragmentLoadExternalUri(String url, String target, String options) {
        // The URL is opened with ACTION_VIEW by whatever app handles it; if none does, or parsing
        // fails, the exception is only logged.
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(url));
            startActivity(browserIntent);
        } catch (Exception e) {
            Log.e(TAG, "Could not open url", e);
        }
    }

    @Override
    public boolean onWidgetPortalFragmentSetClosedCaption(String value) {

        // Applies the value only when the closed-caption callback is enabled in settings, and
        // returns true either way.
        if (mSettingController.getSetting().isWidgetPortalCallbackClosedCaptionEnabled()) {
            setSubtitles(value);
        }

        return true;
    }

    @Override
    public void onWidgetPortalFragmentSubtitleEnable(boolean value) {
        if (mFoMediaPlayer != null) {
            mFoMediaPlayer.enableSubtitles(value);
        }
    }

    @Override
    public boolean onWidgetPortalFragmentSetSubtitleLanguage(String value, String internalId) {

        // Returns setSubtitles' result only when the subtitle callback is enabled in settings;
        // otherwise nothing is changed and false is returned.
        if (mSettingController.getSetting().isWidgetPortalCallbackSubtitlesEnabled()) {
            return setSubtitles(value);
        }

        return false;
    }

    @Override
    public boolean onWidgetPortalFragmentSetSubtitleLanguage(FoMediaPlayerSubtitle value) {

        boolean result = false;
        if (mFoMediaPlayer != null) {
            if (mSettingController.getSetting().isWidgetPortalCallbackSubtitlesEnabled()) {
                result = true;
            }
        }

        return result;
    }

    @Override
    public List<FoMediaPlayerSubtitle> onWidgetPortalFragmentGetSubtitles() {

        // An empty list is returned while no player exists.
        if (mFoMediaPlayer != null) {
            return translateSubtitlesCodes(mFoMediaPlayer.getSubtitles());
        }

        return new ArrayList<FoMediaPlayerSubtitle>();
    }

    @Override
    public List<FoMediaPlayerAudioTrack> onWidgetPortalFragmentGetAudioTracks() {
        if (mFoMediaPlayer != null) {
            return mFoMediaPlayer.getAudioTracks();
        }
        return new ArrayList<FoMediaPlayerAudioTrack>();
    }

    @Override
    public boolean onWidgetPortalFragmentSetAudioLanguage(String language, String audioTrackId) {
        boolean result = false;
        if (mFoMediaPlayer != null) {
            // Goes through setAudioTrack, so the choice is remembered and applied again when
            // playback starts.
            result = setAudioTrack(language);
        }
        return result;
    }

    @Override
    public String onWidgetPortalFragmentGetName() {
        return mWidgetPortalController.getDeviceName();
    }

    @Override
    public boolean onWidgetPortalIsOnline() {
        return mApplicationController.isOnline();
    }

    @Override
    public ConnectionType onWidgetPortalGetConnectionType() {
        return mApplicationController.getConnectionType();
    }

    @Override
    public List<Download> onWidgetPortalListDownloads() {
        return mDownloadController.getDownloads(-1);
    }

    @Override
    public Download onWidgetPortalStartDownload(Download download) {
        return mDownloadController.startDownload(download);
    }

    @Override
    public void onWidgetPortalDeleteDownload(Download download) {
        mDownloadController.deleteDownload(download);
    }

    @Override
    public void onWidgetPortalUpdateDownload(Download download) {
        // Only the position, last-viewed time, expiry and title are updated, looked up by the
        // download's uuid.
        mDownloadController.updateDownload(download.getUuid(),
                download.getLastPosition(),
                download.getLastViewed(),
                download.getExpire(),
                download.getTitle());
    }

    @Override
    public long onWidgetPortalGetCastingManagerVersion() {
        // Fixed version 1 of the casting interface.
        return 1;
    }

    @Override
    public long onWidgetPortalGetDownloadManagerVersion() {
        return mDownloadController.getDownloadControllerVersion();
    }

    @Override
    public void onWidgetPortalFragmentOpenDebugSettings() {
        // The portal opens the debug settings without the password prompt used by the corner
        // sequence.
        openDebugSettings(false);
    }

    @Override
    public void onWidgetPortalFragmentSetExternalSubtitlePath(String path) {

        // The stored subtitle id is cleared so onSubtitlesUpdated does not select an earlier track
        // over the external file; with a null path only the id is cleared.
        if (mFoMediaPlayer != null) {

            // reset current selected subs id
            mSelectedSubtitleId = "";
            if (path != null) {
                mFoMediaPlayer.setExternalSubtitlePath(path);
            }
        }
    }

    @Override
    public List<CastingDevice> onWidgetPortalFragmentGetAvailableCastingDevices() {
        // An empty list is returned when casting is not supported.
        if (mChromecastFoMediaPlayerFragment != null) {
            addConsoleText("Available casting devices: " + mChromecastFoMediaPlayerFragment.getAvailableDevices().size());
            return mChromecastFoMediaPlayerFragment.getAvailableDevices();
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public void onWidgetPortalFragmentConnectToCastingDevice(String deviceId, boolean playOnConnect) {

        if (mChromecastFoMediaPlayerFragment != null) {
            addConsoleText("Connect to casting device: " + deviceId);
            // The connection result arrives later through onCastStateChanged, which uses this flag
            // to decide whether local playback moves to the cast device.
            mChromecastPlayOnConnect = playOnConnect;
            mChromecastFoMediaPlayerFragment.connect(deviceId);
        } else {
            Log.d(TAG, "No casting device found");
        }

        logEvent("JS_CONNECT_TO_CASTING_DEVICE");
    }

    @Override
    public void onWidgetPortalFragmentDisconnectFromCastingDevice() {
        if (mChromecastFoMediaPlayerFragment != null) {
            addConsoleText("Disconnect from casting device");
            mChromecastFoMediaPlayerFragment.disconnect();
        }

        logEvent("JS_DISCONNECT_FROM_CASTING_DEVICE");
    }

    @Override
    public CastingDevice onWidgetPortalFragmentGetCastingDevice() {
        if (mChromecastFoMediaPlayerFragment != null) {
            return mChromecastFoMediaPlayerFragment.getCastingDevice();
        }
        return null;
    }

    @Override
    public CastingSession onWidgetPortalFragmentGetCastingSession() {
        if (mChromecastFoMediaPlayerFragment != null) {
            return mChromecastFoMediaPlayerFragment.getCastingSession();
        }
        return null;
    }

    @Override
    public CastingConnectionState onWidgetPortalFragmentGetCastingConnectionState() {

        if (mChromecastFoMediaPlayerFragment != null) {
            return mChromecastFoMediaPlayerFragment.getCastingConnectionState();
        }
        // Without a casting fragment the portal always sees no devices.
        return CastingConnectionState.NO_DEVICES_AVAILABLE;
    }

    @Override
    public void onWidgetPortalSetMetadata(String metadata) {
        // Parses the metadata and, when play-on-connect captured local options, overrides its
        // position and autoplay before passing both the object and the raw string to the cast
        // player. Invalid JSON sets both to null, and the captured options are always cleared, so
        // they apply to one metadata call only.
        if (mChromecastFoMediaPlayerFragment != null) {

            addConsoleText("Metadata received for casting");
            Gson gson = new Gson();

            // validation of json
            FoMediaPlayerMetadata metadataObject = null;
            try {
                // For example options captured at 60000 ms while playing give the metadata
                // position 60000 and autoplay true.
                metadataObject = gson.fromJson(metadata, FoMediaPlayerMetadata.class);
                if (metadataObject != null) {

                    addConsoleText("Chromecast play url: " + metadataObject.getPlayUrl());
                    if (mChromecastPlayOnConnect) {
                        if (mFoCastingPlayOptions != null) {
                            metadataObject.setPosition(mFoCastingPlayOptions.getPosition());
                            metadataObject.setAutoPlay(mFoCastingPlayOptions.isAutoplay());
                        }
                    }
                }
            } catch (JsonSyntaxException jse) {
                // JsonSyntaxException extends JsonParseException, so syntax errors are caught here
                // and other parse failures by the next catch.
                Log.e(TAG, "The metadata json was syntactically incorrect (2): " + metadata, jse);
                metadata = null;

            } catch (JsonParseException jpe) {
                Log.e(TAG, "The metadata json was syntactically incorrect (3): " + metadata, jpe);
                metadata = null;
            }

            // defaults
            mFoCastingPlayOptions = null;

            // set metadata
            mChromecastFoMediaPlayerFragment.setMetadata(metadataObject, metadata);

            logEvent("JS_SET_METADATA");
        }
    }

    @Override
    public boolean onWidgetPortalFragmentHasNotification(String id) {
        return mNotificationController.contains(id);
    }

    @Override
    public List<Notification> onWidgetPortalFragmentListNotification() {
        return mNotificationController.list();
    }

    @Override
    public void onWidgetPortalFragmentScheduleNotification(Notification notification) {
        // Each schedule and cancel uses an intent for NotificationReceiver, which handles the
        // notification when it fires.
        mNotificationController.schedule(new Intent(this, NotificationReceiver.class), notification);
    }

    @Override
    public void onWidgetPortalFragmentCancelNotification(String id) {
        mNotificationController.delete(new Intent(this, NotificationReceiver.class), id);
    }

    @Override
    public boolean onWidgetPortalFragmentSupportsNotifications() {
        return mNotificationController.isSupported();
    }

    @Override
    public void onWidgetPortalSetDrmInfo(Map<String, String> drminfo) {
        // Replaced wholesale on each call; the player reads it through getDrmInfo.
        mDrmInfoMap = drminfo;
    }

    @Override
    public void onWidgetPortalFragmentSetNativeUILanguage(String value) {
        mApplicationController.setPreferredNativeUILanguage(this, value);
    }

    @Override
    public void onWidgetPortalSetSystemProperties(String json) {
        // Null or empty JSON is ignored, so earlier stored system properties are kept.
        if (json != null && !json.equals("")) {
            mApplicationController.putString("KEY_SYSTEM_PROPERTIES", json);
        }
    }

    @Override
    public void onWidgetPortalSetSendPlayerToBack() {
        addConsoleText("Player view send to back");
        // bringToFront puts a view on top of its siblings, so raising the casting container and
        // then the webview leaves the webview on top and the local player below both.
        mCastingMediaPlayerContainer.bringToFront();
        mWebviewContainer.bringToFront();
    }

    @Override
    public void onWidgetPortalSetSendPlayerToFront() {
        addConsoleText("Player view send to front");
        // Only the local player container is raised, putting it above the webview and the casting
        // container.
        mMediaPlayerContainer.bringToFront();
    }

    @Override
    public void onWidgetPortalFragmentShowDebugConsole() {
        // Lets the page turn the debug console on even when the setting is off; the flag stays on
        // for later portal loads.
        mShowDebugMediaInfoPlayerFragment = true;
        loadDebugConsoleFragment();
    }

    @Override
    public void onWidgetPortalFragmentAdConsent(String status) {
        if (mAnalytics != null) {
            mAnalytics.onAdConsent(status);
        }
    }

    @Override
    public String onWidgetPortalFragmentGetWebloginPassword() {
        // No password is ever given to the page.
        return "";
    }

    @Override
    public boolean onWidgetPortalFragmentOnTouch(View view, MotionEvent motionEvent) {
        // Returning false leaves every touch for the page's own handling.
        return false;
    }

    @Override
    public void onWidgetPortalFragmentShowMenu() {
    }

    @Override
    public void onWidgetPortalFragmentHideMenu() {

    }

    @Override
    public void onWidgetPortalFragmentShowNavigationMenu() {

    }

    @Override
    public void onWidgetPortalFragmentHideNavigationMenu() {

    }

    @Override
    public void onWidgetPortalLoadOfflinePortal() {

    }

    @Override
    public void onWidgetPortalLoadOnlinePortal() {

    }

    // ------------------------------------------------------
    // Error Fragment callbacks
    // ------------------------------------------------------
    @Override
    public void onErrorFragmentListenerOk(int errorId) {
        // Only the retry id reloads the portal; other ids from the OK button do nothing here.
        // Without players the routing request failed: it is made again, and its success creates
        // the players, which then load the portal.
        if (errorId == ERROR_ID_RETRY) {
            removeErrorFragment();
            if (mFoMediaPlayer == null) {
                loadRequestRoutingData();
            } else {
                loadWidgetPortal();
            }
        }
    }

    @Override
    public void onErrorFragmentListenerCancel(int errorId) {
        // Cancel closes the activity whatever the error id.
        finish();
    }

    @Override
    public void onErrorFragmentListenerOptional(int errorId) {
        try {
            // The optional button opens the system settings; failure to start them is only logged.
            Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
            startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "Could not open settings");
        }
    }

    // ------------------------------------------------------
    // Application callbacks
    // ------------------------------------------------------

    @Override
    public void onApplicationServiceNetworkChange(boolean isOnline, ConnectionType connectionType) {
        addConsoleText("onApplicationServiceNetworkChange " + isOnline + " " + connectionType);
        // Every change is passed to the page, online or not.
        if (mWidgetPortalMultiscreenFragment != null) {
            mWidgetPortalMultiscreenFragment.onNetworkChangedEvent(isOnline, connectionType);
        }

        // Only the no-network error retries automatically, and the flag is cleared first so one
        // change triggers one reload.
        if (mNoNetworkErrorFragmentVisible) {
            mNoNetworkErrorFragmentVisible = false;

            // reset visibility
            removeErrorFragment();
            // auto reload widgetportal
            loadWidgetPortal();
        }
    }

    // ------------------------------------------------------
    // Chromecast callbacks
    // ------------------------------------------------------
    @Override
    public void onCastDeviceListChanged(List<CastingDevice> devices) {
        if (mWidgetPortalMultiscreenFragment != null) {
            mWidgetPortalMultiscreenFragment.onCastDeviceListChanged(devices);
        }
    }

    @Override
    public void onCastStateChanged(CastingConnectionState state, CastingDevice device, CastingSession session) {

        if (mWidgetPortalMultiscreenFragment != null) {

            // While local playback is in progress an IDLE cast state is ignored;
            // only CONNECTING is forwarded, reported as BUFFERING
            boolean playbackInProgress = mLocalFoMediaPlayerFragment.isPlaying() || mLocalFoMediaPlayerFragment.isPaused();
            // IDLE is ignored while the local player is playing or paused, and while a remote
            // start from initPlayback is pending (until playback starts, fails, completes or the
            // device disconnects); any other play state is forwarded unchanged.
            boolean ignoreIdle = ((playbackInProgress || mIgnoreIdleUntilPlaybackStarted) && session.getPlayState() == PlayState.IDLE);
            // Example: while a local stream is playing, CONNECTING with an IDLE session reaches
            // the page as CONNECTING with BUFFERING, while CONNECTED with an IDLE session is not
            // forwarded; the switch below still runs in both cases.
            if (ignoreIdle) {

                if (state == CastingConnectionState.CONNECTING) {

                    // Inject BUFFERING on idle
                    session.setPlayState(PlayState.BUFFERING);
                    mWidgetPortalMultiscreenFragment.onCastStateChanged(state, device, session);

                    Log.d(TAG, "Cast: " + state + " " + session.getPlayState());
                    addConsoleText("Casting state: " + state + ", " + session.getPlayState());
                }
            } else {
                mWidgetPortalMultiscreenFragment.onCastStateChanged(state, device, session);

                Log.d(TAG, "Cast: " + state + " " + session.getPlayState());
                addConsoleText("Casting state: " + state + ", " + session.getPlayState());
            }
        }

        // Independently of what the page saw, CONNECTED moves playback to the remote player and
        // lets the screen sleep, while CONNECTING, NO_DEVICES_AVAILABLE and DISCONNECTED return it
        // to the local player.
        switch (state) {
            case CONNECTED:

                // Only a connect to an idle cast session hands over local playback; a session
                // already playing just switches the player.
                if (session.getPlayState() == PlayState.IDLE) {
                    // Read before the local stop below, which would otherwise make the stream look
                    // neither playing nor paused.
                    boolean isPlaying = (mLocalFoMediaPlayerFragment.isPlaying() || mLocalFoMediaPlayerFragment.isPaused());

                    // With play-on-connect the local position is captured with autoplay unless the
                    // stream was paused, and the local stream stops; for example playing at 60000
                    // ms gives options of 60000 and true. A local stream that was playing or
                    // paused then requests metadata, which onWidgetPortalSetMetadata sends to the
                    // cast device.
                    if (mChromecastPlayOnConnect) {
                        // play on connect has it own method of starting playback
                        // on connected changes the media player to remote
                        mFoCastingPlayOptions = new FoCastingPlayOptions(mLocalFoMediaPlayerFragment.getPosition(),
                                !mLocalFoMediaPlayerFragment.isPaused());
                        mLocalFoMediaPlayerFragment.stop();
                    } else {
                        mFoCastingPlayOptions = null;
                    }

                    // start playback if playing
                    if (mChromecastPlayOnConnect && isPlaying && mPlaybackLocation == PlaybackLocation.LOCAL) {
                        logEvent("CASTING_CONNECTED_PLAYANDCONNECT");
                        requestMetaData();
                    } else {
                        logEvent("CASTING_CONNECTED_CONNECTANDPLAY");
                    }
                }

                // Switches even when the session was not idle, so commands from the page then
                // reach the cast device.
                changePlayer(PlaybackLocation.REMOTE);
                keepScreenOn(false);
                break;
            case CONNECTING:
            case NO_DEVICES_AVAILABLE:
            case DISCONNECTED:
                // Every non-connected state falls back to local playback, so the page's commands
                // never go to a cast player that is not connected.
                changePlayer(PlaybackLocation.LOCAL);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCastDisconnected() {
        // Returns to local playback and stops hiding IDLE states, since no remote start is pending
        // any more.
        addConsoleText("Casting device disconnected");
        changePlayer(PlaybackLocation.LOCAL);
        mIgnoreIdleUntilPlaybackStarted = false;
    }

}
