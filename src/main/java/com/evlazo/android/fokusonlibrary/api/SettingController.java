package com.evlazo.android.fokusonlibrary.api;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evlazo.android.fokusonlibrary.access.http.GsonRequest;
import com.evlazo.android.fokusonlibrary.access.http.NetworkStatus;
import com.evlazo.android.fokusonlibrary.access.http.VolleyService;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractSetting;
import com.evlazo.android.fokusonlibrary.access.model.HttpPropertyCustomResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpPropertySystemResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpRoutingRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpRoutingResponse;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fokusonlibrary.service.SettingService;
import com.evlazo.android.fokusonlibrary.service.SystemPropertyService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * API Controller class intended to be used by any Activity or Fragment
 * Main functionalities:
 *      - Read and write settings
 *      - Retrieve age ratings
 */
public class SettingController extends BaseController
{
    /**
     * TAG for logging
     */
    private static final String TAG = "SettingController";

    // Listener to be invoked whenever the settings change
    private OnSettingListener mOnSettingListener;

    // Listener to be invoked when external property, e.g age rating changes
    private OnServerPropertyListener mOnServerPropertyListener;

    /**
     * Static and created only once on the first getInstance call, so later calls with another
     * context keep using services bound to the first context.
     */
    private static SettingService sSettingService;
    private static SystemPropertyService sSystemPropertyService;

    // Singleton instance
    private static SettingController sInstance;

    // Time of the last system property sync
    private static long sLastSyncTimestamp;


    // Callback to be invoked when Setting Request Service is done resolving a dynamic url
    private OnSettingRequestServiceCallback mOnSettingRequestServiceCallback;

    /**
     * Getter for the singleton instance
     *
     * @return instance of SettingController
     */
    public static SettingController getInstance(Context context)
    {
        setContext(context);

        if (sInstance == null)
        {
            sInstance = new SettingController();
            sSettingService = new SettingService(getContext());

            sSystemPropertyService = new SystemPropertyService(getContext());
        }

        return sInstance;
    }

    /**
     * Interface definition for callbacks invoked whenever settings change
     */
    public interface OnSettingListener
    {
        /**
         * Settings changed
         *
         * @param newSetting
         *      a Setting object
         */
        void onSettingsChanged(Setting newSetting);
    }

    /**
     * Interface definition for callbacks invoked on server properties e.g age rating list changes
     */
    public interface OnServerPropertyListener
    {
        /**
         * Invoked when age rating list changes
         *
         * @param ageRatingList
         */
        void onSettingsAgeRatingListUpdated(List<String> ageRatingList);

        /**
         * Invoked when certain customer groups are enabled to unlock age restricted items
         *
         * @param canUnlock
         */
        void onSettingsCanOverwriteChannelLocks(boolean canUnlock);
    }

    /**
     * Register the interface definition for callbacks invoked whenever settings change
     *
     * @param onSettingListener
     *      a OnSettingListener object
     */
    public void registerSettingListener(OnSettingListener onSettingListener)
    {
        mOnSettingListener = onSettingListener;
        // register observer on the settings table of the content provider
        getContext().getContentResolver()
                .unregisterContentObserver(settingContentObserver);
        // It unregisters first so that repeated registration leaves a single observer;
        // notifyForDescendants=true also reports changes to child URIs of the settings table.
        getContext().getContentResolver().registerContentObserver(
                ContentProviderContractSetting.CONTENT_URI, true,
                settingContentObserver);
    }

    /**
     * Unregister the interface definition for callbacks invoked whenever settings change
     */
    public void unRegisterSettingListener()
    {
        mOnSettingListener = null;
        getContext().getContentResolver()
                .unregisterContentObserver(settingContentObserver);
    }

    /**
     * Register the interface definition for age rating when the list updates
     *
     * @param onServerPropertyListener
     *      a OnServerPropertyListener object
     */
    public void registerOnAgeRatingListener(OnServerPropertyListener onServerPropertyListener)
    {
        mOnServerPropertyListener = onServerPropertyListener;
    }

    /**
     * Unregister the interface definition for age rating when the list updates
     */
    public void unRegisterOnAgeRatingListener()
    {
        mOnServerPropertyListener = null;
    }

    /**
     * Observer watching for changes on the settings table
     */
    ContentObserver settingContentObserver = new ContentObserver(
            new Handler())
    {
        @Override public void onChange(boolean selfChange, Uri uri)
        {
            // The listener always receives a fresh read of the whole Setting, never the changed
            // URI.
            super.onChange(selfChange);
            if (mOnSettingListener != null)
            {
                mOnSettingListener.onSettingsChanged(sSettingService.getSetting());
            }
        }
    };

