package com.evlazo.android.fokusonlibrary.access.model;

/**
 * Representation of one entry of the JSON response to a recording playback info request
 */
@SuppressWarnings("serial")
public class HttpPlaybackInfoRecordingResponse extends HttpBaseResponse {

    private String asset;
    private String url;
    /**
     * Null when the JSON has no format object, so check it before calling getName.
     */
    private Format format;

    public String getAsset() {
        return asset;
    }

    public String getUrl() {
        return url;
    }

    public Format getFormat() {
        return format;
    }

    public class Format {
        private String name;

        public String getName() {
            return name;
        }
    }
}
