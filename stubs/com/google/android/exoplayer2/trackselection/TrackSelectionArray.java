package com.google.android.exoplayer2.trackselection;

/** Stand-in for ExoPlayer 2's TrackSelectionArray (no real renderer): a type only. */
public final class TrackSelectionArray {
}
