package com.evlazo.android.fokusonlibrary.access.model;

/**
 * Response with no own fields; fixed serialVersionUID keeps serialization compatible.
 */
public class HttpRecordingDeleteResponse extends HttpBaseResponse {
	private static final long serialVersionUID = 8624946423601377753L;
}
