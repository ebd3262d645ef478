/*
 * Defines a Volley request that returns the raw response body as a String, decoded with the
 * charset found in the response headers. Basic auth is added only when the constructor was given
 * both a username and a password. Success and failure both go to one HttpResponseListener,
 * together with a relay object supplied by the caller.
 */
package com.evlazo.android.fokusonlibrary.access.http;

import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.evlazo.android.fokusonlibrary.util.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * V is the caller's relay object type, handed back unchanged with each response or error.
 */
public class PlainStringRequest<V> extends Request<String> {

    private static final String TAG = GsonRequest.class.getSimpleName();

    private final HttpResponseListener<V> mListener;
    private Map<String, String> mHeaders = new HashMap<>();
    private String mAuthHeader;
    private Map<String, String> mParams;

    private String mUsername;
    private String mPassword;
    private V mRelayObject;

    public PlainStringRequest(
            int method,
            String httpRequest,
            HttpResponseListener<V> listener,
            Map<String, String> paramsToUrl,
            V relayObject) {
        // The listener passed to super is empty, and errors reach mListener through the
        // deliverError override below.
        super(method,
              NetworkUtils.buildUrl(httpRequest, method, paramsToUrl),
              new Response.ErrorListener() {
                  @Override
                  public void onErrorResponse(VolleyError error) {

                  }
              });

        mParams = paramsToUrl;

        mListener = listener;

        // Null credentials mean getHeaders adds neither the Authorization nor the Accept header.
        mUsername = null;
        mPassword = null;

        mRelayObject = relayObject;
    }

    public PlainStringRequest(
            int method,
            String httpRequest,
            HttpResponseListener<V> listener,
            Map<String, String> paramsToUrl,
            String username,
            String password,
            V relayObject) {
        super(method,
                NetworkUtils.buildUrl(httpRequest, method, paramsToUrl),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

        mParams = paramsToUrl;

        mListener = listener;

        mUsername = username;
        mPassword = password;

        mRelayObject = relayObject;
    }

    @Override
    public Map<String, String> getHeaders() {

        // Both values must be non-null; with either missing, any headers in mHeaders are returned
        // as they are.
        if (mUsername != null && mPassword != null) {
            try {
                mAuthHeader = Base64.encodeToString((mUsername + ":" + mPassword).getBytes("utf-8"), Base64.NO_WRAP);
                mHeaders.put("Authorization", "Basic " + mAuthHeader);
                // Accept is only set together with auth, so unauthenticated requests send no
                // Accept header from this class.
                mHeaders.put("Accept", "application/json");

            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "UnsupportedEncodingException", e);
            }
        }

        return mHeaders;
    }

    @Override
    protected Map<String, String> getParams() {
        return mParams == null ? new HashMap<String, String>() : mParams;
    }

    @Override
    protected void deliverResponse(String response) {
        // A null listener makes both delivery paths silent no-ops.
        if (mListener != null) {
            mListener.onResponse(response, mRelayObject);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        if (mListener != null) {
            mListener.onErrorResponse(error, mRelayObject);
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Uses the charset that HttpHeaderParser reads from the response headers.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // If that charset is not supported, the body is decoded with the platform default
            // charset instead.
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {

        // Only logs the error kind and returns the error unchanged for deliverError.
        if (volleyError instanceof AuthFailureError) {
            Log.e(TAG, "AuthFailureError");
        } else if (volleyError instanceof NetworkError) {
            Log.e(TAG, "NetworkError");
        } else if (volleyError instanceof ParseError) {
            Log.e(TAG, "ParseError");
        } else if (volleyError instanceof ServerError) {
            Log.e(TAG, "ServerError");
        } else if (volleyError instanceof TimeoutError) {
            Log.e(TAG, "TimeoutError");
        } else {
            Log.e(TAG, "UnknownError");
        }

        return volleyError;
    }



    /**
     * A single listener gets both outcomes, each paired with the relay object given at
     * construction.
     */
    public interface HttpResponseListener<V> {
        void onResponse(String response, V relayObject);
        void onErrorResponse(VolleyError error, V relayObject);
    }
}
