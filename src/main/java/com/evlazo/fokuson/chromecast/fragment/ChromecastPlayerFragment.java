/*
 * Adapts the Google Cast sender framework to the host's FoMediaPlayer and FoCastingController
 * interfaces, so that a cast receiver can be driven like a local player. The media router callback
 * rebuilds the list of cast routes and reports device list changes. The session manager listener
 * tracks the current CastSession and attaches RemoteMediaListener, whose status updates go through
 * refreshPlayerState. That method turns receiver player states into FoMediaPlayerCallback events
 * and reports cast state changes, skipping any that match the last reported values. Playback
 * starts when play asks the host for metadata and the host answers through setMetadata, which
 * loads a MediaInfo on the receiver, while a one-second handler loop polls position, duration and
 * play flags for the getters.
 */
package com.evlazo.fokuson.chromecast.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.images.WebImage;
import com.evlazo.android.fokusonlibrary.model.CastingConnectionState;
import com.evlazo.android.fokusonlibrary.model.CastingDevice;
import com.evlazo.android.fokusonlibrary.model.CastingSession;
import com.evlazo.android.fokusonlibrary.model.PlayState;
import com.evlazo.android.fokusonlibrary.util.Util;
import com.evlazo.fokuson.chromecast.R;
import com.evlazo.fokuson.mediaplayer.FoCastingController;
import com.evlazo.fokuson.mediaplayer.FoCastingListener;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayer;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerAudioTrack;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerCallback;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerError;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerMetadata;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerProperties;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerStreamingProfile;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerSubtitle;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerTVFormat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle order matters: newInstance stores the properties, onActivityCreated builds the router,
 * selector, session listener and cast context from them, and onResume/onPause register and
 * unregister everything, so most methods expect onActivityCreated to have run first.
 */
public class ChromecastPlayerFragment extends Fragment implements FoMediaPlayer, FoCastingController {

    /**
     * Bundle key under which newInstance stores the properties and onActivityCreated reads them
     * back.
     */
    private static final String BUNDLE_KEY_FO_MEDIAPLAYER_PROPERTIES = "BUNDLE_KEY_FO_MEDIAPLAYER_PROPERTIES";

    private static final String TAG = ChromecastPlayerFragment.class.getSimpleName();

    private FrameLayout mContainerFrameLayoutView;
    private RelativeLayout mContainerRelativeView;

    /**
     * Loaded from the arguments in onActivityCreated; supplies the Chromecast application id for
     * the route selector and an optional version string for getFoPlayerVersion.
     */
    private FoMediaPlayerProperties mFoMediaPlayerProperties;
    /**
     * Only assigned here, since setStreamingProfile ignores its argument, so getStreamingProfile
     * always reports AUTOMATIC.
     */
    private FoMediaPlayerStreamingProfile mFoMediaPlayerStreamingProfile = FoMediaPlayerStreamingProfile.AUTOMATIC;

    private RemoteMediaListener mRemoteMediaListener;
    private MediaRouter mMediaRouter;
    private MediaRouterCallback mMediaRouterCallback;
    private MediaRouteSelector mSelector;
    /**
     * Current cast session; reassigned in onActivityCreated, onResume and every session listener
     * event, and stays null when no CastContext could be obtained.
     */
    private CastSession mCastSession;
    private SessionManagerListener<CastSession> mSessionManagerListener;
    private CastContext mCastContext;
    /**
     * Rebuilt by refreshRoute on each provider event; it is the single source for
     * getAvailableDevices, findRoute and castDeviceListChanged.
     */
    private List<MediaRouter.RouteInfo> mAvailableRoutes = new ArrayList<>();
    /**
     * Set by connect or synced by refreshRoute to the router's selected route; refreshPlayerState
     * falls back to the default route while it is null.
     */
    private MediaRouter.RouteInfo mSelectedRouteInfo;
    /**
     * Last receiver state seen by refreshPlayerState; callbacks fire only when the new state
     * differs from this value.
     */
    private PlayState mPlayState = PlayState.IDLE;
    /**
     * Position, duration and the two flags below are written by the polling loop in
     * updatePlayerStatus and returned as-is by the getters, so they can lag the receiver by up to
     * one second.
     */
    private long mPosition = 0;
    private long mDuration = 0;
    private boolean mIsPlaying = false;
    private boolean mIsPaused = false;

    // Fokus interface
    private List<CastingDevice> mLatestCastingDevices = null;
    /**
     * Last values sent to the casting listener, used to suppress repeated notifications; onPause
     * clears them so the first report after resume is always delivered.
     */
    private CastingSession mLatestCastingSession = null;
    private CastingDevice mLatestCastingDevice = null;
    private CastingConnectionState mLatestCastingConnectionState = null;
    private FoMediaPlayerCallback mFoMediaPlayerCallback;
    private FoCastingListener mCastingListener;
    /**
     * Handler and self-reposting runnable that form the one-second polling loop started in
     * onResume and stopped in onPause.
     */
    private Handler mUpdateHandler;
    private Runnable mUpdateRunnable;

    /**
     * Screen size captured in onActivityCreated, used by fullscreen when the activity cannot
     * supply a size.
     */
    private int[] mDefaultScreenSize;

