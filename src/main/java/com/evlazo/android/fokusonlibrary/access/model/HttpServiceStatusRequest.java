package com.evlazo.android.fokusonlibrary.access.model;

/**
 * Request that adds one integer network-info type, which starts at zero.
 */
public class HttpServiceStatusRequest extends HttpBaseRequest {
	private int networkInfoType;

	public int getNetworkInfoType() {
		return networkInfoType;
	}

	public void setNetworkInfoType(int networkInfoType) {
		this.networkInfoType = networkInfoType;
	}
}