    /**
     * Update one or more settings
     *
     * @param setting
     *      a Setting object
     */
    public void update(Setting setting)
    {
        sSettingService.updateSetting(setting);
    }

    /**
     * Get the setting
     *
     * @return
     *      a Setting object
     */
    public Setting getSetting()
    {
        return sSettingService.getSetting();
    }

    /**
     * Loads age ratings from the cache and synchronises with the server; the listener is
     * notified again if the server list contains new age ratings.
     */
    public List<String> loadAndGetAgeRatings()
    {
        //noinspection unchecked
        final List<String> cachedAgeRatingList = sSystemPropertyService.get("custom.property.ageRating.ageLevels", new ArrayList<String>());
        // The listener may be called twice: once at once with cached values, then again from the
        // sync callback.
        if (mOnServerPropertyListener != null)
            mOnServerPropertyListener.onSettingsAgeRatingListUpdated(cachedAgeRatingList);

        sSystemPropertyService.syncPropertyCustomFromServer(new SystemPropertyService.OnCustomPropertyListener()
        {
            @Override
            public void onCustomPropertiesLoaded(HttpPropertyCustomResponse customPropertyResponse)
            {
                List<String> newAgeRatingList = new ArrayList<>();
                for (String ageRating : customPropertyResponse.getAgeRatingAgeLevels())
                {
                    newAgeRatingList.add(ageRating);
                }

                // Notifies only when the server list holds an entry missing from the cache.
                // Removed entries or a pure reordering do not trigger an update; the returned
                // value stays the cached list.
                if (!cachedAgeRatingList.containsAll(newAgeRatingList) && (mOnServerPropertyListener != null))
                    mOnServerPropertyListener.onSettingsAgeRatingListUpdated(newAgeRatingList);
            }

            @Override
            public void onCustomPropertiesFailed(VolleyError error)
            {
                // Do nothing
            }
        });

        return cachedAgeRatingList;
    }

    /**
     * Loads boolean indicating customer group being able to overwrite channel locks. System property always synchronises on startup, thereafter every 15 minutes.
     */
    public boolean loadCanOverwriteParentalLocks()
    {
        // Send event with cached value to listener
        final boolean cachedCanOverwriteParentalLocks = sSystemPropertyService.get("customer.can.overwrite.parental.lock", false);
        if (mOnServerPropertyListener != null)
            mOnServerPropertyListener.onSettingsCanOverwriteChannelLocks(cachedCanOverwriteParentalLocks);

        // Send event if server services says changed value
        if (sLastSyncTimestamp + 900000 < System.currentTimeMillis())
        {
            sLastSyncTimestamp = System.currentTimeMillis();
            sSystemPropertyService.syncPropertySystemFromServer(new SystemPropertyService.OnSystemPropertyListener()
            {
                @Override
                public void onSystemPropertiesLoaded(HttpPropertySystemResponse systemPropertyResponse)
                {
                    // Compares against the value read when this call began, not a fresh cache
                    // read.
                    if ((cachedCanOverwriteParentalLocks != systemPropertyResponse.isCustomerCanOverwriteParentalLock()) && (mOnServerPropertyListener != null))
                        mOnServerPropertyListener.onSettingsCanOverwriteChannelLocks(systemPropertyResponse.isCustomerCanOverwriteParentalLock());
                }

                @Override
                public void onSystemPropertiesFailed(VolleyError error)
                {
                    // Do nothing
                }
            });
        }

        // Return recent value
        return cachedCanOverwriteParentalLocks;
    }

    /**
     * Interface definition for callback when request routing data is used to update
     * the redirect router url
     */
    public interface OnSettingRequestServiceCallback
    {
        /**
         * Callback method.
         *
         * @param networkStatus
         *      networkStatus of the request
         *
         * @param errorMessage
         *      errorMessage sent by server
         *
         * @param routingAvalilable
         * 		boolean indicating if routing url to portal was found
         */
		void onSettingRequestServiceResponse(NetworkStatus networkStatus, String errorMessage, boolean routingAvalilable);
    }

