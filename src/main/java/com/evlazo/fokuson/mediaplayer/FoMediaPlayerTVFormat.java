/*
 * Ways to fit video to the screen, passed to FoMediaPlayer.setTvFormat.
 */
package com.evlazo.fokuson.mediaplayer;

public enum FoMediaPlayerTVFormat {
    STRETCHED, CENTER_CUT_OUT, LETTERBOX
}
