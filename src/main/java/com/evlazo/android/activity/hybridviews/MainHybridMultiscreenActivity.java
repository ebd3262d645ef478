package com.evlazo.android.activity.hybridviews;

/**
 * Main screen: the portal with the local player and the cast player.
 */
public class MainHybridMultiscreenActivity extends AbstractMultiscreenActivity {

    /**
     * Overrides the base hook; this screen always answers true, so it reports cast support.
     */
    @Override
    public boolean supportsChromecast() {
        return true;
    }
}
