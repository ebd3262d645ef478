package com.evlazo.android.fokusonlibrary.access.model;

/**
 * Model representing a heartbeat request to the backend
 */
@SuppressWarnings("serial")
public class HttpHeartBeatRequest extends HttpBaseRequest {
}
