package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;

/**
 * Stand-in for ExoPlayer 2's DefaultRenderersFactory (no real renderer, no decoders): one video,
 * one audio and one text renderer, in that order. The extension mode has no decoder to pick here.
 */
public class DefaultRenderersFactory implements RenderersFactory {
    public static final int EXTENSION_RENDERER_MODE_ON = 1;

    public DefaultRenderersFactory(Context context) {
    }

    /**
     * Ignores its arguments, unlike the library's factory.
     */
    public DefaultRenderersFactory(Context context, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager, int extensionRendererMode) {
    }

    @Override
    public int[] getRendererTrackTypes() {
        return new int[] {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT};
    }
}
