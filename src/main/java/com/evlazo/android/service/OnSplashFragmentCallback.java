/*
 * Single-method callback; implementers react when onSplashFinished is invoked.
 */
package com.evlazo.android.service;

public interface OnSplashFragmentCallback {
    void onSplashFinished();
}
