package com.evlazo.android.service;

/**
 * The app's analytics: the crash reporting sessions of AbstractAnalyticsBaseImpl.
 */
public class AnalyticsImpl extends AbstractAnalyticsBaseImpl {
}
