package com.evlazo.android.fokusonlibrary.access.model;

/**
 * Response with no own fields; fixed serialVersionUID keeps serialization compatible.
 */
public class HttpStatisticsResponse extends HttpBaseResponse {
	private static final long serialVersionUID = 3221476333173693498L;
}
