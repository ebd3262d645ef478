/*
 * Enum of stream formats DASH, MP4 and HLS, plus a separate UNKNOWN value.
 */
package com.evlazo.android.fokusonlibrary.model;

public enum StreamType {

    DASH, MP4, HLS, UNKNOWN;

}
