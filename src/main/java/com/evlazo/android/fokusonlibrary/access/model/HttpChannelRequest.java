package com.evlazo.android.fokusonlibrary.access.model;

/**
 * Representation of a channel request to the backend
 */
@SuppressWarnings("serial")
public class HttpChannelRequest extends HttpBaseRequest {
}
