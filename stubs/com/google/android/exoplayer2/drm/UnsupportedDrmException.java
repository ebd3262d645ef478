package com.google.android.exoplayer2.drm;

/** Stand-in for ExoPlayer 2's UnsupportedDrmException (no real decryption module). */
public final class UnsupportedDrmException extends Exception {
    public static final int REASON_UNSUPPORTED_SCHEME = 1;

    public final int reason;

    public UnsupportedDrmException(int reason) {
        super("Unsupported DRM (reason " + reason + ")");
        this.reason = reason;
    }
}
