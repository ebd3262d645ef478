/*
 * Rendering choices stored by Setting, whose field starts null rather than UNDEFINED.
 */
package com.evlazo.android.fokusonlibrary.model;

public enum RenderingMethod {
    UNDEFINED,
    AUTOMATIC,
    AUTOMATIC_APILEVEL21,
    NATIVE,
    HYBRID,
    HYBRID_FULL,
    HYBRID_FULL_APILEVEL21,
    @Deprecated
    HYBRID_FULL_TEST
}
