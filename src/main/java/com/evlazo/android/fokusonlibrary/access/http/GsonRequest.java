/*
 * Defines a Volley request whose JSON response body Gson turns into an instance of a caller-given
 * class, with the original request model passed back to the success listener. The constructors
 * build the URL from the request model and query parameters, add Basic auth only for URLs that
 * contain "auth", disable caching and set a retry policy. Volley then calls getHeaders, getBody
 * and parseNetworkResponse. The parsed object reaches deliverResponse, and errors go to the stored
 * error listener through deliverError.
 */
package com.evlazo.android.fokusonlibrary.access.http;

import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evlazo.android.fokusonlibrary.access.model.HttpBaseRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpBaseResponse;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.service.Logger;
import com.evlazo.android.fokusonlibrary.util.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * T is the parsed response type; V is the request model, which carries the URL and is handed back
 * with each response.
 */
public class GsonRequest<T, V extends HttpBaseRequest> extends Request<T> {

    /** Charset used for the request body. */
    private static final String PROTOCOL_CHARSET = "utf-8";

    private final static String TAG = "GsonRequest";

    private final Gson mGson;
    private final Class<T> mClass;
    private final Response.ErrorListener mErrorListener;
    private final SuccessListener<T, V> mListener;
    /**
     * Accumulates headers from addHeader; getHeaders adds the auth and Accept entries to this same
     * map.
     */
    private Map<String, String> mHeaders = new HashMap<>();
    private V mHttpRequest;
    private String mAuthHeader;
    private String mRequestBody;
    private String mBodyContentType;
    private Map<String, String> mParams;
    private V mRelayObject;

    /**
     * The URL is built and logged from the same three inputs, so the logged URL matches the one
     * sent.
     */
    public GsonRequest(
            int method,
            V httpRequest,
            Class<T> classForResponse,
            SuccessListener<T, V> listener,
            Response.ErrorListener errorListener,
            Map<String, String> paramsToUrl,
            User user) {
        super(method,
                NetworkUtils.buildUrl(httpRequest.getUrl(), method, paramsToUrl),
                errorListener);
        mClass = classForResponse;
        mListener = listener;
        mErrorListener = errorListener;
        mGson = new Gson();
        mHttpRequest = httpRequest;

        // A plain substring test, so any URL that contains "auth" anywhere gets an Authorization
        // header, and one without it never does.
        if (httpRequest.getUrl().contains("auth")) {
            mAuthHeader = generateAuthHeader(user);
        }

        setRetryPolicy(getDefaultRetryPolicy());

        mParams = paramsToUrl;


        Logger.d(TAG, "Url: " + NetworkUtils.buildUrl(httpRequest.getUrl(), method, paramsToUrl));


        setShouldCache(false);
    }

    /**
     * Same as the constructor above, except that the error listener is a CustomErrorListener,
     * which also passes its bound object when an error arrives.
     */
    public GsonRequest(
            int method,
            V httpRequest,
            Class<T> classForResponse,
            SuccessListener<T, V> listener,
            CustomErrorListener<?> errorListener,
            Map<String, String> paramsToUrl,
            User user) {
        super(method,
                NetworkUtils.buildUrl(httpRequest.getUrl(), method, paramsToUrl),
                errorListener);
        mClass = classForResponse;
        mListener = listener;
        mErrorListener = errorListener;
        mGson = new Gson();
        mHttpRequest = httpRequest;

        if (httpRequest.getUrl().contains("auth")) {
            mAuthHeader = generateAuthHeader(user);
        }

        setRetryPolicy(getDefaultRetryPolicy());

        mParams = paramsToUrl;


        Logger.d(TAG, "Url: " + NetworkUtils.buildUrl(httpRequest.getUrl(), method, paramsToUrl));


        setShouldCache(false);
    }


