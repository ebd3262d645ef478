package com.evlazo.android.fokusonlibrary.model;

/**
 * ModelSubtype enum
 *
 * @desc The ModelSubtype enum.
 *
 */
public enum ModelSubtype {
    /* 0 */ PUBLIC,
    /* 1 */ UNDEFINED
}
