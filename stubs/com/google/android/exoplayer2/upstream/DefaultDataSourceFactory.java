package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Stand-in for ExoPlayer 2's DefaultDataSourceFactory (no real renderer): http(s) URIs go to the
 * base factory's data sources, other URIs (file, content) are read through the content resolver.
 */
public class DefaultDataSourceFactory implements DataSource.Factory {
    private final Context context;
    private final DataSource.Factory baseDataSourceFactory;

    /**
     * The listener is ignored here; ExoPlayer's data sources report their transfers to it.
     */
    public DefaultDataSourceFactory(Context context, TransferListener listener, DataSource.Factory baseDataSourceFactory) {
        this.context = context.getApplicationContext();
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    @Override
    public DataSource createDataSource() {
        final DataSource base = baseDataSourceFactory.createDataSource();
        return new DataSource() {
            @Override
            public byte[] load(Uri uri, byte[] postBody, Map<String, String> headers) throws IOException {
                String scheme = uri.getScheme();
                // ExoPlayer's DefaultDataSource also reads asset and data URIs itself; here every
                // scheme but http and https goes to the content resolver.
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    return base.load(uri, postBody, headers);
                }
                InputStream in = context.getContentResolver().openInputStream(uri);
                if (in == null) {
                    throw new FileNotFoundException(uri.toString());
                }
                try {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                    return body.toByteArray();
                } finally {
                    in.close();
                }
            }
        };
    }
}