    /**
     * Returns the Base64 text for a Basic auth header, or null when user is null or the encoding
     * fails; getHeaders skips Authorization when this is null.
     */
    private String generateAuthHeader(User user) {
        if (user == null) {
            Log.e(TAG, "User is null when generating auth header!");
            return null;
        }

        try {
            String auth = "";

            // Device credentials are preferred: a non-empty access key plus a device id other than
            // 0 gives "deviceId:accessKey" (for example id 7 and key "k" give "7:k"); otherwise
            // the username and password are used.
            if (user.getAccessKey() != null && !user.getAccessKey().equals("") && user.getDeviceId() != 0)
                auth = user.getDeviceId() + ":" + user.getAccessKey();
            else
                auth = user.getUsername() + ":" + user.getPassword();

            // Basic auth encoding
            return Base64.encodeToString(auth.getBytes("utf-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "UnsupportedEncodingException", e);
            return null;
        }
    }


    public void addHeader(String key, String value) {
        mHeaders.put(key, value);
    }

    public void addBody(String requestBody) {
        mRequestBody = requestBody;
    }

    /**
     * Volley grows the timeout by timeout times the multiplier on each retry, so the single retry
     * waits 40 s.
     */
    private DefaultRetryPolicy getDefaultRetryPolicy() {
        // 20 s initial timeout, one retry, backoff multiplier 1
        return new DefaultRetryPolicy(20000, 1, 1f);
    }

    @Override
    protected Map<String, String> getParams() {
        // Returns an empty map rather than null when no parameters were given.
        return mParams == null ? new HashMap<String, String>() : mParams;
    }

    @Override
    public Map<String, String> getHeaders() {

        // Written again on every call; the put simply replaces the earlier value.
        if (mAuthHeader != null)
            mHeaders.put("Authorization", "Basic " + mAuthHeader);

        mHeaders.put("Accept", "application/json");
        return mHeaders;
    }

    public void setBodyContentType(String bodyContentType) {
        mBodyContentType = bodyContentType;
    }

    @Override
    public String getBodyContentType() {
        // Falls back to Volley's default content type when setBodyContentType was never called.
        return mBodyContentType == null ? super.getBodyContentType() : mBodyContentType;
    }

    @Override
    public byte[] getBody() {
        try {
            // With no addBody call the request has no body, because this override replaces
            // Volley's default body built from getParams.
            return mRequestBody == null ? null : mRequestBody.getBytes(PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException uee) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                    mRequestBody, PROTOCOL_CHARSET);
            return null;
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // The request model given at construction is handed back with each parsed response.
        mListener.onResponse(response, mHttpRequest);
    }

    @Override
    public void deliverError(VolleyError error) {
        // Goes straight to the stored listener, which for a CustomErrorListener also adds its
        // bound object.
        mErrorListener.onErrorResponse(error);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        T object;
        try {
            String json = new String(response.data,
                    "UTF-8");
            // An empty body becomes "{}" so that Gson returns an object with default field values
            // instead of null.
            if (json.equalsIgnoreCase("")) json = "{}";
            Logger.d(TAG, "Json from response: " + json);
            object = mGson.fromJson(json, mClass);
            // Response headers are copied onto the parsed object, or onto each element when the
            // target class is an array of HttpBaseResponse.
            if (object instanceof HttpBaseResponse) {
                ((HttpBaseResponse) object).setHeaders(response.headers);
            } else if (object instanceof HttpBaseResponse[]) {
                for (HttpBaseResponse o : (HttpBaseResponse[]) object) {
                    o.setHeaders(response.headers);
                }
            }

            // Only encoding and JSON syntax failures are turned into ParseError below; other
            // exceptions are not caught here.
            return Response.success(object, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {

        // Only logs the error kind; the error is returned unchanged, so deliverError receives the
        // same object.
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
     * V is the request model that GsonRequest passes back in deliverResponse.
     */
    public interface SuccessListener<T, V> {
        void onResponse(T response, V relayObject);
    }
}
