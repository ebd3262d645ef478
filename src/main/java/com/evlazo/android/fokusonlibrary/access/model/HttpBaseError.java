package com.evlazo.android.fokusonlibrary.access.model;

import java.io.Serializable;

/**
 * Base of the error bodies of the backend, which name the error by its errorKey.
 */
@SuppressWarnings("serial")
public class HttpBaseError implements Serializable {

    /**
     * Filled from the error body's JSON. It stays null when the body has no errorKey.
     */
    private String errorKey;

    public String getErrorKey() {
        return errorKey;
    }

    public void setErrorKey(String errorKey) {
        this.errorKey = errorKey;
    }

    @Override
    public String toString() {
        return "HttpBaseError{" +
                "errorKey='" + errorKey + '\'' +
                '}';
    }
}
