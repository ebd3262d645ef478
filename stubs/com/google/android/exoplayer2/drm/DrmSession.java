package com.google.android.exoplayer2.drm;

/** Stand-in for ExoPlayer 2's DrmSession (no real decryption module): its failure type. */
public interface DrmSession {
    class DrmSessionException extends Exception {
        public DrmSessionException(Throwable cause) {
            super(cause);
        }
    }
}
