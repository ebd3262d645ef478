package com.google.android.exoplayer2.ui;

/** Stand-in for ExoPlayer 2's AspectRatioFrameLayout (no real renderer): its resize modes. */
public final class AspectRatioFrameLayout {
    public static final int RESIZE_MODE_FIT = 0;
    public static final int RESIZE_MODE_FILL = 3;
    public static final int RESIZE_MODE_ZOOM = 4;

    private AspectRatioFrameLayout() {
    }
}
