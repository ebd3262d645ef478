/*
 * Collects usage events into local storage through StatisticsService and periodically uploads them
 * to a statistics URL as one JSON-encoded GET request. A single shared instance, created by
 * getInstance, holds the services and the device model and type. startStatisticsService schedules
 * a repeating upload on a Handler, and stopStatisticsService cancels it. recordEvent filters and
 * stores events, and until one properties request succeeds it also asks the portal for the
 * activation flag, upload URL and interval, which replace the cached StatisticSystemProperty and
 * are saved locally. Each upload deletes a batch of stored events, then sends it with master data
 * about the active user and device.
 */
package com.evlazo.android.fokusonlibrary.api;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.evlazo.android.fokusonlibrary.access.http.GsonRequest;
import com.evlazo.android.fokusonlibrary.access.http.VolleyQueueSingleton;
import com.evlazo.android.fokusonlibrary.access.model.HttpStatisticsPropertiesRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpStatisticsPropertiesResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpStatisticsRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpStatisticsResponse;
import com.evlazo.android.fokusonlibrary.model.Product;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fokusonlibrary.model.StatisticEvent;
import com.evlazo.android.fokusonlibrary.model.StatisticSystemProperty;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.service.ApplicationService;
import com.evlazo.android.fokusonlibrary.service.ProductService;
import com.evlazo.android.fokusonlibrary.service.SettingService;
import com.evlazo.android.fokusonlibrary.service.StatisticsService;
import com.evlazo.android.fokusonlibrary.service.UserService;
import com.evlazo.android.fokusonlibrary.transformer.StatisticsTransformer;
import com.evlazo.android.fokusonlibrary.util.Util;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatisticsController extends BaseController {

    private static final String TAG = "StatisticsController";

    /**
     * Live usage events whose duration is not above this value are discarded by recordEvent; other
     * event types are kept whatever their duration.
     */
    private static final long MINIMUM_DURATION = 10000;

    // MAIN TYPES
    private static final String TYPE_ANDROID_LOGIN = "AndroidLogin";
    private static final String TYPE_LIVE_USAGE = "LiveUsage";

    private static StatisticsController sInstance;

    private static UserService sUserService;
    private static StatisticsService sStatisticsService;
    private static SettingService sSettingService;

    private static String sDeviceModel = "";
    private static String sDeviceType = "";

    private Handler mUpdateHandler;
    private Runnable mUpdateRunnable;

    private StatisticSystemProperty mStatisticProperty = null;
    /**
     * Stays false until a properties response succeeds, so recordEvent issues a new properties
     * request on every call until then; error responses leave it false.
     */
    private boolean mIsStatisticPropertySynchedWithServer = false;

    /**
     * Wall-clock time at which the next upload is due, set by each upload run;
     * startStatisticsService uses it so that restarting does not upload before the interval has
     * passed. It starts at zero, which makes the first start run at once.
     */
    private long mUpdateTimestampWithInterval = 0;

    public static StatisticsController getInstance(Context context, FoMediaPlayer mediaPlayer, String deviceType) {

        // The context is replaced on every call, while the services, device model and device type
        // come only from the first call; later mediaPlayer and deviceType arguments are ignored.
        setContext(context);

        if (sInstance == null) {
            sInstance = new StatisticsController();

            sStatisticsService = new StatisticsService(getContext());
            sUserService = new UserService(getContext());
            sDeviceModel = new String(mediaPlayer.getFoPlayerVersion());
            sDeviceType = deviceType;

            sSettingService = new SettingService(context);
        }
        return sInstance;
    }

    public void startStatisticsService() {
        // Reloads the stored properties so the first interval and batch size come from local
        // storage.
        mStatisticProperty = sStatisticsService.getStatisticProperty();
        // new Handler() binds to the Looper of the calling thread, so uploads run on that thread
        // and that thread needs a Looper.
        if (mUpdateHandler == null)
            mUpdateHandler = new Handler();

        // Cancels any pending run before a new runnable replaces it, so calling start twice does
        // not leave two upload loops.
        mUpdateHandler.removeCallbacks(mUpdateRunnable);
        mUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                List<StatisticEvent> statisticEvents = sStatisticsService.getStatisticEvents(getContext(), mStatisticProperty.getMaxBatchSize());
                sendDataToServer(statisticEvents);

                // Each run uploads at most getMaxBatchSize events and then reschedules itself
                // after getMillis; it reads mStatisticProperty every time, so properties updated
                // from the server change the next batch size and delay.
                mUpdateTimestampWithInterval = System.currentTimeMillis() + mStatisticProperty.getMillis();
                mUpdateHandler.postDelayed(mUpdateRunnable, mStatisticProperty.getMillis());
            }
        };

        // Example: with an interval of 60000 and a run at T, the next is due at T+60000;
        // restarting at T+20000 gives a delta of 40000, so the first run waits that long. A zero
        // or negative delta runs immediately.
        long timeDelta = mUpdateTimestampWithInterval - System.currentTimeMillis();
        if (timeDelta > 0)
            mUpdateHandler.postDelayed(mUpdateRunnable, timeDelta);
        else
            mUpdateHandler.post(mUpdateRunnable);
    }

    /**
     * Cancels only the pending run; mUpdateTimestampWithInterval is kept, so a later start still
     * waits out the remaining delay.
     */
    public void stopStatisticsService() {
        if (mUpdateHandler != null) {
            mUpdateHandler.removeCallbacks(mUpdateRunnable);
        }
    }

    /**
     * Stores the event only while statistics are activated. A LiveUsage event with duration 8000
     * fails the check against 10000 and is dropped, while a login event with duration 0 is kept
     * because its type is not LiveUsage.
     */
    public void recordEvent(StatisticEvent statisticEvent) {
        // Reloads the stored properties before filtering, so a value saved by the properties
        // success listener is used.
        mStatisticProperty = sStatisticsService.getStatisticProperty();
        // The server request is asynchronous, so this event is filtered with the properties
        // already loaded, not with the response.
        if (!mIsStatisticPropertySynchedWithServer)
            getStatisticsSystemPropertiesFromServer();

        // short live usage events are not recorded
        if (mStatisticProperty.isActivated() && (statisticEvent.getDuration() > MINIMUM_DURATION || !TYPE_LIVE_USAGE.equals(statisticEvent.getType())))
            sStatisticsService.insertStatisticEvent(statisticEvent, getContext());
    }

    /**
     * Sends one batch of up to getMaxBatchSize events and then deletes every stored event, so
     * events beyond that batch are removed without being sent. It relies on mStatisticProperty
     * having been loaded by startStatisticsService or recordEvent.
     */
    public void flushEvents() {
        sendDataToServer(sStatisticsService.getStatisticEvents(getContext(), mStatisticProperty.getMaxBatchSize()));
        sStatisticsService.deleteAllStatisticEvents(getContext());
    }

    /**
     * Builds an AndroidLogin event with duration 0 and the current time as both its time string
     * and its update timestamp; because its type is not LiveUsage, recordEvent keeps it despite
     * the zero duration.
     */
    public StatisticEvent getLoginEvent() {

        StatisticEvent statisticEvent = new StatisticEvent();

        statisticEvent.setAllowSubmission(true);
        long currentTime = System.currentTimeMillis();
        statisticEvent.setDuration(0);
        statisticEvent.setExtra("");
        statisticEvent.setName(TYPE_ANDROID_LOGIN);
        statisticEvent.setRef(TYPE_ANDROID_LOGIN);
        statisticEvent.setTime("" + currentTime);
        statisticEvent.setType(TYPE_ANDROID_LOGIN);
        statisticEvent.setUpdateTimestamp(currentTime);

        return statisticEvent;
    }

    /**
     * Builds a LiveUsage event stamped with the current time but with no duration set; recordEvent
     * keeps it only if the caller has set a duration above MINIMUM_DURATION.
     */
    public StatisticEvent getStreamingEvent() {
        final long timeNow = System.currentTimeMillis();

        StatisticEvent event = new StatisticEvent();
        event.setAllowSubmission(true);
        event.setTime("" + timeNow);
        event.setUpdateTimestamp(System.currentTimeMillis());
        event.setType(TYPE_LIVE_USAGE);
        return event;
    }


    private void sendDataToServer (List<StatisticEvent> statisticEvents) {

        // The batch is removed from local storage before any check, so it is gone whether the
        // request is skipped, sent or fails.
        sStatisticsService.deleteStatisticEvents(getContext(), statisticEvents);

        if (mStatisticProperty.isActivated() && !mStatisticProperty.getUrl().equals("")) {

            UserService userService = new UserService(getContext());

            User user = userService.getActiveUser();

            // A missing active user or an empty batch also ends here, after the deletion above.
            if (user == null || statisticEvents.isEmpty())
                return;

            HttpStatisticsRequest httpStatisticsRequest = new HttpStatisticsRequest();
            HttpStatisticsRequest.MasterData masterData = httpStatisticsRequest.new MasterData();

            List<Product> products = new ProductService(getContext()).getProducts();

            StatisticsService statisticsService = new StatisticsService(getContext());
            new ApplicationService(getContext());

            // Customer group refs are derived from the stored product list, and the device ref is
            // the MAC address from the settings.
            masterData.setCusGroupRefs(statisticsService.getCusGroupRefs(products));
            masterData.setCusRef(user.getCustomerNumber());
            masterData.setDevModel(sDeviceModel);
            masterData.setDevType(sDeviceType);
            masterData.setDevRef(sSettingService.getSetting().getMacAddress());
            masterData.setTimeZone(Util.getUTCTimeZone());

            httpStatisticsRequest.setMasterData(masterData);
            httpStatisticsRequest.setEvents(statisticEvents);

            Gson gson = new Gson();
            String json = gson.toJson(httpStatisticsRequest);

            RequestQueue queue = VolleyQueueSingleton.getInstance(getContext()).getRequestQueue();
            // The whole request is sent as encoded JSON in the query string. The dc timestamp makes
            // each URL unique.
            httpStatisticsRequest.setUrl(mStatisticProperty.getUrl() + "?body=" + Uri.encode(json) + "&dc=" + System.currentTimeMillis());
            // Sent as a GET with no extra headers; the active user is passed to GsonRequest along
            // with the request object.
            queue.add(new GsonRequest<>(Request.Method.GET, httpStatisticsRequest, HttpStatisticsResponse.class, createStatisticSuccessListener(), createStatisticErrorListener(), null, user));

        }
    }

    /**
     * Both upload listeners are empty, so responses and errors are ignored, and nothing is retried
     * because the events were already deleted.
     */
    private GsonRequest.SuccessListener<HttpStatisticsResponse, HttpStatisticsRequest> createStatisticSuccessListener() {
        return new GsonRequest.SuccessListener<HttpStatisticsResponse, HttpStatisticsRequest>() {
            @Override
            public void onResponse(HttpStatisticsResponse response, HttpStatisticsRequest request) {

            }
        };
    }

    private Response.ErrorListener createStatisticErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };
    }

    /**
     * Asks the portal's common property facade for three keys, passed in a "json" header: whether
     * statistics are activated, the upload URL and the minimum interval. The results arrive in the
     * listeners below.
     */
    private void getStatisticsSystemPropertiesFromServer() {
        HttpStatisticsPropertiesRequest propertyRequest = new HttpStatisticsPropertiesRequest();
        RequestQueue queue = VolleyQueueSingleton.getInstance(getContext()).getRequestQueue();

        Setting setting = new SettingService(getContext()).getSetting();

        User activeUser = sUserService.getActiveUser();

        Map<String, String> headers = new HashMap<>();
        headers.put("json", "{\"keys\":[\"statistics.activated\",\"statistics.v2.url\",\"statistics.v2.minimum.interval.millis\"]}");
        // The URL is the portal client URL from the settings plus a fixed facade path.
        propertyRequest.setUrl(setting.getPortalClientUrl() + "/json-facade/CommonPropertyFacade.getStringProperties");
        queue.add(new GsonRequest<>(Request.Method.GET, propertyRequest, HttpStatisticsPropertiesResponse.class, createStatisticPropertySuccessListener(), createStatisticPropertyErrorListener(), headers, activeUser));

    }

    private GsonRequest.SuccessListener<HttpStatisticsPropertiesResponse, HttpStatisticsPropertiesRequest> createStatisticPropertySuccessListener() {
        return new GsonRequest.SuccessListener<HttpStatisticsPropertiesResponse, HttpStatisticsPropertiesRequest>() {
            @Override
            public void onResponse(HttpStatisticsPropertiesResponse response, HttpStatisticsPropertiesRequest request) {
                // Marks the properties as synced, so recordEvent stops requesting them. The
                // transformed properties replace the cached copy at once and are stored for later
                // reloads by recordEvent and startStatisticsService.
                mIsStatisticPropertySynchedWithServer = true;
                StatisticsTransformer transformer = new StatisticsTransformer();
                mStatisticProperty = transformer.HttpStatisticsPropertiesResponseToStatisticProperty(response);
                Log.d(TAG, "StatisticProperty - updated from server: " + mStatisticProperty);
                sStatisticsService.insertStatisticProperty(mStatisticProperty);
            }
        };
    }

    private Response.ErrorListener createStatisticPropertyErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only logs; the synced flag stays false, so the next recordEvent sends the
                // request again.
                Log.d(TAG, "StatisticProperty Error: " + error.getMessage());
            }
        };
    }

}
