package com.evlazo.android.fokusonlibrary.access.model;

/**
 * Representation of the JSON response to a forgot password request
 */
@SuppressWarnings("serial")
public class HttpForgotPasswordResponse extends HttpBaseResponse {
}
