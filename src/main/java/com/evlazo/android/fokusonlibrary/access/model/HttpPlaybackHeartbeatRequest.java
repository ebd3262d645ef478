package com.evlazo.android.fokusonlibrary.access.model;

/**
 * Representation of a request to the backend for playback heartbeat
 */
@SuppressWarnings("serial")
public class HttpPlaybackHeartbeatRequest extends HttpBaseRequest {

}
