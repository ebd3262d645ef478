package com.evlazo.android.fokusonlibrary.model;

/**
 * NetworkType enum
 *
 * @desc The NetworkType enum.
 *
 */
public enum NetworkType {
    /* 0 */	MOBILE,
    /* 1 */	WIFI
}
