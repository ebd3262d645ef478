package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer 2's ExtractorMediaSource (no real renderer or extractor): reads the
 * progressive file; with no container parsing its duration stays unknown, and it is taken as clear.
 */
public final class ExtractorMediaSource extends BaseMediaSource {

    private ExtractorMediaSource(DataSource.Factory dataSourceFactory, Uri uri) {
        super(dataSourceFactory, uri);
    }

    @Override
    public void load() throws IOException {
        if (dataSourceFactory.createDataSource().load(uri, null, null).length == 0) {
            throw new IOException("Empty media at " + uri);
        }
        setLoaded(C.TIME_UNSET, new TrackGroupArray(), false);
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(dataSourceFactory, uri);
        }
    }
}
