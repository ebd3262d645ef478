/*
 * Player error kinds, each carrying a numeric code from getCode. The codes do not follow
 * declaration order, and UNKNOWN uses 1, so map errors by code and never by ordinal.
 */
package com.evlazo.fokuson.mediaplayer;

public enum FoMediaPlayerError {


    INITIALIZING_FAILED(1000),
    INTERNAL(2000),
    IO_EXCEPTION(4000),
    TIMEOUT_EXCEPTION(3000),
    STREAMING_FORMAT_ERROR(5000),
    MISSING_PLAYER_SUPPORT(6000),
    UNKNOWN(1),
    ENCRYPTION_ERROR(8000),
    ENCRYPTION_ERROR_IO_EXCEPTION(7000),
    BEHIND_LIVE_WINDOW_EXCEPTION(9000),
    INSECURE_DEVICE(10000);

    private final int code;

    FoMediaPlayerError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
