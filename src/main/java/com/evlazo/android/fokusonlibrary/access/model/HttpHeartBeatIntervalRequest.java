package com.evlazo.android.fokusonlibrary.access.model;

/**
 * Representation of a heartbeat interval request to the backend
 */
@SuppressWarnings("serial")
public class HttpHeartBeatIntervalRequest extends HttpBaseRequest {
}
