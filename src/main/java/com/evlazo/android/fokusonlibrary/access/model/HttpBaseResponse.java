package com.evlazo.android.fokusonlibrary.access.model;

import java.io.Serializable;
import java.util.Map;

/**
 * Base of every response; GsonRequest copies the HTTP response headers in, they are not part of
 * the JSON.
 */
@SuppressWarnings("serial")
public class HttpBaseResponse implements Serializable {

    /**
     * Transient, so Gson skips it when parsing and Java serialization drops it. After either, it
     * is null until setHeaders runs.
     */
    private transient Map<String, String> headers;

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public String toString() {
        return "HttpBaseResponse{" +
                "headers=" + headers +
                '}';
    }
}
