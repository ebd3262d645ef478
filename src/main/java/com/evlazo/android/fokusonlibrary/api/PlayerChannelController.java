/*
 * Fetches playback info for a channel and, when the server sends a lease lifetime header, keeps
 * that lease alive with a PUT heartbeat posted on a main-thread Handler at the lease interval.
 * getInstance must run first, because it sets the shared context and the static services that
 * every other method reads. getPlaybackInfoAndStartHeartBeat sends the request. Its success
 * listener records the channel id and lease, starts the repeating heartbeat once, and passes a
 * transformed result to the registered listener. Its error listener stops the heartbeat and maps a
 * 400 error body to a PlaybackInfoError. stopPlaybackHeartbeat cancels pending posts and sends a
 * DELETE to the same channel URL.
 */
package com.evlazo.android.fokusonlibrary.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evlazo.android.fokusonlibrary.access.http.GsonRequest;
import com.evlazo.android.fokusonlibrary.access.http.NetworkStatus;
import com.evlazo.android.fokusonlibrary.access.http.VolleyQueueSingleton;
import com.evlazo.android.fokusonlibrary.access.http.VolleyService;
import com.evlazo.android.fokusonlibrary.access.model.HttpPlaybackHeartbeatRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpPlaybackHeartbeatResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpPlaybackInfoChannelRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpPlaybackInfoChannelResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpPlaybackInfoErrorResponse;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.PlaybackInfoChannel;
import com.evlazo.android.fokusonlibrary.model.PlaybackInfoError;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.service.ChannelService;
import com.evlazo.android.fokusonlibrary.service.SettingService;
import com.evlazo.android.fokusonlibrary.service.UserService;
import com.evlazo.android.fokusonlibrary.transformer.PlaybackInfoChannelTransformer;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayer;

/**
 * A single instance is kept in sInstance, so the listener, channel id and lease state are shared
 * by every caller of getInstance.
 */
public class PlayerChannelController extends BaseController {

    /**
     * A failure reports the network status, the kind of limit that was hit, and that limit's
     * stream count, or -1 when no count is known.
     */
    public interface OnPlayerChannelControllerPlaybackInfoListener
    {
        void onPlayerChannelControllerPlaybackInfoSuccess(PlaybackInfoChannel playbackInfo);
        void onPlayerchannelControllerPlaybackInfoFailed(NetworkStatus networkStatus, PlaybackInfoError errorType, int maxStreams);
    }

    private static final String TAG = "PlayerChannelController";

    private static final long PARENTAL_CONTROL_SESSION_REFRESH_INTERVAL = 10 * 1000;
    private Runnable mParentalControlSessionRefreshRunnable;

    /**
     * Holds the device's ANDROID_ID, refreshed on each getInstance call; it is sent as
     * X-Playback-Session-Id on both the heartbeat PUT and the DELETE.
     */
    private static String sPlaybackSessionId;

    private static ChannelService sChannelService;
    private static PlaybackInfoChannelTransformer sPlaybackInfoTransformer;

    private OnPlayerChannelControllerPlaybackInfoListener mOnPlayerControllerPlaybackInfoListener;
    private static UserService sUserService;
    /**
     * The channel id from the last successful playback info response; both heartbeat URLs are
     * built from it, and it holds 0 until a success arrives.
     */
    private long mPlaybackChannelId;
    /**
     * Used as the postDelayed delay in milliseconds. -1 means no lease, and the heartbeat posts
     * only while this is positive; values read from headers are raised to at least 10000.
     */
    private long mPlaybackLeaseLifeTime = -1;
    /**
     * Stops a later playback info success from starting a second heartbeat loop while one is
     * running; stopPlaybackHeartbeat clears it.
     */
    private boolean mPlaybackHeartbeatStarted = false;
    private static Handler sPlaybackHeartBeatHandler;
    private Runnable mPlaybackHeartBeatRunnable;

    /**
     * Empty until getPlaybackInfoAndStartHeartBeat copies the player version into it; each
     * heartbeat PUT sends it as X-Device-Model.
     */
    private String mDeviceModel = "";

    private static PlayerChannelController sInstance;
    private static Handler sParentalControlSessionRefreshHandler;

