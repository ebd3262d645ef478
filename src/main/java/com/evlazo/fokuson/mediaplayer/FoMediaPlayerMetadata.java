package com.evlazo.fokuson.mediaplayer;

/**
 * What the portal tells about a stream to cast: its url, type (LIVE, NPVR, PLAYBACK, ...), start
 * position, title, description, content type and images. Read from the portal's JSON.
 */
public class FoMediaPlayerMetadata {

    /**
     * Filled from JSON; only position and autoPlay have setters to change afterwards.
     */
    private String playUrl;
    private String type;
    private long position;
    private boolean autoPlay;
    private String title;
    private String description;
    private String contentType;
    /**
     * Starts as an empty Images, so JSON without images still gives an object whose urls are both
     * null.
     */
    private Images images = new Images();

    public String getPlayUrl() {
        return playUrl;
    }

    public String getType() {
        return type;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getContentType() {
        return contentType;
    }

    public Images getImages() {
        return images;
    }

    /**
     * The urls of the stream's pictures; either may be null.
     */
    public static class Images {
        private String primaryImage;
        private String secondaryImage;

        public String getPrimaryImage() {
            return primaryImage;
        }

        public String getSecondaryImage() {
            return secondaryImage;
        }
    }
}
