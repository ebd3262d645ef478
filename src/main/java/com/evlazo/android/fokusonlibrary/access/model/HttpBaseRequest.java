package com.evlazo.android.fokusonlibrary.access.model;

import java.io.Serializable;

/**
 * Base of every request; the url says where the request goes and is not part of the JSON body.
 */
@SuppressWarnings("serial")
public class HttpBaseRequest implements Serializable {

    /**
     * Transient keeps the url out of the Gson body and out of Java serialization. After
     * deserializing it is null.
     */
    private transient String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "HttpBaseRequest{" +
                "url='" + url + '\'' +
                '}';
    }
}