    /**
     * Each call replaces the static services with new ones, even when the instance is reused. The
     * handlers are made once, on the main Looper, and shared by every caller.
     */
    public static PlayerChannelController getInstance(Context context){

        // Must come first, because the services created below are built from getContext().
        setContext(context);

        if(sInstance == null){
            sInstance = new PlayerChannelController();
        }

        sPlaybackSessionId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        sChannelService = new ChannelService(getContext());
        sUserService = new UserService(getContext());
        sPlaybackInfoTransformer = new PlaybackInfoChannelTransformer();
        // Kept across calls, so stopPlaybackHeartbeat removes callbacks whichever caller posted them.
        if(sPlaybackHeartBeatHandler == null){
            sPlaybackHeartBeatHandler =  new Handler(Looper.getMainLooper());
            sParentalControlSessionRefreshHandler = new Handler(Looper.getMainLooper());
        }

        return sInstance;
    }

    public void registerPlayerChannelControllerPlaybackInfoListener(OnPlayerChannelControllerPlaybackInfoListener listener)
    {
        // Only one listener is held, so registering replaces any earlier one.
        mOnPlayerControllerPlaybackInfoListener = listener;
    }

    public void unRegisterPlayerChannelControllerPlaybackInfoListeners()
    {
        mOnPlayerControllerPlaybackInfoListener = null;
    }

    public void getPlaybackInfoAndStartHeartBeat(Channel channel, FoMediaPlayer mediaPlayer)
    {
        // Stored before the request so the heartbeat runnable can send it later.
        mDeviceModel = mediaPlayer.getFoPlayerVersion();

        // Results return only through the two listeners built here, not through a return value.
        sChannelService.getPlaybackInfo(channel, mediaPlayer, sPlaybackSessionId, createPlaybackInfoSucccesListener(), createPlaybackInfoErrorListener());
    }

    private GsonRequest.SuccessListener<HttpPlaybackInfoChannelResponse, HttpPlaybackInfoChannelRequest> createPlaybackInfoSucccesListener()
    {
        return new GsonRequest.SuccessListener<HttpPlaybackInfoChannelResponse, HttpPlaybackInfoChannelRequest>() {
            @Override
            public void onResponse(HttpPlaybackInfoChannelResponse httpPlaybackInfoChannelResponse, HttpPlaybackInfoChannelRequest httpPlaybackInfoChannelRequest) {

                // Taken from the server's response rather than from the Channel argument, and used
                // later by both the heartbeat and the stop URLs.
                mPlaybackChannelId = httpPlaybackInfoChannelResponse.getChannelId();

                // Without this header no heartbeat starts and the lease keeps its earlier value,
                // but the listener is still notified below.
                if(httpPlaybackInfoChannelResponse.getHeaders() != null && httpPlaybackInfoChannelResponse.getHeaders().containsKey("X-Playback-Lease-Lifetime"))
                {
                    mPlaybackLeaseLifeTime = Long.parseLong(httpPlaybackInfoChannelResponse.getHeaders().get("X-Playback-Lease-Lifetime"));

                    // Example: a header of "3000" gives a 10000 ms interval, and "45000" stays
                    // 45000 ms.
                    if(mPlaybackLeaseLifeTime < 10000)
                    {
                        mPlaybackLeaseLifeTime = 10000;
                    }

                   // A later success while the loop runs does not restart it; the running loop
                   // reads the updated channel id and lease on its next tick.
                   if(!mPlaybackHeartbeatStarted)
                   {
                        startPlaybackHeartbeatThread();
                   }
                }

                // The response is transformed only when someone is listening for it.
                if(mOnPlayerControllerPlaybackInfoListener != null)
                {
                    PlaybackInfoChannel playbackInfoChannel = sPlaybackInfoTransformer.httpPlaybackInfoChannelResponseToPlaybackInfoChannel(httpPlaybackInfoChannelResponse);

                    mOnPlayerControllerPlaybackInfoListener.onPlayerChannelControllerPlaybackInfoSuccess(playbackInfoChannel);
                }
            }
        };

    }

