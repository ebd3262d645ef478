package com.evlazo.android.fokusonlibrary.access.model;

/**
 * Representation of a recording playback info request
 */
@SuppressWarnings("serial")
public class HttpPlaybackInfoRecordingRequest extends HttpBaseRequest {

}