    // Default view size
    private int mX = 0;
    /**
     * Rectangle reported by getVideoViewSize; it stays at 0,0,100,100 until setVideo or fullscreen
     * overwrites it.
     */
    private int mY = 0;
    private int mWidth = 100;
    private int mHeight = 100;

    /**
     * The properties travel as a Serializable in the arguments bundle rather than a field, so they
     * are restored if the framework recreates the fragment; onActivityCreated reads them back.
     */
    public static ChromecastPlayerFragment newInstance(FoMediaPlayerProperties foMediaPlayerProperties){
        ChromecastPlayerFragment chromecastPlayerFragment = new ChromecastPlayerFragment();

        Bundle arguments = new Bundle();
        arguments.putSerializable(BUNDLE_KEY_FO_MEDIAPLAYER_PROPERTIES, foMediaPlayerProperties);

        chromecastPlayerFragment.setArguments(arguments);
        return chromecastPlayerFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mDefaultScreenSize = Util.getScreenSize(getActivity());
        mFoMediaPlayerProperties = (FoMediaPlayerProperties) getArguments().getSerializable(BUNDLE_KEY_FO_MEDIAPLAYER_PROPERTIES);

        mRemoteMediaListener = new RemoteMediaListener();
        mMediaRouter = MediaRouter.getInstance(getActivity());
        mMediaRouterCallback = new MediaRouterCallback();
        // Matches only routes that can run the configured receiver application; onResume uses it
        // for discovery.
        mSelector = new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(mFoMediaPlayerProperties.getChromecastApplicationId()))
                .build();

        // Built here so the listener exists before onResume registers it with the session manager.
        setupCastListener();

        try {
            mCastContext = CastContext.getSharedInstance(getActivity());
            mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
        } catch (RuntimeException exception) {
            Log.e(TAG, "Could not create a cast context or cast session", exception);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chromecastplayer, container, false);

        mContainerFrameLayoutView = view.findViewById(R.id.chromecastFrameLayoutContainer);
        mContainerRelativeView = view.findViewById(R.id.chromecastContainer);

