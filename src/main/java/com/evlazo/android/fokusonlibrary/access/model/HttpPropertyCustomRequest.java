package com.evlazo.android.fokusonlibrary.access.model;

/**
 * Request for the custom options; getKeys names the options asked for.
 */
public class HttpPropertyCustomRequest extends HttpBaseRequest {

	private static final String[] KEYS = {"ageRating.ageLevels"};

	/**
	 * The keys are the same for every instance and are never set per request.
	 */
	public String[] getKeys() {
		return KEYS;
	}
}
