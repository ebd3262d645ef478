package com.evlazo.android.fokusonlibrary.access.model;

/**
 * Request for the system settings; getKeys names the settings asked for.
 */
public class HttpPropertySystemRequest extends HttpBaseRequest {

	private static final String[] KEYS = {"customer.can.overwrite.parental.lock"};

	/**
	 * One fixed key for every instance; to ask for more, extend the array.
	 */
	public String[] getKeys() {
		return KEYS;
	}
}
