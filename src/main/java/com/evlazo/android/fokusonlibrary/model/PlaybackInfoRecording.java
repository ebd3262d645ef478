/*
 * Holds a recording's stream playback details as three plain strings. The format is reduced to its
 * name rather than kept as a nested object.
 */
package com.evlazo.android.fokusonlibrary.model;

/**
 * The playback info of a recording: its stream url, format name and asset.
 */
public class PlaybackInfoRecording {

    private String asset;
    private String format;
    private String url;

    public String getAsset() {
        return asset;
    }

    public void setAsset(String asset) {
        this.asset = asset;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // String concatenation prints any unset field as null instead of throwing.
        return "PlaybackInfoRecording [asset=" + asset + ", format=" + format + ", url=" + url + "]";
    }

}
