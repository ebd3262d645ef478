package com.evlazo.android.fokusonlibrary.model;

/**
 * User actions the app has to handle.
 */
public enum UserAction {
    /**
     * LOGIN_REQUIRED and TOO_MANY_REGISTRED_DEVICES are the only actions the app is asked to
     * handle.
     */
    LOGIN_REQUIRED,
    TOO_MANY_REGISTRED_DEVICES
}
