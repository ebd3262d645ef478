package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2's LoadControl (no real renderer): a type only. */
public interface LoadControl {
}
