package com.evlazo.android.fokusonlibrary.access.model;

/**
 * Representation of a channel playback info request
 */
@SuppressWarnings("serial")
public class HttpPlaybackInfoChannelRequest extends HttpBaseRequest {

}
