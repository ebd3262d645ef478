/*
 * Fetches playback info for a recording, passes it to one registered listener, and keeps a
 * repeating PUT heartbeat to the portal's recordings/{id}/playing endpoint while playback runs.
 * Callers get the shared instance with getInstance, which also refreshes the context, the
 * UserService and the session id. They register a listener, then call
 * getPlaybackInfoAndStartHeartbeat. The success callback reads X-Playback-Lease-Lifetime, floors
 * it at 10000, and starts a runnable on the main-looper handler that reposts itself at that
 * interval. stopPlaybackHeartbeat cancels the runnable and sends a DELETE to the same URL.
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
import com.evlazo.android.fokusonlibrary.access.http.GsonRequest;
import com.evlazo.android.fokusonlibrary.access.http.NetworkStatus;
import com.evlazo.android.fokusonlibrary.access.http.VolleyQueueSingleton;
import com.evlazo.android.fokusonlibrary.access.http.VolleyService;
import com.evlazo.android.fokusonlibrary.access.model.HttpPlaybackHeartbeatRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpPlaybackHeartbeatResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpPlaybackInfoRecordingRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpPlaybackInfoRecordingResponse;
import com.evlazo.android.fokusonlibrary.model.PlaybackInfoRecording;
import com.evlazo.android.fokusonlibrary.model.Recording;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.service.NpvrService;
import com.evlazo.android.fokusonlibrary.service.SettingService;
import com.evlazo.android.fokusonlibrary.service.UserService;
import com.evlazo.android.fokusonlibrary.transformer.PlaybackInfoRecordingTransformer;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayer;

import java.util.Map;

/**
 * API Controller class intended to be used by the media players
 * Main functionalities:
 *      - Retrieve media playback information
 *      - Send playback heartbeat
 */
public class PlayerRecordingController extends BaseController
{
    /**
     * TAG for logging
     */
    private static final String TAG = "PlayerRecordingController";

    // Singleton instance
    private static PlayerRecordingController sInstance;

    // Listener called on recording playback information retrieval
    private OnPlayerRecordingControllerListener
            mOnPlayerRecordingControllerListener;

    // Variables needed for the heartbeat
    private Runnable mPlaybackHeartBeatRunnable;
    /**
     * Made once, on the main Looper, so every caller shares it and stopPlaybackHeartbeat removes
     * the runnable whichever caller posted it.
     */
    private static Handler sPlaybackHeartBeatHandler;
    /**
     * Set by getPlaybackInfoAndStartHeartbeat and read each time a heartbeat URL is built, so a
     * later call points the running heartbeat at the new recording on its next tick.
     */
    private String mRecordingId;
    /**
     * Filled from getFoPlayerVersion() and sent as X-Device-Model on the PUT heartbeat only.
     */
    private String mDeviceModel = "";
    /**
     * Heartbeat interval, used as the postDelayed delay in milliseconds; -1 means none, and
     * stopPlaybackHeartbeat resets it to -1. Every playback-info success raises it to at least
     * 10000, even when the header is absent.
     */
    private long mPlaybackLeaseLifeTime = -1;

    /**
     * Rebuilt on every getInstance call with the current context; supplies the active user for
     * both PUT and DELETE requests.
     */
    private static UserService sUserService;

    /**
     * Read from ANDROID_ID on every getInstance call and sent as X-Playback-Session-Id with the
     * playback-info, PUT and DELETE requests.
     */
    private static String sPlaybackSessionId;
    /**
     * Prevents a second self-reposting chain when playback info is requested again; cleared only
     * by stopPlaybackHeartbeat.
     */
    private boolean mPlaybackHeartbeatStarted = false;

    /**
     * Getter for the singleton instance
     *
     * @return instance
     */
    public static PlayerRecordingController getInstance(Context context)
    {
        // Must come first, because the UserService below is built from getContext().
        setContext(context);

        if (sInstance == null)
        {
            sInstance = new PlayerRecordingController();
        }
        // Runs on every call, not just the first, so the service always holds the latest context.
        sUserService = new UserService(getContext());

        // context must be non-null here, because its content resolver is used directly.
        sPlaybackSessionId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (sPlaybackHeartBeatHandler == null)
            sPlaybackHeartBeatHandler = new Handler(Looper.getMainLooper());
        return sInstance;
    }

