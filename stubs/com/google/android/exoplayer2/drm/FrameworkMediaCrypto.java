package com.google.android.exoplayer2.drm;

/** Stand-in for ExoPlayer 2's FrameworkMediaCrypto (no real decryption): a type only. */
public final class FrameworkMediaCrypto implements ExoMediaCrypto {
}
