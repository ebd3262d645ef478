package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for ExoPlayer 2's DataSource (no real renderer): reads a whole resource, POSTing a body
 * when one is given.
 */
public interface DataSource {
    byte[] load(Uri uri, byte[] postBody, Map<String, String> headers) throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
