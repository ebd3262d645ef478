package com.evlazo.android.fokusonlibrary.access.model;

/**
 * Representation of the JSON response to a customer authentication request
 */
@SuppressWarnings("serial")
public class HttpCustomerAuthResponse extends HttpBaseResponse {

    /**
     * Kept as a string, so any leading zeros or non-digit characters in the number survive.
     */
    private String customerNumber;

    public String getCustomerNumber() {
        return customerNumber;
    }
}
