package com.evlazo.android.service;

import android.content.Context;

import com.evlazo.android.fokusonlibrary.service.FoAnalytics;

/**
 * Hands out the one analytics object that the application and its activities share.
 */
public class AnalyticsFactory {

    private static FoAnalytics sAnalytics;

    public FoAnalytics getAnalytics(Context context) {
        // Created on the first call and shared by every factory instance; the context is not used.
        if (sAnalytics == null) {
            sAnalytics = new AnalyticsImpl();
        }
        return sAnalytics;
    }
}
