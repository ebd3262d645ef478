package com.google.android.exoplayer2.source;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer 2's MediaSource (no real renderer): a source the player prepares by
 * reading its manifest, after which it tells its duration, its track groups and whether its
 * media carries a DRM key.
 */
public interface MediaSource {
    /** Reads the manifest; blocks, so the player calls it off the main thread. */
    void load() throws IOException;

    long getDurationMs();

    TrackGroupArray getTrackGroups();

    /** Whether the manifest names a DRM key, so the player needs a licence to play it. */
    boolean isProtected();
}
