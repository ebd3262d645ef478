package com.google.android.exoplayer2.drm;

/** Stand-in for ExoPlayer 2's DefaultDrmSessionEventListener (no real decryption module). */
public interface DefaultDrmSessionEventListener {
    void onDrmKeysLoaded();

    void onDrmSessionManagerError(Exception error);

    void onDrmKeysRestored();

    void onDrmKeysRemoved();
}
