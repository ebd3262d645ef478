/*
 * Fetches a pre-authorisation token with a GET through the shared Volley queue and hands it to the
 * caller as a small JSON string under "drmToken". getAuthToken stores the context in a static
 * field, and getPreAuthToken then uses that field to reach the queue, so the context is always set
 * before the request is added. The caller's callback is wrapped in one that forwards the data
 * unchanged. The success listener reads "headerValue" from the response, and the error listener
 * answers with an empty object.
 */
package com.evlazo.fokuson.mediaplayer.service;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evlazo.android.fokusonlibrary.access.http.VolleyQueueSingleton;

import org.json.JSONException;
import org.json.JSONObject;

public class DrmService {

    private static final String AUTH_TOKEN = "AuthToken";
    private static final String TAG = "DrmService";
    /**
     * Shared by all calls; each getAuthToken call replaces it before queueing its request.
     */
    private static Context sAppContext;

    /**
     * playerData is not read; the result arrives later through callback, on the Volley response
     * thread, as an object without "drmToken" if the request fails, and never arrives if JSON
     * parsing fails.
     */
    public static void getAuthToken(JSONObject playerData, Context context, final DrmCallback callback){
        sAppContext = context;
        // The wrapper passes the string through untouched, so the caller gets exactly the JSON
        // built in the listeners below.
        getPreAuthToken(new DrmCallback() {
            @Override
            public void drmTokenReceived(String data) throws JSONException {
                callback.drmTokenReceived(data);
            }
        });
    }

    private static String getPreAuthToken(final DrmCallback callback){
        // The URL is fixed, so every call sends the same request whatever the caller passes in.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://connect.conax.com:8073/preauthtoken?contentRef=2a6f85b5-c41f-461f-8ff2-aa3c19a629cd", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The body must be a JSON object with a "headerValue" entry; for example
                    // {"headerValue":"abc"} becomes {"drmToken":"abc"} for the callback.
                    JSONObject obj = new JSONObject(response);
                    String token = obj.getString("headerValue");

                    JSONObject drmToken = new JSONObject();
                    drmToken.put("drmToken", token);
                    // A JSONException thrown by the callback itself lands in the same catch and is
                    // only printed.
                    callback.drmTokenReceived(drmToken.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The caller is still answered, with no token in the answer.
                try {
                    // This sends "{}", which PlayerService.getDrmToken turns into an empty token
                    // once parsed into a JSONObject.
                    callback.drmTokenReceived(new JSONObject().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Launch preauthToken GET call
        VolleyQueueSingleton.getInstance(sAppContext).getRequestQueue().add(stringRequest);

        // Returns at once, before any response; the token only ever arrives through the callback.
        return "";
    }

    /**
     * data is a JSON object in string form; a JSONException thrown here is caught and printed by
     * the listeners.
     */
    public interface DrmCallback {
        public void drmTokenReceived(String data) throws JSONException;
    }
}
