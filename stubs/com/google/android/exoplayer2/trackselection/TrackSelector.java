package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

/**
 * Stand-in for ExoPlayer 2's TrackSelector (no real renderer): the player hands it a prepared
 * source's track groups and the track type of each of its renderers.
 */
public abstract class TrackSelector {
    public abstract void onTracksLoaded(int[] rendererTrackTypes, TrackGroupArray trackGroups);
}
