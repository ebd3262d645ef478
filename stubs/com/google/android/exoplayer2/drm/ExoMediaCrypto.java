package com.google.android.exoplayer2.drm;

/** Stand-in for ExoPlayer 2's ExoMediaCrypto (no real decryption): a type only. */
public interface ExoMediaCrypto {
}
