package com.evlazo.android.fokusonlibrary.access.model;

/**
 * Representation of the JSON response to an update device request
 */
@SuppressWarnings("serial")
public class HttpUpdateDeviceResponse extends HttpBaseResponse {
}
