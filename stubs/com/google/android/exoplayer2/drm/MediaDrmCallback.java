package com.google.android.exoplayer2.drm;

import java.util.UUID;

/** Stand-in for ExoPlayer 2's MediaDrmCallback (no real decryption module): carries a key request. */
public interface MediaDrmCallback {
    byte[] executeKeyRequest(UUID uuid, byte[] request) throws Exception;
}
