package com.evlazo.android.fokusonlibrary.access.model;

/**
 * Representation of a product subscription request to the backend
 */
@SuppressWarnings("serial")
public class HttpProductSubscriptionRequest extends HttpBaseRequest {

}