        return view;
    }

    @Override
    public void onResume() {
        // Requests active discovery only while the fragment is resumed; onPause removes the same
        // callback.
        mMediaRouter.addCallback(mSelector, mMediaRouterCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);

        super.onResume();
        try {
            if (mCastContext != null) {
                // The session is read again because one may have started or ended while the
                // fragment was paused.
                mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
                mCastContext.getSessionManager().addSessionManagerListener(mSessionManagerListener, CastSession.class);
            }
        } catch (RuntimeException exception) {
            Log.e(TAG, "Could not create a cast context or cast session", exception);
        }
        // A session already connected at resume gets the remote listener here, so its status
        // updates reach refreshPlayerState without waiting for a new session event.
        if (mCastSession != null && mCastSession.isConnected()) {
            RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
            if (remoteMediaClient != null) {
                remoteMediaClient.addListener(mRemoteMediaListener);
            }
        }

        // Polls once immediately, then once per second.
        startUpdateTimer();

        if (mFoMediaPlayerCallback != null) {
            mFoMediaPlayerCallback.onPlayerLifeCycleResume();
        }
    }

    @Override
    public void onPause() {
        // Mirrors onResume step by step: discovery, session listener, remote listener and polling
        // are all released, and the latest-cast fields are cleared so that both change checks
        // return true on the next report.
        mMediaRouter.removeCallback(mMediaRouterCallback);
        super.onPause();

        if (mCastContext != null) {
            mCastContext
                    .getSessionManager()
                    .removeSessionManagerListener(mSessionManagerListener, CastSession.class);
        }

        if ( mCastSession != null) {
            RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
            if (remoteMediaClient != null && mRemoteMediaListener != null) {
                remoteMediaClient.removeListener(mRemoteMediaListener);
            }
        }

        stopUpdateTimer();
        mLatestCastingDevices = null;
        mLatestCastingSession = null;
        mLatestCastingDevice = null;
        mLatestCastingConnectionState = null;
    }

    /**
     * The first poll runs at once; the runnable then reposts itself every 1000 ms. Removing the
     * previous runnable before replacing it keeps a second onResume from leaving two polling
     * chains running.
     */
    private void startUpdateTimer() {

        updatePlayerStatus();

        if (mUpdateHandler == null) {
            mUpdateHandler = new Handler();
        }
        mUpdateHandler.removeCallbacks(mUpdateRunnable); // ensure that only 1 runnable is allowed

        mUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                updatePlayerStatus();
                // Reposting from inside run keeps the loop alive until stopUpdateTimer removes the
                // current runnable.
                mUpdateHandler.postDelayed(mUpdateRunnable, 1000);
            }
        };

        mUpdateHandler.postDelayed(mUpdateRunnable, 1000);
    }

    /**
     * Removing the pending runnable breaks the repost chain; position and duration are reset to 0,
     * while the play and pause flags keep their last polled values.
     */
    private void stopUpdateTimer() {
        if (mUpdateHandler!=null) {
            mUpdateHandler.removeCallbacks(mUpdateRunnable);
        }
        mPosition = 0;
        mDuration = 0;
    }

    /**
     * The reads are posted to the UI thread through the activity. With no remote client the
     * position becomes -1 and isPlaying false, while duration and isPaused keep their previous
     * values.
     */
    private void updatePlayerStatus() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
                if (remoteMediaClient != null) {
                    mPosition = remoteMediaClient.getApproximateStreamPosition();
                    mDuration = remoteMediaClient.getStreamDuration();
                    mIsPlaying = remoteMediaClient.isPlaying();
                    mIsPaused = remoteMediaClient.isPaused();
                } else {
                    mPosition = -1;
                    mIsPlaying = false;
                }
            }
        });
    }

    /**
     * The latest values are recorded only when a listener is registered, so while none is
     * registered nothing is remembered and the next report after registration is always sent.
     */
    private void castStateChanged(CastingConnectionState castingConnectionState, CastingDevice castingDevice, CastingSession castingSession) {

        // Only notify when the cast state has changed
        if (!hasCastStateChanged(castingConnectionState, castingDevice, castingSession)) {
            return;
        }

        if (mCastingListener != null) {
            mLatestCastingConnectionState = castingConnectionState;
            mLatestCastingDevice = castingDevice;
            mLatestCastingSession = castingSession;
            mCastingListener.onCastStateChanged(castingConnectionState, castingDevice, castingSession);
        }

    }

    /**
     * Returns true whenever any stored value is null, otherwise compares connection state, device
     * and session with the model classes' own equals, reporting a change if any one differs.
     */
    private boolean hasCastStateChanged(CastingConnectionState castingConnectionState, CastingDevice castingDevice, CastingSession castingSession) {
        if (mLatestCastingSession == null || mLatestCastingConnectionState==null || mLatestCastingDevice == null) {
            return true;
        }
        if (!castingConnectionState.equals(mLatestCastingConnectionState)) {
            return true;
        }
        if (!castingDevice.equals(mLatestCastingDevice)) {
            return true;
        }
        if (!castingSession.equals(mLatestCastingSession)) {
            return true;
        }

        return false;
    }

    /**
     * Converts every available route to a CastingDevice and, if the set differs from the last one
     * sent, stores it and notifies the listener; with no listener nothing is stored.
     */
    private void castDeviceListChanged() {

        List<CastingDevice> castingDevices = new ArrayList<>();

        if (mCastingListener != null) {

            // Cast devices
            for (MediaRouter.RouteInfo routeInfo : mAvailableRoutes) {
                castingDevices.add(routeInfoToCastingDevice(routeInfo));
            }

            if (mCastingListener != null) {
                if (hasCastDeviceListChanged(castingDevices)) {
                    mLatestCastingDevices = castingDevices;
                    mCastingListener.onCastDeviceListChanged(castingDevices);
                }
            }
        }

    }

    /**
     * The comparison ignores order: previous [A, B] and new [B, A] have equal size and every entry
     * is contained, so the result is false; new [A, C] returns true because C is missing. Because
     * only membership is checked, [A, A] against [A, B] also counts as unchanged.
     */
    private boolean hasCastDeviceListChanged(List<CastingDevice> castingDevices) {
        if (mLatestCastingDevices==null) {
            return true;
        }
        if (castingDevices.size()!=mLatestCastingDevices.size()) {
            return true;
        }
        for (CastingDevice castingDevice : castingDevices) {
            if (!mLatestCastingDevices.contains(castingDevice)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when there is no session or the session has no client; every caller checks for
     * null before using the result.
     */
    private RemoteMediaClient getRemoteMediaClient() {
        if (mCastSession==null) {
            return null;
        }
        RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient==null) {
            return null;
        }
        return remoteMediaClient;
    }

    /**
     * The route id becomes the device id, which is the value connect later looks up; the type is
     * always "CHROMECAST" and the version comes from getFoPlayerVersion.
     */
    private CastingDevice routeInfoToCastingDevice(MediaRouter.RouteInfo routeInfo) {
        return new CastingDevice(
                routeInfo.getId(),
                routeInfo.getName(),
                routeInfo.getDescription(),
                "CHROMECAST",
                getFoPlayerVersion()
        );
    }

    /**
     * Linear search over the last refreshed route list; returns null for any id not in it,
     * including every id before discovery has reported a provider.
     */
    private MediaRouter.RouteInfo findRoute(String routeId) {
        for (MediaRouter.RouteInfo routeInfo : mAvailableRoutes) {
            if (routeInfo.getId().equals(routeId)) {
                return routeInfo;
            }
        }
        return null;
    }

    /**
     * Register Casting state changed listener to the player.
     *
     * @param foCastingListener
     */
    @Override
    public void registerCastingStateListener(FoCastingListener foCastingListener) {
        mCastingListener = foCastingListener;
    }

    /**
     * Unregister Casting state changed listener to the player.
     */
    @Override
    public void unregisterCastingStateListener() {
        mCastingListener = null;
    }

    /**
     * This and getCastingDevice return the last notified values, so both are null before the first
     * report, after onPause, and for as long as no listener is registered.
     */
    @Override
    public CastingSession getCastingSession() {
        return mLatestCastingSession;
    }

    @Override
    public CastingDevice getCastingDevice() {
        return mLatestCastingDevice;
    }

    /**
     * Maps the cast framework state to the library enum, defaulting to NO_DEVICES_AVAILABLE when
     * there is no cast context. NOT_CONNECTED becomes DISCONNECTED unless the last reported device
     * list exists and is empty; after onPause that list is null, so the result is DISCONNECTED.
     */
    @Override
    public CastingConnectionState getCastingConnectionState() {

        CastingConnectionState castingConnectionState = CastingConnectionState.NO_DEVICES_AVAILABLE;
        if (mCastContext != null) {
            switch (mCastContext.getCastState()) {
                case CastState.NO_DEVICES_AVAILABLE:
                    castingConnectionState = CastingConnectionState.NO_DEVICES_AVAILABLE;
                    break;
                case CastState.NOT_CONNECTED:
                    castingConnectionState = CastingConnectionState.DISCONNECTED;
                    if (mLatestCastingDevices != null && mLatestCastingDevices.size() == 0) {
                        castingConnectionState = CastingConnectionState.NO_DEVICES_AVAILABLE;
                    }
                    break;
                case CastState.CONNECTING:
                    castingConnectionState = CastingConnectionState.CONNECTING;
                    break;
                case CastState.CONNECTED:
                    castingConnectionState = CastingConnectionState.CONNECTED;
                    break;
            }
        }

        return castingConnectionState;
    }


    /**
     * Get a list of available casting devices
     * @return list of available casting devices
     */
    @Override
    public List<CastingDevice> getAvailableDevices() {
        List<CastingDevice> availableDevices = new ArrayList<>();
        for (MediaRouter.RouteInfo routeInfo : mAvailableRoutes) {
            availableDevices.add(routeInfoToCastingDevice(routeInfo));
        }
        return availableDevices;
    }

    /**
     * Connect to a casting device.
     */
    @Override
    public void connect(String deviceId) {
        MediaRouter.RouteInfo foundRouteInfo = findRoute(deviceId);
        if (foundRouteInfo!=null) {
            if (!mMediaRouter.getSelectedRoute().getId().equals(foundRouteInfo.getId())) {
                mSelectedRouteInfo = foundRouteInfo;
                mMediaRouter.selectRoute(foundRouteInfo);
                mSelectedRouteInfo.select();
            }
        }
    }


    /**
     * Disconnect casting connection.
     */
    @Override
    public void disconnect() {
        if (mCastContext != null) {
            mCastContext.getSessionManager().endCurrentSession(false);
        }
        if (mCastingListener!=null) {
            mCastingListener.onCastDisconnected();
        }
    }

    @Override
    public void play(String url) {
        if (mFoMediaPlayerCallback!=null) {
            mFoMediaPlayerCallback.requestMetaData();
        }
    }

    @Override
    public void play(String url, JSONObject jsonObject) {
        play(url);
    }

    // Fokus interface
    @Override
    public boolean pause() {
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        if (remoteMediaClient!=null) {
            remoteMediaClient.pause();
        }
        return true;
    }

    @Override
    public void resume() {
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        if (remoteMediaClient!=null && remoteMediaClient.isPaused()) {
            remoteMediaClient.play();
            if (mFoMediaPlayerCallback != null) {
                mFoMediaPlayerCallback.onPlaybackStarted();
            }
        }
    }

    // Fokus interface
    @Override
    public void stop() {
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        if (remoteMediaClient!=null) {
            remoteMediaClient.stop();
        }
    }

    /**
     * Seeking by relative seconds is not supported; this and fastForward always return false.
     */
    @Override
    public boolean rewind(int seconds) {
        return false;
    }

    @Override
    public boolean fastForward(int seconds) {
        return false;
    }

    @Override
    public void fullscreen() {
        // Adjust views
        mX=0;
        mY=0;
        int[] parentActivitySize = Util.getScreenSize(getActivity());
        if (parentActivitySize==null) {
            Log.d(TAG, "Could not fetch screen size - parent activity is null");
            parentActivitySize = mDefaultScreenSize;
        }
        mWidth = parentActivitySize[0];
        mHeight = parentActivitySize[1];

        mContainerFrameLayoutView.setPadding(0, 0,0,0);
        FrameLayout.LayoutParams videoViewLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContainerRelativeView.setLayoutParams(videoViewLayoutParams);
    }

    @Override
    public void setVideo(int x, int y, int width, int height) {
        // Adjust video size
        mX = x;
        mY = y;
        mWidth = width;
        mHeight = height;

        // A top padding of 0 is replaced by 1
        int paddingTop = y==0 ? 1 : y;
        mContainerFrameLayoutView.setPadding(x,paddingTop,0,0);
        FrameLayout.LayoutParams videoViewLayoutParams = new FrameLayout.LayoutParams(width, height);
        mContainerRelativeView.setLayoutParams(videoViewLayoutParams);
    }

    @Override
    public Rect getVideoViewSize() {
        return new Rect(mX, mY, mWidth, mHeight);
    }

    /**
     * Audio tracks, teletext, TV format, debug, frame rate, timeshift, key handling and touch
     * listeners are not handled by this player; each returns a fixed false, -1 or does nothing.
     */
    @Override
    public boolean setAudioTrack(FoMediaPlayerAudioTrack audioTrack) {
        return false;
    }

    @Override
    public boolean enableTeletext() {
        return false;
    }

    @Override
    public boolean disableTeletext() {
        return false;
    }

    @Override
    public void setTvFormat(FoMediaPlayerTVFormat fmt) {

    }

    @Override
    public void debug(boolean enable) {

    }

    @Override
    public float getFramerate() {
        return -1;
    }

    @Override
    public boolean isTimeshiftSupported() {
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        return false;
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener onTouchListener) {

    }

    /**
     * Always false for this player, whatever the session state.
     */
    @Override
    public boolean isPlayerInitialized() {
        return false;
    }

    // Fokus interface
    @Override
    public void registerFoMediaPlayerCallbackListener(FoMediaPlayerCallback foMediaPlayerCallback) {
        mFoMediaPlayerCallback = foMediaPlayerCallback;
    }

    @Override
    public void unregisterFoMediaPlayerCallbackListener() {
        mFoMediaPlayerCallback = null;
    }

    // Fokus interface - show what version of the foplayer interface that the controlled player is compatible with
    @Override
    public String getFoPlayerVersion() {
        if (mFoMediaPlayerProperties.getFoPlayerVersion()!=null && !mFoMediaPlayerProperties.getFoPlayerVersion().equals("")) {
            return mFoMediaPlayerProperties.getFoPlayerVersion();
        }
        return "CHROMECAST_1.0.0";
    }

    @Override
    public FoMediaPlayerStreamingProfile getStreamingProfile() {
        return mFoMediaPlayerStreamingProfile;
    }

    @Override
    public void setStreamingProfile(FoMediaPlayerStreamingProfile profile) {
    }

    // Fokus interface
    @Override
    public long getDuration() {
        return mDuration;
    }

    // Fokus interface
    @Override
    public long getPosition() {
        return mPosition;
    }

    // Fokus interface
    @Override
    public void setPosition(long position) {
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        if (remoteMediaClient!=null) {
            remoteMediaClient.seek(position);
        }
    }

    @Override
    public List<FoMediaPlayerSubtitle> getSubtitles() {
        return new ArrayList<>();
    }

    @Override
    public List<FoMediaPlayerAudioTrack> getAudioTracks() {
        return new ArrayList<>();
    }

    @Override
    public boolean setSubtitles(FoMediaPlayerSubtitle subtitle) {
        return false;
    }

    // Fokus interface
    @Override
    public boolean isPlaying() {
        return mIsPlaying;
    }

    // Fokus interface
    @Override
    public boolean isPaused() {
        return mIsPaused;
    }

    @Override
    public void setMetadata(FoMediaPlayerMetadata mediaPlayerMetadata, String metadataJson) {

        // The metadata JSON must be non-empty; on failure the registered callback gets an
        // UNKNOWN error and nothing is sent to the receiver.
        if (mediaPlayerMetadata == null || metadataJson == null || metadataJson.equals("")) {
            Log.e(TAG, "Error - no metadata is set!");

            if (mFoMediaPlayerCallback != null) {
                mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.UNKNOWN, "Chromecast: No valid metadata");
            }

            return;
        }

        // Halt any currently playing stream
        stop();

        // Set position (the type may be missing, as buildMediaInfo allows)
        if ("LIVE".equalsIgnoreCase(mediaPlayerMetadata.getType())) {
            // For LIVE content the position stored on the metadata object becomes -1, and
            // loadRemoteMedia passes it to setPlayPosition unchanged.
            mediaPlayerMetadata.setPosition(-1);
        }

        // When there is no session or remote client the load is skipped with only a debug log, and
        // the host receives no error callback.
        loadRemoteMedia(metadataJson, mediaPlayerMetadata);
    }

    /**
     * Loads with autoplay and the metadata's position, and with an empty track list. The result
     * callback only logs success; actual playback progress reaches the host through
     * RemoteMediaListener and refreshPlayerState.
     */
    private boolean loadRemoteMedia(String metadataJson, FoMediaPlayerMetadata mediaPlayerMetadata) {
        if (mCastSession == null) {
            Log.d(TAG, "No cast session");
            return false;
        }
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        if (remoteMediaClient == null) {
            Log.d(TAG, "No remoteMediaClient");
            return false;
        }

        List<MediaTrack> mediaTracks = new ArrayList<>();
        MediaInfo mediaInfo = buildMediaInfo(mediaPlayerMetadata.getPlayUrl(), mediaTracks, metadataJson, mediaPlayerMetadata);
        MediaLoadOptions.Builder mediaLoadOptionsBuilder = new MediaLoadOptions.Builder();

        mediaLoadOptionsBuilder.setAutoplay(true);
        mediaLoadOptionsBuilder.setPlayPosition(mediaPlayerMetadata.getPosition());
        Log.e(TAG, "Cast: Position: " + mediaPlayerMetadata.getPosition());

        PendingResult<RemoteMediaClient.MediaChannelResult> mediaChannelResult = remoteMediaClient.load(mediaInfo, mediaLoadOptionsBuilder.build());

        mediaChannelResult.setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
            @Override
            public void onResult(RemoteMediaClient.MediaChannelResult result) {
                if (result == null) {
                    return;
                }
                if (result.getStatus() == null) {
                    return;
                }
                Log.d(TAG, "Result: " + result.getStatus().isSuccess());
            }
        });

        return true;
    }

    /**
     * The metadata type, compared case-insensitively, chooses the media type and stream type: LIVE
     * gives TV show and live stream, NPVR gives TV show and buffered, PLAYBACK gives movie and
     * buffered, and any other or missing type gives generic and buffered. For example "npvr" maps
     * to TV show and buffered.
     */
    private MediaInfo buildMediaInfo(String url, List<MediaTrack> mediaTracks, String metadataJson, FoMediaPlayerMetadata mediaPlayerMetadata) {

        JSONObject customData = new JSONObject();
        try {
            // The metadata JSON is parsed and sent to the receiver as custom data. If
            // parsing fails, an empty JSON object is sent instead and the load still goes ahead.
            customData = new JSONObject(metadataJson);
        } catch (JSONException e) {
            Log.e(TAG, "The customDataStr json was syntactically incorrect (1): " + metadataJson);
        }

        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
        int streamType = MediaInfo.STREAM_TYPE_BUFFERED;

        String type = mediaPlayerMetadata.getType();
        if (type!=null) {
            if (type.equalsIgnoreCase("LIVE")) {
                movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_TV_SHOW);
                streamType = MediaInfo.STREAM_TYPE_LIVE;
            }
            else if (type.equalsIgnoreCase("NPVR")) {
                movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_TV_SHOW);
                streamType = MediaInfo.STREAM_TYPE_BUFFERED;
            }
            else if (type.equalsIgnoreCase("PLAYBACK")) {
                movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                streamType = MediaInfo.STREAM_TYPE_BUFFERED;
            }
            else {
                movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
                streamType = MediaInfo.STREAM_TYPE_BUFFERED;
            }
        }


        // The description goes into the subtitle field only when present; the title is always
        // written.
        if (mediaPlayerMetadata.getDescription()!=null) {
            movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, mediaPlayerMetadata.getDescription());
        }
        movieMetadata.putString(MediaMetadata.KEY_TITLE, mediaPlayerMetadata.getTitle());

        // The primary image is added before the secondary one, so it comes first in the image
        // list.
        if (mediaPlayerMetadata.getImages().getPrimaryImage() != null) {
            movieMetadata.addImage(new WebImage(Uri.parse(mediaPlayerMetadata.getImages().getPrimaryImage())));
        }
        if (mediaPlayerMetadata.getImages().getSecondaryImage() != null) {
            movieMetadata.addImage(new WebImage(Uri.parse(mediaPlayerMetadata.getImages().getSecondaryImage())));
        }

        // Content type is chosen in order: an explicit non-empty value from the metadata, then a
        // MIME type derived from the URL's file extension, and finally "application/dash+xml" when
        // neither is available.
        String contentType="";
        if (mediaPlayerMetadata.getContentType()!=null && !"".equals(mediaPlayerMetadata.getContentType())) {
            contentType = mediaPlayerMetadata.getContentType();
        } else if (Util.getMimeTypeFromFileExtension(url)!=null) {
            contentType = Util.getMimeTypeFromFileExtension(url);
        } else {
            contentType = "application/dash+xml";
        }

        // The stream duration is always set to 0 here; the real duration is read from the receiver
        // by the polling loop.
        return new MediaInfo.Builder(url)
                .setStreamType(streamType)
                .setMetadata(movieMetadata)
                .setStreamDuration(0)
                .setContentType(contentType)
                .setMediaTracks(mediaTracks)
                .setCustomData(customData)
                .build();
    }

    /**
     * Only status updates matter here; each one runs refreshPlayerState, and the other events are
     * ignored.
     */
    private class RemoteMediaListener implements RemoteMediaClient.Listener {

        @Override
        public void onStatusUpdated() {
            refreshPlayerState();
        }

        @Override
        public void onMetadataUpdated() {

        }

        @Override
        public void onQueueStatusUpdated() {

        }

        @Override
        public void onPreloadStatusUpdated() {

        }

        @Override
        public void onSendingRemoteMediaRequest() {

        }

        @Override
        public void onAdBreakStatusUpdated() {

        }
    }

    /**
     * Only provider-level events are acted on, each rebuilding the route list and then refreshing
     * player state; route-level events are ignored.
     */
    private final class MediaRouterCallback extends MediaRouter.Callback {

        MediaRouterCallback() {
        }

        @Override
        public void onProviderAdded(MediaRouter router, MediaRouter.ProviderInfo provider) {
            refreshRoute(router);
            refreshPlayerState();
        }

        @Override
        public void onProviderRemoved(MediaRouter router, MediaRouter.ProviderInfo provider) {
            refreshRoute(router);
            refreshPlayerState();
        }

        @Override
        public void onProviderChanged(MediaRouter router, MediaRouter.ProviderInfo provider) {
            refreshRoute(router);
            refreshPlayerState();
        }

        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {

        }

        @Override
        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {

        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {

        }

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {

        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {

        }
    }

    /**
     * The list is cleared and rebuilt, keeping routes that match the cast context's merged
     * selector and do not play locally; without a cast context it stays empty. The listener is
     * then notified if the device set changed.
     */
    private void refreshRoute(MediaRouter router) {

        mAvailableRoutes.clear();
        for (MediaRouter.RouteInfo routeInfo : router.getRoutes()) {
            if (mCastContext!=null) {
                if ((routeInfo.matchesSelector(mCastContext.getMergedSelector())) && routeInfo.getPlaybackType()!= MediaRouter.RouteInfo.PLAYBACK_TYPE_LOCAL) {
                    mAvailableRoutes.add(routeInfo);
                }
            }
        }

        castDeviceListChanged();

        // Check if a route has been selected
        MediaRouter.RouteInfo castingRoute = mMediaRouter.getSelectedRoute();

        // Keeps mSelectedRouteInfo equal to the router's current selection, so refreshPlayerState
        // reports the route that is actually selected, including one chosen outside connect.
        if (!castingRoute.equals(mSelectedRouteInfo)) {
            mSelectedRouteInfo = castingRoute;
        }
    }

    /**
     * Reads media.castingMediaId from the custom data; a missing key, a wrong type or any other
     * exception yields "".
     */
    private String getCastingMediaId(JSONObject customData) {
        try {
            if (customData.has("media")) {
                JSONObject media = customData.getJSONObject("media");
                return media.getString("castingMediaId");
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Each receiver state updates mPlayState, and callbacks fire only on a change. For example
     * PLAYING, PAUSED, PLAYING sends onPlaybackPaused and then the three playing callbacks again.
     * UNKNOWN is only logged and leaves mPlayState as it was. A cast state report is built from
     * the result after every refresh.
     */
    private void refreshPlayerState() {
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        if (remoteMediaClient != null) {

            switch (remoteMediaClient.getPlayerState()) {
                case MediaStatus.PLAYER_STATE_UNKNOWN:
                    Log.e(TAG, "PLAYER_STATE_UNKNOWN");
                    break;

                case MediaStatus.PLAYER_STATE_IDLE:
                {
                    // On leaving a non-idle state, the stop callback is followed by one based on
                    // the idle reason: ERROR becomes an UNKNOWN player error and FINISHED becomes
                    // onCompletion, while CANCELED, INTERRUPTED and NONE add nothing. A missing
                    // media status is also reported as an error. All of this runs only when a
                    // callback is registered, though mPlayState still becomes IDLE.
                    if (mPlayState!= PlayState.IDLE) {
                        if (mFoMediaPlayerCallback!=null) {
                            mFoMediaPlayerCallback.onPlaybackStopped();

                            MediaStatus mediaStatus = remoteMediaClient.getMediaStatus();
                            if (mediaStatus!=null) {
                                switch (mediaStatus.getIdleReason()) {
                                    case MediaStatus.IDLE_REASON_CANCELED:
                                        break;
                                    case MediaStatus.IDLE_REASON_ERROR:
                                        mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.UNKNOWN, "MediaStatus.IDLE_REASON_ERROR");
                                        break;
                                    case MediaStatus.IDLE_REASON_FINISHED:
                                        mFoMediaPlayerCallback.onCompletion();
                                        break;
                                    case MediaStatus.IDLE_REASON_INTERRUPTED:
                                        break;
                                    case MediaStatus.IDLE_REASON_NONE:
                                        break;
                                }
                            } else {
                                mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.UNKNOWN, "MediaStatus is null");
                            }


                        }
                    }
                    mPlayState = PlayState.IDLE;
                }
                break;

                case MediaStatus.PLAYER_STATE_BUFFERING:
                    if (mPlayState!= PlayState.BUFFERING) {
                        if (mFoMediaPlayerCallback!=null) {
                            // The buffering percentage is always reported as 0.
                            mFoMediaPlayerCallback.onPlayerBuffering(0);
                        }
                    }
                    mPlayState = PlayState.BUFFERING;
                    break;

                case MediaStatus.PLAYER_STATE_PLAYING:
                    if (mPlayState!= PlayState.PLAYING) {
                        if (mFoMediaPlayerCallback!=null) {
                            // Entering PLAYING sends buffering ended, stream opened and playback
                            // started, in that order.
                            mFoMediaPlayerCallback.onPlayerBufferingEnded();
                            mFoMediaPlayerCallback.onStreamOpened();
                            mFoMediaPlayerCallback.onPlaybackStarted();
                        }
                    }
                    mPlayState = PlayState.PLAYING;
                    break;

                case MediaStatus.PLAYER_STATE_PAUSED:
                    if (mPlayState!= PlayState.PAUSED) {
                        if (mFoMediaPlayerCallback!=null) {
                            mFoMediaPlayerCallback.onPlaybackPaused();
                        }
                    }
                    mPlayState = PlayState.PAUSED;
                    break;

            }

            // Determine the route used for the cast state
            MediaRouter.RouteInfo castingRouteInfo = mSelectedRouteInfo;
            if (castingRouteInfo==null) {
                castingRouteInfo = mMediaRouter.getDefaultRoute();
            }

            // The receiver's custom data, which is the metadata JSON sent by buildMediaInfo, is
            // passed into the session so the listener can see which media is playing.
            JSONObject customData = new JSONObject();
            MediaInfo mediaInfo = remoteMediaClient.getMediaInfo();
            if (mediaInfo != null) {
                customData = mediaInfo.getCustomData();
            }

            CastingDevice castingDevice = routeInfoToCastingDevice(castingRouteInfo);
            CastingSession castingSession = new CastingSession(mPlayState, customData);

            // The connection state is read again from the cast context on every refresh rather
            // than taken from a stored value.
            castStateChanged(getCastingConnectionState(), castingDevice, castingSession);

        } else { // no remote media client
            // With no remote client, any active state becomes a stop and the reported session
            // carries empty custom data.
            if (mPlayState!= PlayState.IDLE) {
                if (mFoMediaPlayerCallback!=null) {
                    mFoMediaPlayerCallback.onPlaybackStopped();
                }
            }
            mPlayState = PlayState.IDLE;

            MediaRouter.RouteInfo castingRouteInfo = mSelectedRouteInfo;
            if (castingRouteInfo==null) {
                castingRouteInfo = mMediaRouter.getDefaultRoute();
            }

            CastingDevice castingDevice = routeInfoToCastingDevice(castingRouteInfo);
            CastingSession castingSession = new CastingSession(mPlayState, new JSONObject());
            castStateChanged(getCastingConnectionState(), castingDevice, castingSession);

            // A default route means nothing is selected, so the listener is told it is
            // disconnected; unlike castStateChanged, this call is not deduplicated and repeats on
            // every such refresh.
            if (castingRouteInfo.isDefault()) {
                if (mCastingListener != null) {
                    mCastingListener.onCastDisconnected();
                }
            }
        }
    }

    private void setupCastListener() {
        // Started and resumed sessions count as connected. Ended, ending, suspended and failed
        // start or resume count as disconnected. Starting and resuming events are ignored.
        mSessionManagerListener = new SessionManagerListener<CastSession>() {

            @Override
            public void onSessionEnded(CastSession session, int error) {
                onApplicationDisconnected(session);
            }

            @Override
            public void onSessionResumed(CastSession session, boolean wasSuspended) {
                onApplicationConnected(session);
            }

            @Override
            public void onSessionResumeFailed(CastSession session, int error) {
                onApplicationDisconnected(session);
            }

            @Override
            public void onSessionStarted(CastSession session, String sessionId) {
                onApplicationConnected(session);
            }

            @Override
            public void onSessionStartFailed(CastSession session, int error) {
                onApplicationDisconnected(session);
            }

            @Override
            public void onSessionStarting(CastSession session) {

            }

            @Override
            public void onSessionEnding(CastSession session) {
                onApplicationDisconnected(session);
            }

            @Override
            public void onSessionResuming(CastSession session, String sessionId) {

            }

            @Override
            public void onSessionSuspended(CastSession session, int reason) {
                // A suspended session is also reported to the host as an IO_EXCEPTION error
                // carrying the suspension reason, before the disconnect handling.
                Log.d(TAG, "onSessionSuspended: " + reason + " " + (mFoMediaPlayerCallback != null));
                if (mFoMediaPlayerCallback != null) {
                    mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.IO_EXCEPTION, "onSessionSuspended. Reason: " + reason);
                }
                onApplicationDisconnected(session);
            }

            private void onApplicationConnected(CastSession castSession) {
                // Stores the session first so getRemoteMediaClient can find its client, attaches
                // the status listener, then refreshes state once.
                mCastSession = castSession;
                RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
                if (remoteMediaClient!=null) {
                    remoteMediaClient.addListener(mRemoteMediaListener);
                }
                refreshPlayerState();
            }

            private void onApplicationDisconnected(CastSession castSession) {
                // The ending session is stored as current so that getRemoteMediaClient can still
                // reach its client to detach the listener; the refresh that follows then runs
                // against that session.
                mCastSession = castSession;

                RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
                if (remoteMediaClient!=null) {
                    remoteMediaClient.removeListener(mRemoteMediaListener);
                }
                refreshPlayerState();
            }

        };
    }

    @Override
    public String getPlayerVersion() {
        return "play-services-cast-framework:17.0.0, androidx.mediarouter:mediarouter:1.0.0";
    }

    /**
     * Teletext, external subtitles, audio track, subtitle and closed caption support, resource
     * playback, DRM and IPTV identifiers are not provided here; each returns false, an empty
     * string, or does nothing.
     */
    @Override
    public boolean isTeletextInStream() {
        return false;
    }

    @Override
    public void setExternalSubtitlePath(String path) {

    }

    @Override
    public boolean isAudioTracksSupported() {
        return false;
    }

    @Override
    public boolean isSubtitlesSupported() {
        return false;
    }

    @Override
    public boolean isClosedCaptionsSupported() {
        return false;
    }

    @Override
    public void play(int resourceId) {

    }

    @Override
    public String getDrmUniqueIdentifier(Context context) {
        return "";
    }

    @Override
    public String getIPTVNetworkID(Context context) {
        return "";
    }

    @Override
    public boolean toggleTeletext() {
        return false;
    }

    @Override
    public void enableSubtitles(boolean enable) {
    }

}
