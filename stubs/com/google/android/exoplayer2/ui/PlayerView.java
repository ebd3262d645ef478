package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

/**
 * Stand-in for ExoPlayer 2's PlayerView (no real renderer, so it draws no video): a plain
 * FrameLayout that keeps the resize mode; with no video to draw, it has no use for the player.
 */
public class PlayerView extends FrameLayout {
    private int resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores the player; ExoPlayer's view attaches it.
     */
    public void setPlayer(Player player) {
    }

    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
    }

    public int getResizeMode() {
        return resizeMode;
    }
}
