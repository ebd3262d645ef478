package com.evlazo.android.fokusonlibrary.access.model;

/**
 * Representation of an active profile request to the backend
 */
@SuppressWarnings("serial")
public class HttpProfileActiveRequest extends HttpBaseRequest {

}
