/*
 * Lists four casting connection states, one of them for when no devices are available.
 */
package com.evlazo.android.fokusonlibrary.model;

public enum CastingConnectionState {
    CONNECTED,
    CONNECTING,
    DISCONNECTED,
    NO_DEVICES_AVAILABLE
}
