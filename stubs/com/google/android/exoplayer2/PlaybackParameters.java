package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2's PlaybackParameters (no real renderer): a type only. */
public final class PlaybackParameters {
}
