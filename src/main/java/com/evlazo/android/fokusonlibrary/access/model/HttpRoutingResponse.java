package com.evlazo.android.fokusonlibrary.access.model;

/**
 * Holds the routing answer: a status, the host to contact, an error message, a path and a
 * protocol.
 */
public class HttpRoutingResponse extends HttpBaseResponse {
	private int status;
	private String fokusonHost;
	private String errormessage;
	private String path;
	private String protocol;

	public String getErrormessage() {
		return errormessage;
	}

	public void setErrormessage(String value) {
		errormessage = value;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int value) {
		status = value;
	}

	public String getFokusonHost() {
		return fokusonHost;
	}

	public void setFokusonHost(String value) {
		fokusonHost = value;
	}

	public String getProtocol() {
		return protocol == null? "http://" : protocol;
	}

	public void setProtocol(String value) {
		protocol = value;
	}

	public String getPath() {
		return path == null? "/client-portal" : path;
	}

	public void setPath(String value) {
		path = value;
	}

	@Override
	public String toString() {
		// Leaves out path and protocol, so the printed text does not show the defaults that the
		// getters supply.
		return "HttpRoutingResponse{" +
				"status=" + status +
				", fokusonHost='" + fokusonHost + '\'' +
				", errormessage='" + errormessage + '\'' +
				"} " + super.toString();
	}
}
