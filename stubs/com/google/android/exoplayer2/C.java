package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2's constants (this build has no real renderer): the values that the
 * player code switches on and hands to the player.
 */
public final class C {
    public static final int TYPE_DASH = 0;
    public static final int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;

    public static final int TRACK_TYPE_AUDIO = 1;
    public static final int TRACK_TYPE_VIDEO = 2;
    public static final int TRACK_TYPE_TEXT = 3;

    public static final int SELECTION_FLAG_DEFAULT = 1;
    public static final int SELECTION_FLAG_FORCED = 2;
    public static final int SELECTION_FLAG_AUTOSELECT = 4;

    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    public static final int VIDEO_SCALING_MODE_SCALE_TO_FIT = 1;
    public static final int VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING = 2;

    private C() {
    }
}
