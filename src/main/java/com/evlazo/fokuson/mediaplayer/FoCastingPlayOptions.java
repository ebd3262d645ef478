/*
 * Holds a playback start position and an autoplay flag. Both are set only in the constructor and
 * only getters exist, so an instance never changes after it is built.
 */
package com.evlazo.fokuson.mediaplayer;

public class FoCastingPlayOptions {
    private long position;
    private boolean autoplay;

    public FoCastingPlayOptions(long position, boolean autoplay) {
        this.position = position;
        this.autoplay = autoplay;
    }

    public long getPosition() {
        return position;
    }

    public boolean isAutoplay() {
        return autoplay;
    }

    @Override
    public String toString() {
        return "FoCastingPlayOptions{" +
                "position=" + position +
                ", autoplay=" + autoplay +
                '}';
    }
}