    /**
     * Requests routing data from the Redirect Router server. Use
     * the callback onSettingRequestServiceResponse to receive the response.
     *
     * @param onSettingRequestServiceCallback
     *      callback to be invoked when request is done
     */
    public void loadRequestRoutingData(
        OnSettingRequestServiceCallback onSettingRequestServiceCallback)
    {
        Setting setting = sSettingService.getSetting();
        String url = setting.getRedirectRouterUrl();
        Log.d(TAG, "onSettingRequestServiceResponse - url: " + setting.getRedirectRouterUrl()
        		+ setting.getPortalClientUrl());

        // Only one pending callback is kept; a second call before the response replaces the first,
        // which is then never invoked.
        mOnSettingRequestServiceCallback = onSettingRequestServiceCallback;
        // An empty router URL means no routing is needed: the callback reports success with
        // routing available, and no request is made.
        if (!url.equals(""))
        {
            sSettingService.loadRequestRoutingUrl(
                    createLoadRequestRoutingUrlSuccessListener(),
                    createLoadRequestRoutingUrlFailureListener());
        } else
        {
            if (mOnSettingRequestServiceCallback != null)
            {
            	Log.d(TAG, "onSettingRequestServiceResponse 4");
                mOnSettingRequestServiceCallback
                        .onSettingRequestServiceResponse(NetworkStatus.SUCCESS, "", true);
                mOnSettingRequestServiceCallback = null;
            }
        }
    }

    /**
     * Success listener when loading the request routing url
     */
    private GsonRequest.SuccessListener<HttpRoutingResponse, HttpRoutingRequest> createLoadRequestRoutingUrlSuccessListener()
    {
        return new GsonRequest.SuccessListener<HttpRoutingResponse, HttpRoutingRequest>()
        {
            @Override
            public void onResponse(
                HttpRoutingResponse httpRoutingResponse,
                HttpRoutingRequest httpRoutingRequest)
            {
                Setting setting = sSettingService.getSetting();

                if (httpRoutingResponse.getStatus() == 0)
                {
                    // Log out when the routed host differs from the current portal
                    if (!setting.getPortalClientUrl().contains(httpRoutingResponse.getFokusonHost()))
                    {
                        UserController.getInstance(getContext()).logout();
                        Log.d(TAG, "onSettingRequestServiceResponse - LOGOUT");
                    }
                    setting.setPortalClientUrlModified(true);
                    setting.setPortalClientUrl(httpRoutingResponse.getProtocol() +
                            httpRoutingResponse.getFokusonHost() + httpRoutingResponse.getPath());
                }

                // The setting is written back even when status is non-zero, with the portal URL
                // unchanged in that case.
                sSettingService.updateSetting(setting);

                if (mOnSettingRequestServiceCallback != null)
                {
                	Log.d(TAG, "onSettingRequestServiceResponse 5");
                    mOnSettingRequestServiceCallback
                        .onSettingRequestServiceResponse(NetworkStatus.SUCCESS,
                            httpRoutingResponse.getErrormessage(),
                            httpRoutingResponse.getStatus() == 0);

                	Log.d(TAG, "onSettingRequestServiceResponse 6: " + sSettingService.getSetting().getPortalClientUrl());
                }

                // Cleared even when no callback was set, so each request delivers at most one
                // response.
                mOnSettingRequestServiceCallback = null;
            }
        };
    }

    /**
     * Failure listener if loading the request routing url failed
     */
    private Response.ErrorListener createLoadRequestRoutingUrlFailureListener()
    {
        return new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                if (mOnSettingRequestServiceCallback != null)
                {
                	Log.d(TAG, "onSettingRequestServiceResponse 6");
                	String portalUrl = sSettingService.getSetting().getPortalClientUrl();
                	// On failure, routing counts as available whenever any non-empty portal URL is
                	// already stored, so the caller can go on with the earlier portal.
                	boolean reachableUrl = portalUrl != null && !"".equals(portalUrl); 
                	
                    mOnSettingRequestServiceCallback.onSettingRequestServiceResponse(
                        VolleyService.getVolleyErrorNetworkStatus(error), "", reachableUrl);

                    mOnSettingRequestServiceCallback = null;
                }
            }
        };
    }

    /**
     * Interface for callback when a mapping is done
     */
    public interface MappingCallback
    {
        void onMappingsLoaded(Map<String, String> stringStringMap);
    }

    /**
     * A map of all stream subtitle mappings
     *
     */
    public Map<String,String> getStreamSubtitleMappings() {
        return sSettingService.getAssetProperty("streamsubtitlemapping.json");
    }

    /**
     * A map of all stream audio track mappings
     *
     */
    public Map<String,String> getStreamAudioTrackMappings() {
        return sSettingService.getAssetProperty("streamaudiomapping.json");
    }
}
