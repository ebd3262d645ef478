package com.google.android.exoplayer2.drm;

/**
 * Stand-in for ExoPlayer 2's DrmSessionManager (no real decryption module): the player asks it
 * for the keys of a source it prepares.
 */
public interface DrmSessionManager<T extends ExoMediaCrypto> {
    /** Opens a session and loads its keys; blocks, so the player calls it off the main thread. */
    void acquireKeys() throws DrmSession.DrmSessionException;
}
