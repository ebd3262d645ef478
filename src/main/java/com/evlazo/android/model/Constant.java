/*
 * Holds app-wide string and integer constants and has no behaviour.
 */
package com.evlazo.android.model;

public class Constant {
    public static final String DEVICE_TYPE = "ANDROID";

    public static final int EPG_DELTA_HOURS = 24;

    public static final String KEY_VALIDATE_LOGIN = "KEY_VALIDATE_LOGIN";
}
