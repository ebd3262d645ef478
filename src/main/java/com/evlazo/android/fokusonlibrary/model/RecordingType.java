/*
 * Two kinds of recording; Recording's recordingType field starts null until set.
 */
package com.evlazo.android.fokusonlibrary.model;

public enum RecordingType {

    NETWORK_PVR, STB_PVR;
}