    /**
     * Interface definition for callbacks to be invoked by the PlayerRecordingController
     * Every method must be listed and overridden in the caller Activity or Fragment
     * before using the PlayerRecordingController to be able to receive the callback.
     */
    public interface OnPlayerRecordingControllerListener
    {
        /**
         * Playback info retrieved
         *
         * @param networkStatus
         *      status of the request
         * @param playbackInfoRecording
         *      PlaybackInfo object
         */
        void onPlayerRecordingControllerPlaybackInfo(NetworkStatus networkStatus,
                                                     PlaybackInfoRecording playbackInfoRecording);
    }

    /**
     * Register the interface definition for callbacks
     *
     * @param onPlayerRecordingControllerListener
     * @see OnPlayerRecordingControllerListener
     */
    public void registerOnPlayerRecordingControllerListener(
            OnPlayerRecordingControllerListener onPlayerRecordingControllerListener)
    {
        // Only one listener is kept; registering replaces the previous one.
        mOnPlayerRecordingControllerListener =
                onPlayerRecordingControllerListener;
    }

    /**
     * Unregister the interface definition for callbacks
     *
     * @see OnPlayerRecordingControllerListener
     */
    public void unRegisterOnPlayerRecordingControllerListener()
    {
        // Responses still in flight are then dropped, because both callbacks check for null.
        mOnPlayerRecordingControllerListener = null;
    }

    /**
     * API call to receive playback info for a recording and start a thread regulating the
     * heartbeat from the media player to the portal server.
     * The response is delivered to
     * OnPlayerRecordingControllerListener.onPlayerRecordingControllerPlaybackInfo(NetworkStatus, PlaybackInfoRecording)
     *
     * @param recording
     *      a Recording object fetched earlier from the portal server it usually contains the
     *      recordingId
     */
    public void getPlaybackInfoAndStartHeartbeat(Recording recording, FoMediaPlayer foMediaPlayer)
    {
        NpvrService npvrService = new NpvrService(getContext());
        // recording and foMediaPlayer must be non-null; both are dereferenced before any request
        // is sent.
        mRecordingId = recording.getRecordingId();
        mDeviceModel = foMediaPlayer.getFoPlayerVersion();
        // The result arrives asynchronously in one of the two listeners created here, not on
        // return.
        npvrService.getPlaybackInfo(recording, foMediaPlayer, sPlaybackSessionId, createPlaybackInfoSucccesListener(), createPlaybackInfoErrorListener());
    }

    /**
     * Create a success listener for the volley GSON request
     */
    private GsonRequest.SuccessListener<HttpPlaybackInfoRecordingResponse[], HttpPlaybackInfoRecordingRequest> createPlaybackInfoSucccesListener()
    {
        return new GsonRequest.SuccessListener<HttpPlaybackInfoRecordingResponse[], HttpPlaybackInfoRecordingRequest>()
        {
            @Override
            public void onResponse(
                    HttpPlaybackInfoRecordingResponse[] httpPlaybackInfoResponses,
                    HttpPlaybackInfoRecordingRequest httpPlaybackInfoRequest)
            {
                Log.d(TAG, "Success loading playback info recording");

                boolean foundHeaderLifeTime = false;
                // With an empty array no header is read, and the lifetime keeps its previous value
                // before the floor below.
                if (httpPlaybackInfoResponses.length > 0)
                {
                    HttpPlaybackInfoRecordingResponse httpPlaybackInfoResponse =
                            httpPlaybackInfoResponses[0];
                    Map<String, String> headers = httpPlaybackInfoResponse.getHeaders();
                    if (headers != null)
                    {
                        // The value goes through Long.parseLong, so a non-numeric header throws
                        // NumberFormatException inside this callback.
                        if (headers.containsKey("X-Playback-Lease-Lifetime"))
                        {
                            foundHeaderLifeTime = true;
                            String headerValue = headers.get("X-Playback-Lease-Lifetime");
                            mPlaybackLeaseLifeTime = Long.parseLong(headerValue);
                        }
                    }
                }

                //set minimum timeout
                if (mPlaybackLeaseLifeTime < 10000)
                    mPlaybackLeaseLifeTime = 10000;

                // Example: header "4000" becomes 10000; header "30000" stays 30000; no header with
                // lifetime -1 becomes 10000.
                Log.d(TAG, "Playback lease liftime found: " + foundHeaderLifeTime + ", " + mPlaybackLeaseLifeTime);

                // The heartbeat starts only if this response carried the header and none is
                // running. Without the header the listener still gets the info, but no heartbeat
                // is scheduled.
                if (foundHeaderLifeTime && !mPlaybackHeartbeatStarted)
                    startPlaybackHeartbeatThread();

                // The response is transformed only when someone is listening, and the whole array
                // is passed to the transformer.
                if (mOnPlayerRecordingControllerListener != null)
                {
                    PlaybackInfoRecordingTransformer playbackInfoRecordingTransformer =
                            new PlaybackInfoRecordingTransformer();
                    PlaybackInfoRecording playbackInfoRecording;
                    playbackInfoRecording = playbackInfoRecordingTransformer
                            .httpPlaybackInfoResponseToPlaybackInfo(httpPlaybackInfoResponses);

                    Log.d(TAG, "Playback info recording: " + playbackInfoRecording);
                    mOnPlayerRecordingControllerListener
                            .onPlayerRecordingControllerPlaybackInfo(NetworkStatus.SUCCESS,
                                    playbackInfoRecording);
                }
            }
        };
    }

