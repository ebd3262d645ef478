package com.evlazo.android.fragment;

/**
 * The splash shown while the portal loads.
 */
public class SplashFragment extends BaseSplashFragment {
}
