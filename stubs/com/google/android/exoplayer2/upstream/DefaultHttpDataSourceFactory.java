package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Stand-in for ExoPlayer 2's DefaultHttpDataSourceFactory (no real renderer): its data sources
 * make HttpURLConnection requests carrying the user agent, the default request properties and the
 * caller's headers; an answer outside 2xx is an IOException.
 */
public class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {
    private final String userAgent;
    private final HttpDataSource.RequestProperties defaultRequestProperties = new HttpDataSource.RequestProperties();

    public DefaultHttpDataSourceFactory(String userAgent) {
        this(userAgent, null);
    }

    /**
     * The listener is ignored here, whereas ExoPlayer's data sources report each transfer to it.
     */
    public DefaultHttpDataSourceFactory(String userAgent, TransferListener listener) {
        this.userAgent = userAgent;
    }

    @Override
    public HttpDataSource.RequestProperties getDefaultRequestProperties() {
        return defaultRequestProperties;
    }

    @Override
    public HttpDataSource createDataSource() {
        return new HttpDataSource() {
            @Override
            public byte[] load(Uri uri, byte[] postBody, Map<String, String> headers) throws IOException {
                HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                try {
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    connection.setRequestProperty("User-Agent", userAgent);
                    for (Map.Entry<String, String> header : defaultRequestProperties.getSnapshot().entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                    if (headers != null) {
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            connection.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    if (postBody != null) {
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(postBody);
                        }
                    }
                    int code = connection.getResponseCode();
                    if (code < 200 || code > 299) {
                        // This stub throws a plain IOException; ExoPlayer throws
                        // HttpDataSource.InvalidResponseCodeException, an IOException subclass
                        // that carries the code and headers.
                        throw new IOException("Response code: " + code + " for " + uri);
                    }
                    try (InputStream in = connection.getInputStream()) {
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            body.write(buffer, 0, n);
                        }
                        return body.toByteArray();
                    }
                } finally {
                    connection.disconnect();
                }
            }
        };
    }
}
