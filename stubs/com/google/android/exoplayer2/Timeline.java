package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2's Timeline (no real renderer): a type only. */
public abstract class Timeline {
}
