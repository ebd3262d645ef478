package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Format;

/** Stand-in for ExoPlayer 2's TrackGroup (no real renderer): formats of one kind of track. */
public final class TrackGroup {
    public final int length;
    private final Format[] formats;

    public TrackGroup(Format... formats) {
        // Empty allowed, unlike ExoPlayer.
        this.formats = formats;
        this.length = formats.length;
    }

    public Format getFormat(int index) {
        return formats[index];
    }
}
