package com.evlazo.android.fokusonlibrary.access.model;

/**
 * Representation of a device group request to the backend
 */
@SuppressWarnings("serial")
public class HttpDeviceGroupRequest extends HttpBaseRequest {
}
