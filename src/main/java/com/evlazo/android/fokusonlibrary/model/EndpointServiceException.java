/*
 * Unchecked exception that carries only a message, so service code can throw it without declaring
 * it.
 */
package com.evlazo.android.fokusonlibrary.model;

/**
 * EndpointServiceException
 *
 * @desc The EndpointServiceException exception.
 *
 */
public class EndpointServiceException extends RuntimeException {
    private static final long serialVersionUID = 5185347396266176045L;

    public EndpointServiceException(String detailMessage) {
        super(detailMessage);
    }
}