    /**
     * Create an error listener for the Volley request.
     */
    private Response.ErrorListener createPlaybackInfoErrorListener()
    {
        return new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // getMessage() may be null, which logs as "Error: null".
                String errorMessage = "Error: " + error.getMessage();
                Log.e(TAG, errorMessage);

                if (mOnPlayerRecordingControllerListener != null)
                {
                    // On failure the listener gets null info and the status mapped from the Volley
                    // error.
                    mOnPlayerRecordingControllerListener
                            .onPlayerRecordingControllerPlaybackInfo(
                                    VolleyService.getVolleyErrorNetworkStatus(error), null);
                }
            }
        };
    }

    /**
     * A thread that regulates the heartbeat from the media player to the portal server.
     * The heartbeat has to be performed at a timeframe set by the server. The server should
     * send the expected heartbeat frequency.
     */
    private void startPlaybackHeartbeatThread()
    {
        // Set before posting, so a repeat success callback cannot start a parallel chain.
        mPlaybackHeartbeatStarted = true;
        // Drops any pending run of the previous runnable, so only one chain stays queued on the
        // shared handler.
        sPlaybackHeartBeatHandler.removeCallbacks(mPlaybackHeartBeatRunnable);
        // Fields are read on each run rather than captured, so changes to the recording id, device
        // model or lifetime take effect on the next tick.
        mPlaybackHeartBeatRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                Log.d(TAG, "Running recording playback heartbeat");
                HttpPlaybackHeartbeatRequest httpPlaybackHeartbeatRequest =
                        new HttpPlaybackHeartbeatRequest();
                // Settings and the active user are fetched fresh on each tick, so a changed portal
                // URL or user is picked up.
                RequestQueue requestQueue = VolleyQueueSingleton.getInstance(getContext())
                        .getRequestQueue();
                SettingService settingService = new SettingService(getContext());
                Setting setting = settingService.getSetting();
                User activeUser = sUserService.getActiveUser();

                // Example: portal URL P and recording id 42 give P +
                // "/auth/rs/recordings/42/playing".
                String url = setting.getPortalClientUrl()
                        + String.format("/auth/rs/recordings/%s/playing", mRecordingId);
                httpPlaybackHeartbeatRequest.setUrl(url);

                GsonRequest<HttpPlaybackHeartbeatResponse,
                        HttpPlaybackHeartbeatRequest> httpPlaybackHeartbeatResponseGsonRequest =
                        new GsonRequest<HttpPlaybackHeartbeatResponse,
                                HttpPlaybackHeartbeatRequest>(
                                Request.Method.PUT,
                                httpPlaybackHeartbeatRequest,
                                HttpPlaybackHeartbeatResponse.class,
                                createPlaybackHeartbeatSucccesListener(),
                                createPlaybackHeatbeatErrorListener(),
                                null,
                                activeUser);
                httpPlaybackHeartbeatResponseGsonRequest.setBodyContentType("application/json");
                // Session id and device model let the server tie this heartbeat to the
                // playback-info request.
                httpPlaybackHeartbeatResponseGsonRequest.addHeader("X-Device-Model", mDeviceModel);
                httpPlaybackHeartbeatResponseGsonRequest.addHeader("X-Playback-Session-Id", sPlaybackSessionId);
                httpPlaybackHeartbeatResponseGsonRequest.addHeader("X-Guest-Login", "false");
                // Queued asynchronously; the repost below does not wait for the response, so a
                // failed PUT does not stop the chain.
                requestQueue.add(httpPlaybackHeartbeatResponseGsonRequest);

                // Reposts itself to repeat every lifetime. The delay uses the value current at
                // queue time, so a new lifetime from this PUT's response only applies to the gap
                // after the next run.
                if (mPlaybackLeaseLifeTime > 0)
                    sPlaybackHeartBeatHandler
                            .postDelayed(mPlaybackHeartBeatRunnable, mPlaybackLeaseLifeTime);
            }
        };
        // The first PUT goes out only after one full lifetime, not immediately. For example, 30000
        // sends it 30 s after the playback info arrives.
        if (mPlaybackLeaseLifeTime > 0)
            sPlaybackHeartBeatHandler
                    .postDelayed(mPlaybackHeartBeatRunnable, mPlaybackLeaseLifeTime);
    }

    /**
     * Stops the heartbeat thread and sends a DELETE heartbeat request to the portal server.
     */
    public void stopPlaybackHeartbeat()
    {
        // The flag, lifetime and pending runnable are cleared before the DELETE, so no further PUT
        // is scheduled after stop.
        mPlaybackHeartbeatStarted = false;
        mPlaybackLeaseLifeTime = -1;
        sPlaybackHeartBeatHandler.removeCallbacks(mPlaybackHeartBeatRunnable);

        HttpPlaybackHeartbeatRequest httpPlaybackHeartbeatRequest =
                new HttpPlaybackHeartbeatRequest();
        RequestQueue requestQueue = VolleyQueueSingleton.getInstance(getContext())
                .getRequestQueue();
        SettingService settingService = new SettingService(getContext());
        Setting setting = settingService.getSetting();
        User activeUser = sUserService.getActiveUser();

        // Same URL as the PUT, built from the current mRecordingId.
        String url = setting.getPortalClientUrl()
                + String.format("/auth/rs/recordings/%s/playing", mRecordingId);
        httpPlaybackHeartbeatRequest.setUrl(url);

        GsonRequest<HttpPlaybackHeartbeatResponse,
                HttpPlaybackHeartbeatRequest> httpPlaybackHeartbeatResponseGsonRequest =
                new GsonRequest<HttpPlaybackHeartbeatResponse,
                        HttpPlaybackHeartbeatRequest>(
                        Request.Method.DELETE,
                        httpPlaybackHeartbeatRequest,
                        HttpPlaybackHeartbeatResponse.class,
                        createPlaybackHeartbeatSucccesListener(),
                        createPlaybackHeatbeatErrorListener(),
                        null,
                        activeUser);
        // Unlike the PUT, Content-Type is set as a header and X-Device-Model and X-Guest-Login are
        // omitted.
        httpPlaybackHeartbeatResponseGsonRequest.addHeader("Content-Type", "application/json");
        httpPlaybackHeartbeatResponseGsonRequest.addHeader("X-Playback-Session-Id", sPlaybackSessionId);
        // The DELETE uses the same success and error listeners as the PUT.
        requestQueue.add(httpPlaybackHeartbeatResponseGsonRequest);
    }

    /**
     * Success Listener for heartbeat
     */
    private GsonRequest.SuccessListener<HttpPlaybackHeartbeatResponse, HttpPlaybackHeartbeatRequest> createPlaybackHeartbeatSucccesListener()
    {
        return new GsonRequest.SuccessListener<HttpPlaybackHeartbeatResponse, HttpPlaybackHeartbeatRequest>()
        {
            @Override
            public void onResponse(HttpPlaybackHeartbeatResponse response,
                                   HttpPlaybackHeartbeatRequest request)
            {
                // A header in the response updates the shared lifetime that the runnable reads
                // when it next reposts.
                Map<String, String> headers = response.getHeaders();
                if (headers != null)
                {
                    if (headers.containsKey("X-Playback-Lease-Lifetime"))
                    {
                        String headerValue = headers.get("X-Playback-Lease-Lifetime");
                        // Parsed with Long.parseLong; a non-numeric value throws inside this
                        // callback, and the 10000 floor applies only when the header is present.
                        mPlaybackLeaseLifeTime = Long.parseLong(headerValue);

                        //set minimum timeout
                        if (mPlaybackLeaseLifeTime < 10000)
                            mPlaybackLeaseLifeTime = 10000;
                    }
                }
                Log.d(TAG, "Success invoking playing heartbeat: " + mPlaybackLeaseLifeTime);
            }
        };
    }

    /**
     * Error Listener for heartbeat
     */
    private Response.ErrorListener createPlaybackHeatbeatErrorListener()
    {
        return new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Failures are only logged; the scheduled chain continues regardless.
                Log.e(TAG, "Could not invoke playback heartbeat on the server", error);
            }
        };
    }
}
