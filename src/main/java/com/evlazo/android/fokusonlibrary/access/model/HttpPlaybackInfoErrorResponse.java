/*
 * Extends HttpBaseError with an Elements block of five integer stream and device figures that come
 * with a failed playback info request. The outer class only holds and prints that block. Elements
 * is a plain holder with a getter and setter for each figure.
 */
package com.evlazo.android.fokusonlibrary.access.model;

/**
 * Error response to a playback info request, with the stream and device limits
 */
@SuppressWarnings("serial") public class HttpPlaybackInfoErrorResponse extends HttpBaseError {

    /**
     * Stays null until it is set, or when the parsed error has no elements block, so callers check
     * it before reading the figures.
     */
    private Elements elements;

    public Elements getElements() {
        return elements;
    }

    public void setElements(Elements elements) {
        this.elements = elements;
    }

    @Override
    public String toString() {
        // Appends super.toString(), so the base error fields follow the elements text.
        return "HttpPlaybackInfoErrorResponse{" +
                "elements=" + elements +
                "} " + super.toString();
    }

    /**
     * Non-static inner class, so each Elements instance belongs to an enclosing
     * HttpPlaybackInfoErrorResponse. Its int fields read 0 when never set, and a caller can't tell
     * that apart from a reported zero.
     */
    public class Elements {
        private int maxConcurrentStreams;
        private int channelStreams;
        private int maxDevices;
        private int totalStreams;
        private int maxChannelConcurrentStreams;

        public int getMaxConcurrentStreams() {
            return maxConcurrentStreams;
        }

        public void setMaxConcurrentStreams(int maxConcurrentStreams) {
            this.maxConcurrentStreams = maxConcurrentStreams;
        }

        public int getChannelStreams() {
            return channelStreams;
        }

        public void setChannelStreams(int channelStreams) {
            this.channelStreams = channelStreams;
        }

        public int getMaxDevices() {
            return maxDevices;
        }

        public void setMaxDevices(int maxDevices) {
            this.maxDevices = maxDevices;
        }

        public int getTotalStreams() {
            return totalStreams;
        }

        public void setTotalStreams(int totalStreams) {
            this.totalStreams = totalStreams;
        }

        public int getMaxChannelConcurrentStreams() {
            return maxChannelConcurrentStreams;
        }

        public void setMaxChannelConcurrentStreams(int maxChannelConcurrentStreams) {
            this.maxChannelConcurrentStreams = maxChannelConcurrentStreams;
        }

        @Override
        public String toString() {
            return "Elements{" +
                    "maxConcurrentStreams=" + maxConcurrentStreams +
                    ", channelStreams=" + channelStreams +
                    ", maxDevices=" + maxDevices +
                    ", totalStreams=" + totalStreams +
                    ", maxChannelConcurrentStreams=" + maxChannelConcurrentStreams +
                    '}';
        }
    }
}
