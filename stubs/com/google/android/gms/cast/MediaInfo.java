package com.google.android.gms.cast;

import org.json.JSONObject;

import java.util.List;

/** Stand-in for the Cast SDK's MediaInfo (no cast device here): what a receiver is asked to load. */
public final class MediaInfo {
    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final int STREAM_TYPE_LIVE = 2;

    private final String contentId;
    private int streamType;
    private MediaMetadata metadata;
    private long streamDuration;
    private String contentType;
    private List<MediaTrack> mediaTracks;
    private JSONObject customData;

    private MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }

    public long getStreamDuration() {
        return streamDuration;
    }

    public JSONObject getCustomData() {
        return customData;
    }

    public static final class Builder {
        private final MediaInfo mediaInfo;

        public Builder(String contentId) {
            mediaInfo = new MediaInfo(contentId);
        }

        public Builder setStreamType(int streamType) {
            mediaInfo.streamType = streamType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            mediaInfo.metadata = metadata;
            return this;
        }

        public Builder setStreamDuration(long streamDuration) {
            mediaInfo.streamDuration = streamDuration;
            return this;
        }

        public Builder setContentType(String contentType) {
            mediaInfo.contentType = contentType;
            return this;
        }

        public Builder setMediaTracks(List<MediaTrack> mediaTracks) {
            mediaInfo.mediaTracks = mediaTracks;
            return this;
        }

        public Builder setCustomData(JSONObject customData) {
            mediaInfo.customData = customData;
            return this;
        }

        public MediaInfo build() {
            return mediaInfo;
        }
    }
}
