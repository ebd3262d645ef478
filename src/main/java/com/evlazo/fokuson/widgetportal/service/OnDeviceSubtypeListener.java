/*
 * Single-method callback interface that hands one model subtype string to whoever implements it.
 */
package com.evlazo.fokuson.widgetportal.service;

public interface OnDeviceSubtypeListener {
    void onDeviceModelSubtypeDetected(String modelSubtype);
}
