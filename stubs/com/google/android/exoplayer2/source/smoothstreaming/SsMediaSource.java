package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer 2's SsMediaSource (no real renderer): reads the Smooth Streaming manifest
 * and takes its Duration in its TimeScale (a live manifest has no duration); a Protection element
 * marks it DRM protected.
 */
public final class SsMediaSource extends BaseMediaSource {

    private SsMediaSource(DataSource.Factory dataSourceFactory, Uri uri) {
        super(dataSourceFactory, uri);
    }

    @Override
    public void load() throws IOException {
        String manifest = readText(uri);
        if (!manifest.contains("<SmoothStreamingMedia")) {
            throw new IOException("Not a Smooth Streaming manifest: " + uri);
        }
        String duration = attribute(manifest, "Duration");
        String timeScale = attribute(manifest, "TimeScale");
        long durationMs = C.TIME_UNSET;
        if (!"TRUE".equalsIgnoreCase(attribute(manifest, "IsLive")) && duration != null) {
            long scale = timeScale == null ? 10000000L : Long.parseLong(timeScale);
            durationMs = Long.parseLong(duration) * 1000 / scale;
        }
        // Reports no track groups. ExoPlayer's SsMediaSource exposes the manifest's stream indexes
        // as tracks.
        setLoaded(durationMs, new TrackGroupArray(), manifest.contains("<Protection"));
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public SsMediaSource createMediaSource(Uri uri) {
            return new SsMediaSource(dataSourceFactory, uri);
        }
    }
}
