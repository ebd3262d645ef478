package com.evlazo.android.fokusonlibrary.access.model;

/**
 * Representation of the JSON response from the backend after the playback heartbeat
 */
public class HttpPlaybackHeartbeatResponse extends HttpBaseResponse {

    /**
     * A fixed serialVersionUID keeps serialized instances compatible when the class changes.
     */
    private static final long serialVersionUID = -1831632718802896539L;
}
