/*
 * A key-value property store backed by a content provider, where a key can have several rows
 * ordered by sort_order. The typed insert overloads turn their value into text and replace every
 * existing row for the key. The typed get overloads read that text back and fall back to the
 * caller's default when it is missing or does not parse. The two sync methods send asynchronous
 * Volley GET requests to the portal server. Their success listeners write the answer into the
 * store and only then notify the listener saved in a field by the last sync call.
 */
package com.evlazo.android.fokusonlibrary.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evlazo.android.fokusonlibrary.access.http.GsonRequest;
import com.evlazo.android.fokusonlibrary.access.http.VolleyQueueSingleton;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractProperties;
import com.evlazo.android.fokusonlibrary.access.model.HttpPropertyCustomRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpPropertyCustomResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpPropertySystemRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpPropertySystemResponse;
import com.evlazo.android.fokusonlibrary.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemPropertyService {

    /**
     * The four statistics keys are written and read by StatisticsService's property methods.
     */
    public static final String KEY_STATISTICS_ACTIVATED = "statistics.activated";
    public static final String KEY_STATISTICS_MINIMUM_INTERVAL_MILLIS = "statistics.v2.minimum.interval.millis";
    public static final String KEY_STATISTICS_URL = "statistics.v2.url";
    public static final String KEY_STATISTICS_BATCH_SIZE = "statistics.v2.max.batchsize";
    /**
     * Written by the custom-property sync as one row per age level, in server order; read back as
     * a list.
     */
    public static final String KEY_CUSTOM_PROPERTY_AGERATING_AGELEVELS = "custom.property.ageRating.ageLevels";
    /**
     * Written by the system-property sync as "true" or "false".
     */
    public static final String KEY_SYSTEM_PROPERTY_CUSTOMER_CAN_OVERWRITE_PARENTAL_LOCK = "customer.can.overwrite.parental.lock";
    /**
     *
     * Provide a listener for the fetching of custom properties.
     *
     */
    public interface OnCustomPropertyListener {
        /**
         *
         * Called when properties are successfully fetch from the server.
         *
         * @param response contains all custom properties
         *
         * @see HttpPropertyCustomResponse
         *
         */
        void onCustomPropertiesLoaded(HttpPropertyCustomResponse response);

        /**
         * Called with the Volley error after it has been logged, when the custom-property request
         * fails.
         */
        void onCustomPropertiesFailed(VolleyError error);
    }

    /**
     * Counterpart of OnCustomPropertyListener for the system settings request.
     */
    public interface OnSystemPropertyListener {
        void onSystemPropertiesLoaded(HttpPropertySystemResponse response);
        void onSystemPropertiesFailed(VolleyError error);
    }

    private static final String TAG = SystemPropertyService.class.getSimpleName();
    private Context mContext;
    /**
     * Holds the listener from the most recent sync call on this instance. A later call replaces
     * it, so callbacks for an earlier request then reach the newer listener.
     */
    private OnCustomPropertyListener mOnCustomPropertyListener;
    private OnSystemPropertyListener mOnSystemPropertyListener;

    public SystemPropertyService(Context context) {
        mContext = context;
    }

    /**
     * Stored as decimal text, for example 300000 becomes "300000", and read back by get(String,
     * long).
     */
    public void insert(String key, long value) {
        insert(key, "" + value);
    }

    public void insert(String key, int value) {
        insert(key, "" + value);
    }

    /**
     * Deletes every row for the key before inserting, so afterwards exactly one row with
     * sort_order 0 remains, even if a list was stored under that key before.
     */
    public void insert(String key, String value) {
        String[] selectionArgs = new String[]{key};
        mContext.getContentResolver().delete(ContentProviderContractProperties.CONTENT_URI, "property_key=?", selectionArgs);

        ContentValues values = new ContentValues();
        values.put("property_key", key);
        values.put("property_value", value);
        values.put("sort_order", 0);

        mContext.getContentResolver().insert(ContentProviderContractProperties.CONTENT_URI, values);
    }

    /**
     * Stored as "true" or "false", which get(String, boolean) parses back.
     */
    public void insert(String key, boolean value) {
        insert(key, "" + value);
    }

    /**
     * Replaces all rows for the key with one row per value, numbered 0, 1, 2 so later reads keep
     * the list order. An empty list leaves the key with no rows, so later reads return their
     * defaults.
     */
    public void insert(String key, List<String> values) {
        String[] selectionArgs = new String[]{key};
        mContext.getContentResolver().delete(ContentProviderContractProperties.CONTENT_URI, "property_key=?", selectionArgs);
        ContentValues contentValues = new ContentValues();
        int order = 0;
        // One ContentValues object is reused; all three fields are overwritten on each pass before
        // the insert.
        for (String value : values) {
            contentValues.put("property_key", key);
            contentValues.put("property_value", value);
            contentValues.put("sort_order", order);
            order++;
            mContext.getContentResolver().insert(ContentProviderContractProperties.CONTENT_URI, contentValues);
        }
    }

    /**
     * Return a long value in system property. If property is not found the default value is returned.
     */
    public long get(String key, long defaultValue) {
        // Passing "" as the default lets an empty result stand for "missing", so a stored empty
        // string also yields defaultValue.
        String value = get(key, "");
        if (value.equals("")) {
            return defaultValue;
        } else {
            try {
                // Text that is not a valid long, for example "abc" or "1.5", returns defaultValue.
                return Long.parseLong(value);
            } catch (Exception exception) {
                return defaultValue;
            }

        }
    }

    /**
     * Return a int value in system property. If property is not found the default value is returned.
     */
    public int get(String key, int defaultValue) {
        String value = get(key, "");
        if (value.equals("")) {
            return defaultValue;
        } else {
            try {
                return Integer.parseInt(value);
            } catch (Exception exception) {
                return defaultValue;
            }

        }
    }

    /**
     * Reads the rows for the key in sort_order. Each row overwrites value, so the last row wins: a
     * list stored as "12", "16", "18" reads back as "18". No rows means defaultValue is returned.
     */
    public String get(String key, String defaultValue) {

        String[] selectionArgs = new String[]{key + ""};
        Cursor cursor = mContext.getContentResolver().query(ContentProviderContractProperties.CONTENT_URI, ContentProviderContractProperties.PROJECTION, "property_key=?", selectionArgs, "sort_order");
        cursor.moveToFirst();
        String value = defaultValue;
        if (cursor.getCount() > 0) {
            while (!cursor.isAfterLast()) {
                int columnIndex = cursor.getColumnIndex("property_value");
                value = cursor.getString(columnIndex);
                cursor.moveToNext();
            }
        }

        cursor.close();
        return value;
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any case; any other non-empty text gives
     * false rather than the default.
     */
    public boolean get(String key, boolean defaultValue) {
        String value = get(key, "");
        if (value.equals("")) {
            return defaultValue;
        } else {
            try {
                return Boolean.parseBoolean(value);
            } catch (Exception exception) {
                return defaultValue;
            }

        }
    }

    /**
     * Returns every stored value in sort_order. When there are no rows, the defaultValues object
     * itself is returned, not a copy.
     */
    public List<String> get(String key, List<String> defaultValues) {

        String[] selectionArgs = new String[]{key + ""};
        Cursor cursor = mContext.getContentResolver().query(ContentProviderContractProperties.CONTENT_URI, ContentProviderContractProperties.PROJECTION, "property_key=?", selectionArgs, "sort_order");
        cursor.moveToFirst();
        List<String> values = new ArrayList<>();
        if (cursor.getCount() > 0) {
            while (!cursor.isAfterLast()) {
                int columnIndex = cursor.getColumnIndex("property_value");
                String value = cursor.getString(columnIndex);
                values.add(value);
                cursor.moveToNext();
            }
        } else {
            values = defaultValues;
        }

        cursor.close();
        return values;
    }

    /**
     * Sync custom properties from the portal server. The age rating levels are stored in properties.
     * @param listener OnCustomPropertyListener
     */
    public void syncPropertyCustomFromServer(OnCustomPropertyListener listener) {
        mOnCustomPropertyListener = listener;

        // Get data from database
        SettingService settingService = new SettingService(mContext);
        String url = settingService.getSetting().getPortalClientUrl();
        UserService userService = new UserService(mContext);
        User user = userService.getActiveUser();

        HttpPropertyCustomRequest propertyRequest = new HttpPropertyCustomRequest();
        propertyRequest.setUrl(url + "/rs/system/customOptions");

        Map<String, String> params = new HashMap<>();

        String[] keys = propertyRequest.getKeys();
        for(String key : keys) {
            params.put("key", key);
        }
        // Build the request
        GsonRequest<HttpPropertyCustomResponse, HttpPropertyCustomRequest> gsonRequest = new GsonRequest<>(
                Request.Method.GET,
                propertyRequest,
                HttpPropertyCustomResponse.class,
                createCustomPropertySuccessListener(),
                createCustomPropertyFailureListener(),
                params,
                user);

        // Use volley to add job to the queue
        VolleyQueueSingleton.getInstance(mContext).getRequestQueue().add(gsonRequest);
    }

    private GsonRequest.SuccessListener<HttpPropertyCustomResponse, HttpPropertyCustomRequest> createCustomPropertySuccessListener() {
        return new GsonRequest.SuccessListener<HttpPropertyCustomResponse, HttpPropertyCustomRequest>() {
            @Override
            public void onResponse(HttpPropertyCustomResponse response, HttpPropertyCustomRequest request) {

                // The array is copied into a list so the list insert can replace the stored age
                // levels with one row per level.
                String[] ageRatings = response.getAgeRatingAgeLevels();
                List<String> ageRatingsList = new ArrayList<>();
                for (String item : ageRatings)
                    ageRatingsList.add(item);

                insert(KEY_CUSTOM_PROPERTY_AGERATING_AGELEVELS, ageRatingsList);
                // The listener is notified only after the levels are stored, so it can read the
                // new values from this store.
                if (mOnCustomPropertyListener != null) mOnCustomPropertyListener.onCustomPropertiesLoaded(response);
            }
        };
    }

    private Response.ErrorListener createCustomPropertyFailureListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.getMessage());
                if (mOnCustomPropertyListener != null) mOnCustomPropertyListener.onCustomPropertiesFailed(error);
            }
        };
    }

    /**
     * Same flow as syncPropertyCustomFromServer, but against "/rs/system/settings" and with the
     * system listener.
     */
    public void syncPropertySystemFromServer(OnSystemPropertyListener listener) {
        mOnSystemPropertyListener = listener;

        // Get data from database
        SettingService settingService = new SettingService(mContext);
        String url = settingService.getSetting().getPortalClientUrl();
        UserService userService = new UserService(mContext);
        User user = userService.getActiveUser();

        HttpPropertySystemRequest propertyRequest = new HttpPropertySystemRequest();
        propertyRequest.setUrl(url + "/rs/system/settings");

        Map<String, String> params = new HashMap<>();


        String[] keys = propertyRequest.getKeys();
        for(String key : keys) {
            params.put("key", key);
        }
        // Build the request
        GsonRequest<HttpPropertySystemResponse, HttpPropertySystemRequest> gsonRequest = new GsonRequest<>(
                Request.Method.GET,
                propertyRequest,
                HttpPropertySystemResponse.class,
                createSystemPropertySuccessListener(),
                createSystemPropertyFailureListener(),
                params,
                user);

        // Use volley to add job to the queue
        VolleyQueueSingleton.getInstance(mContext).getRequestQueue().add(gsonRequest);
    }

    private GsonRequest.SuccessListener<HttpPropertySystemResponse, HttpPropertySystemRequest> createSystemPropertySuccessListener() {
        return new GsonRequest.SuccessListener<HttpPropertySystemResponse, HttpPropertySystemRequest>() {
            @Override
            public void onResponse(HttpPropertySystemResponse response, HttpPropertySystemRequest request) {

                // Only the parental-lock override flag is taken from the response and saved.
                insert(KEY_SYSTEM_PROPERTY_CUSTOMER_CAN_OVERWRITE_PARENTAL_LOCK, response.isCustomerCanOverwriteParentalLock());

                if (mOnSystemPropertyListener != null) mOnSystemPropertyListener.onSystemPropertiesLoaded(response);
            }
        };
    }

    private Response.ErrorListener createSystemPropertyFailureListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.getMessage());
                if (mOnSystemPropertyListener != null) mOnSystemPropertyListener.onSystemPropertiesFailed(error);
            }
        };
    }
}
