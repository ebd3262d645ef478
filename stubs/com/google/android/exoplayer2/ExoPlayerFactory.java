package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

/** Stand-in for ExoPlayer 2's ExoPlayerFactory (no real renderer): builds the stand-in player. */
public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, RenderersFactory renderersFactory,
            TrackSelector trackSelector, LoadControl loadControl,
            DrmSessionManager<FrameworkMediaCrypto> drmSessionManager, BandwidthMeter bandwidthMeter) {
        // Load control and bandwidth meter are ignored here.
        return new SimpleExoPlayer(renderersFactory.getRendererTrackTypes(), trackSelector, drmSessionManager);
    }
}
