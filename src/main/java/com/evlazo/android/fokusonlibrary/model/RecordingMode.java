/*
 * Enum of four recording modes, with NONE as the default-like value.
 */
package com.evlazo.android.fokusonlibrary.model;

public enum RecordingMode {
    NONE,
    RECORDING,
    RECORDED,
    SCHEDULED
}
