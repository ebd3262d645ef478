package com.google.android.exoplayer2.trackselection;

/** Stand-in for ExoPlayer 2's AdaptiveTrackSelection (no real renderer): its factory type. */
public final class AdaptiveTrackSelection {
    private AdaptiveTrackSelection() {
    }

    public static final class Factory implements TrackSelection.Factory {
    }
}
