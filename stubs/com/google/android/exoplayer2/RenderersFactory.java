package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2's RenderersFactory (no real renderer): tells the track type of each
 * renderer that a player gets.
 */
public interface RenderersFactory {
    /**
     * The library's interface creates renderers instead.
     */
    int[] getRendererTrackTypes();
}
