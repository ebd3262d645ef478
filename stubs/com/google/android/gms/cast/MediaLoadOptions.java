package com.google.android.gms.cast;

/** Stand-in for the Cast SDK's MediaLoadOptions (no cast device here): autoplay and start position. */
public final class MediaLoadOptions {
    private boolean autoplay = true;
    private long playPosition;

    public boolean getAutoplay() {
        return autoplay;
    }

    public long getPlayPosition() {
        return playPosition;
    }

    public static final class Builder {
        private final MediaLoadOptions options = new MediaLoadOptions();

        public Builder setAutoplay(boolean autoplay) {
            options.autoplay = autoplay;
            return this;
        }

        public Builder setPlayPosition(long playPosition) {
            options.playPosition = playPosition;
            return this;
        }

        public MediaLoadOptions build() {
            return options;
        }
    }
}
