/*
 * Holds one system flag read from the single literal JSON key
 * "customer.can.overwrite.parental.lock". A missing key leaves the flag at false, and toString
 * adds the base response text after it.
 */
package com.evlazo.android.fokusonlibrary.access.model;

import com.google.gson.annotations.SerializedName;

public class HttpPropertySystemResponse extends HttpBaseResponse {
	@SerializedName("customer.can.overwrite.parental.lock")
	private boolean customerCanOverwriteParentalLock;

	public boolean isCustomerCanOverwriteParentalLock() {
		return customerCanOverwriteParentalLock;
	}

	public void setCustomerCanOverwriteParentalLock(boolean value) {
		customerCanOverwriteParentalLock = value;
	}

	@Override
	public String toString() {
		return "HttpPropertySystemResponse{" +
				"customerCanOverwriteParentalLock=" + customerCanOverwriteParentalLock +
				"} " + super.toString();
	}
}
