/*
 * Static wrappers over android.util.Log for five levels; each writes only when LOG is true, so
 * with LOG set to false every call does nothing.
 */
package com.evlazo.android.fokusonlibrary.service;

import android.util.Log;

public class Logger {

    private static final String TAG = "Logger";
    /**
     * Compile-time constant; setting it to true turns on output for all five methods.
     */
    private static final boolean LOG = false;

    public static void v(String tag, String message) {
        if( LOG ) Log.v(tag, message);
    }

    public static void d(String tag, String message) {
        if( LOG ) Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        if( LOG ) Log.i(tag, message);
    }

    public static void w(String tag, String message){
        if( LOG ) Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        if( LOG ) Log.e(tag, message);
    }
}