    private Response.ErrorListener createPlaybackInfoErrorListener()
    {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // Used only in the catch block, to read a limit from the raw body.
                ChannelService channelService = new ChannelService(getContext());

                // We could not start playback, make sure heartbeat is not running
                stopPlaybackHeartbeat();

                // With no listener registered, the error is dropped.
                if(mOnPlayerControllerPlaybackInfoListener != null) {
                    // Only a 400 response has its body parsed for an error key.
                    if (VolleyService.getVolleyErrorNetworkStatus(volleyError) == NetworkStatus.BAD_REQUEST_ERROR) {
                        Gson gson = new GsonBuilder().create();
                        HttpPlaybackInfoErrorResponse response = null;
                        try {
                            // The bytes are decoded with the platform default charset before Gson
                            // parses them.
                            response = gson.fromJson(new String(volleyError.networkResponse.data), HttpPlaybackInfoErrorResponse.class);
                            // Each branch below passes the limit that matches its error kind:
                            // channel, concurrent or device.
                            HttpPlaybackInfoErrorResponse.Elements elements = response.getElements();

                            // An error key that matches none of the three is reported as unknown.
                            if (response.getErrorKey().equalsIgnoreCase("max-playback-leases-exceeded-channel"))
                            {
                                mOnPlayerControllerPlaybackInfoListener.onPlayerchannelControllerPlaybackInfoFailed(VolleyService.getVolleyErrorNetworkStatus(volleyError), PlaybackInfoError.MAX_PLAYBACK_LEASES_EXCEEDED_CHANNEL, elements.getMaxChannelConcurrentStreams());
                            }
                            else if(response.getErrorKey().equalsIgnoreCase("max-playback-leases-exceeded-concurrent"))
                            {
                                mOnPlayerControllerPlaybackInfoListener.onPlayerchannelControllerPlaybackInfoFailed(VolleyService.getVolleyErrorNetworkStatus(volleyError), PlaybackInfoError.MAX_PLAYBACK_LEASES_EXCEEDED_CONCURRENT, elements.getMaxConcurrentStreams());
                            }
                            else if(response.getErrorKey().equalsIgnoreCase("max-playback-leases-exceeded-device"))
                            {
                                mOnPlayerControllerPlaybackInfoListener.onPlayerchannelControllerPlaybackInfoFailed(VolleyService.getVolleyErrorNetworkStatus(volleyError),PlaybackInfoError.MAX_PLAYBACK_LEASES_EXCEEDED_DEVICE, elements.getMaxDevices());
                            }
                            else
                            {
                                mOnPlayerControllerPlaybackInfoListener.onPlayerchannelControllerPlaybackInfoFailed(VolleyService.getVolleyErrorNetworkStatus(volleyError), PlaybackInfoError.UNKNOWN, -1);
                            }
                        }
                        catch (Exception ex)
                        {
                            // Any exception while parsing, including a missing key or missing
                            // elements, is reported as the concurrent limit, with the count read
                            // from the raw body text.
                            mOnPlayerControllerPlaybackInfoListener.onPlayerchannelControllerPlaybackInfoFailed(VolleyService.getVolleyErrorNetworkStatus(volleyError), PlaybackInfoError.MAX_PLAYBACK_LEASES_EXCEEDED_CONCURRENT, channelService.parseToManyConcurrentStreamsMessage(new String ( volleyError.networkResponse.data )));
                        }
                    } else {
                        mOnPlayerControllerPlaybackInfoListener.onPlayerchannelControllerPlaybackInfoFailed(VolleyService.getVolleyErrorNetworkStatus(volleyError), PlaybackInfoError.MAX_PLAYBACK_LEASES_EXCEEDED_DEVICE, -1);
                    }
                }
            }
        };
    }

    private void startPlaybackHeartbeatThread()
    {
        // Set before anything is posted, so a playback info success arriving in the meantime does
        // not start a second loop.
        mPlaybackHeartbeatStarted = true;

        // Remove any pending events
        sPlaybackHeartBeatHandler.removeCallbacks(mPlaybackHeartBeatRunnable);

        // The runnable reads mPlaybackChannelId, mDeviceModel and mPlaybackLeaseLifeTime each time
        // it runs, so changes made by heartbeat responses apply from the next tick.
        mPlaybackHeartBeatRunnable = new Runnable() {
            @Override
            public void run() {

                HttpPlaybackHeartbeatRequest httpPlaybackHeartbeatRequest = new HttpPlaybackHeartbeatRequest();

                RequestQueue queue = VolleyQueueSingleton.getInstance(getContext()).getRequestQueue();

                SettingService ss = new SettingService(getContext());
                Setting settings = ss.getSetting();
                // The settings give the base URL, and the active user is passed to GsonRequest
                // with the request.
                User outUser = sUserService.getActiveUser();

                // Example: with channel id 42 the path becomes "/auth/rs/channels/42/playing"
                // after the portal base URL.
                String url = settings.getPortalClientUrl() + String.format("/auth/rs/channels/%s/playing", mPlaybackChannelId);

                httpPlaybackHeartbeatRequest.setUrl(url);
                GsonRequest<HttpPlaybackHeartbeatResponse, HttpPlaybackHeartbeatRequest> gsonRequest =
                        new GsonRequest<>( Request.Method.PUT, httpPlaybackHeartbeatRequest, HttpPlaybackHeartbeatResponse.class,
                                createPlaybackHeartbeatSucccesListener(), createPlaybackHeatbeatErrorListener(), null, outUser);

                gsonRequest.setBodyContentType("application/json");
                gsonRequest.addHeader("X-Device-Model", mDeviceModel);
                gsonRequest.addHeader("X-Playback-Session-Id", sPlaybackSessionId);
                gsonRequest.addHeader("X-Guest-Login", "false");

                queue.add(gsonRequest);

                // The runnable reposts itself with the current lease; once stopPlaybackHeartbeat
                // has set the lease to -1, a run does not repost and the loop ends.
                if(mPlaybackLeaseLifeTime > 0)
                {
                    sPlaybackHeartBeatHandler.postDelayed(mPlaybackHeartBeatRunnable, mPlaybackLeaseLifeTime);
                }
            }
        };

        // The first heartbeat waits a full lease interval instead of being sent at once.
        if(mPlaybackLeaseLifeTime > 0)
        {
            sPlaybackHeartBeatHandler.postDelayed(mPlaybackHeartBeatRunnable, mPlaybackLeaseLifeTime);
        }
    }

    public void stopPlaybackHeartbeat()
    {
        // Clearing the flag lets the next playback info success start a new loop, and -1 stops any
        // further reposting.
        mPlaybackHeartbeatStarted = false;
        mPlaybackLeaseLifeTime = -1;

        sPlaybackHeartBeatHandler.removeCallbacks(mPlaybackHeartBeatRunnable);
        sParentalControlSessionRefreshHandler.removeCallbacks(mParentalControlSessionRefreshRunnable);

        // The DELETE to the playing URL is sent even when no heartbeat ever started, for example
        // when called from the playback info error listener.
        HttpPlaybackHeartbeatRequest httpPlaybackHeartbeatRequest = new HttpPlaybackHeartbeatRequest();

        RequestQueue queue = VolleyQueueSingleton.getInstance(getContext()).getRequestQueue();

        SettingService ss = new SettingService(getContext());
        Setting settings = ss.getSetting();
        User outUser = sUserService.getActiveUser();

        String url = settings.getPortalClientUrl() + String.format("/auth/rs/channels/%s/playing", mPlaybackChannelId);

        httpPlaybackHeartbeatRequest.setUrl(url);

        GsonRequest<HttpPlaybackHeartbeatResponse, HttpPlaybackHeartbeatRequest> gsonRequest =
                new GsonRequest<HttpPlaybackHeartbeatResponse, HttpPlaybackHeartbeatRequest>( Request.Method.DELETE, httpPlaybackHeartbeatRequest, HttpPlaybackHeartbeatResponse.class,
                        createPlaybackHeartbeatSucccesListener(), createPlaybackHeatbeatErrorListener(), null, outUser);

        gsonRequest.addHeader("Content-Type", "application/json");
        gsonRequest.addHeader("X-Playback-Session-Id", sPlaybackSessionId);
        queue.add(gsonRequest);
    }

    private GsonRequest.SuccessListener<HttpPlaybackHeartbeatResponse, HttpPlaybackHeartbeatRequest>
                                                        createPlaybackHeartbeatSucccesListener()
    {
        return new GsonRequest.SuccessListener<HttpPlaybackHeartbeatResponse, HttpPlaybackHeartbeatRequest>()
        {
            @Override
            public void onResponse(HttpPlaybackHeartbeatResponse httpPlaybackHeartbeatResponse, HttpPlaybackHeartbeatRequest httpPlaybackHeartbeatRequest)
            {
                // Sets the interval used for the next repost, with the same 10000 ms minimum;
                // without the header the previous lease is kept.
                if(httpPlaybackHeartbeatResponse.getHeaders() != null && httpPlaybackHeartbeatResponse.getHeaders().containsKey("X-Playback-Lease-Lifetime"))
                {
                    mPlaybackLeaseLifeTime = Long.parseLong(httpPlaybackHeartbeatResponse.getHeaders().get("X-Playback-Lease-Lifetime"));

                    if(mPlaybackLeaseLifeTime < 10000)
                    {
                        mPlaybackLeaseLifeTime = 10000;
                    }
                }
            }
        };
    }

    private Response.ErrorListener createPlaybackHeatbeatErrorListener()
    {
        return new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
                // A failed heartbeat is only logged, and the loop keeps its schedule because
                // reposting does not depend on the response.
                Log.d(TAG, "Could not invoke playback heartbeat on the server", volleyError);
            }
        };
    }
}
