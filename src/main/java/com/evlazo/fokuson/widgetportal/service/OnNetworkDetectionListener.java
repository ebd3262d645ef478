/*
 * Single-method callback interface that passes one boolean status value to whoever implements it.
 */
package com.evlazo.fokuson.widgetportal.service;

public interface OnNetworkDetectionListener {
    void onNetworkDetected(boolean status);
}
