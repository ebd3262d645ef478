/*
 * Gives each outcome of a network call a numeric identifier from 46000 to 46008, and maps an
 * identifier back to its value.
 */
package com.evlazo.android.fokusonlibrary.access.http;

public enum NetworkStatus {
    SUCCESS(46000),
    NETWORK_ERROR(46001),
    AUTH_FAILURE_ERROR(46002),
    PARSE_ERROR(46003),
    SERVER_ERROR(46004),
    TIMEOUT_ERROR(46005),
    BAD_REQUEST_ERROR(46006),
    CONFLICT(46007),
    UNKOWN_ERROR(46008);

    /**
     * Scans every value in turn; for example 46003 gives PARSE_ERROR, while an identifier with no
     * match, such as 12, gives UNKOWN_ERROR.
     */
    public static NetworkStatus getNetworkStatusFromIdentifier(int id) {
        NetworkStatus status = UNKOWN_ERROR;

        for (NetworkStatus s : values()) {
            if (s.identifier == id) {
                status = s;
                break;
            }
        }

        return status;
    }

    final int identifier;
    NetworkStatus(int identifier) {
        this.identifier = identifier;
    }
}
