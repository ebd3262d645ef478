package com.evlazo.android.fokusonlibrary.model;

/**
 * ConnectionType enum
 *
 * @desc The ConnectionType enum.
 *
 */
public enum ConnectionType {
    /* 0 */	WIFI,
    /* 1 */	CELLULAR,
    /* 2 */	ETHERNET,
    /* 3 */	UNKNOWN,
    /* 4 */	NONE
}
