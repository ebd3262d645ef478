/*
 * Adapts a Volley error callback to one that also receives an object bound when the listener was
 * built. Volley calls onErrorResponse, which passes the stored object on through
 * onErrorRelayResponse.
 */
package com.evlazo.android.fokusonlibrary.access.http;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class CustomErrorListener<T> implements Response.ErrorListener {

    public interface OnCustomErrorListener<T> {
        void onError(VolleyError error, T object);
    }

    private OnCustomErrorListener<T> mListener;
    private T mObject;


    public CustomErrorListener(OnCustomErrorListener<T> listener, T object) {
        mListener = listener;
        mObject = object;
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        onErrorRelayResponse(error, mObject);
    }

    /**
     * Can also be called directly to report an error with a different object than the one stored
     * at construction.
     */
    public void onErrorRelayResponse(VolleyError error, T object) {
        mListener.onError(error, object);
    }
}
