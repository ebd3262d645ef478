package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2's Format (no real renderer): what a source tells of one track.
 */
public final class Format {
    public final String id;
    public final String sampleMimeType;
    public final String label;
    public final String language;
    public final int selectionFlags;

    public Format(String id, String sampleMimeType, String label, String language, int selectionFlags) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
        this.label = label;
        this.language = language;
        this.selectionFlags = selectionFlags;
    }
}
