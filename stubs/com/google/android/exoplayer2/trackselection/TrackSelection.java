package com.google.android.exoplayer2.trackselection;

/** Stand-in for ExoPlayer 2's TrackSelection (no real renderer): the type of its factory. */
public interface TrackSelection {
    interface Factory {
    }
}
