/*
 * Maps a Volley error to a NetworkStatus, checking the error class and the HTTP status code.
 */
package com.evlazo.android.fokusonlibrary.access.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class VolleyService {

    /**
     * Order matters: AuthFailureError wins first, and then status 400 or 409 wins over the error
     * class, so a ServerError carrying status 409 gives CONFLICT.
     */
    public static NetworkStatus getVolleyErrorNetworkStatus(VolleyError error) {
        if (error instanceof AuthFailureError) return NetworkStatus.AUTH_FAILURE_ERROR;
        if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 400) return NetworkStatus.BAD_REQUEST_ERROR;
        // The null checks let a null error or one without a networkResponse fall through to the
        // class tests, and a null error ends at UNKOWN_ERROR.
        if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 409) return NetworkStatus.CONFLICT;
        else if (error instanceof NetworkError) return NetworkStatus.NETWORK_ERROR;
        else if (error instanceof ParseError) return NetworkStatus.PARSE_ERROR;
        else if (error instanceof ServerError) return NetworkStatus.SERVER_ERROR;
        else if (error instanceof TimeoutError) return NetworkStatus.TIMEOUT_ERROR;
        else return NetworkStatus.UNKOWN_ERROR;
    }

}
