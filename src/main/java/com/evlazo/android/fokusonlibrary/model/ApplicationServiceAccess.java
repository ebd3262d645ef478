/*
 * Names two warning constants that callers pass around and compare by identity.
 */
package com.evlazo.android.fokusonlibrary.model;

public enum ApplicationServiceAccess {
    OKKO_WARNING,
    MOBILE_NETWORK_WARNING
}
