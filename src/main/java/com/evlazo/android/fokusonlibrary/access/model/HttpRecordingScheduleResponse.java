package com.evlazo.android.fokusonlibrary.access.model;

/**
 * Response with no own fields; fixed serialVersionUID keeps serialization compatible.
 */
public class HttpRecordingScheduleResponse extends HttpBaseResponse {
	private static final long serialVersionUID = 4902688579723296609L;
}
