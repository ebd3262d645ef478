package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2's DefaultLoadControl (no real renderer): buffers nothing itself. */
public class DefaultLoadControl implements LoadControl {
}
