package com.google.android.exoplayer2.drm;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for ExoPlayer 2's HttpMediaDrmCallback (no real decryption module): POSTs the key
 * request to the licence URL through a data source of the given factory (so its default request
 * properties go along), adding the key request properties set here.
 */
public class HttpMediaDrmCallback implements MediaDrmCallback {
    private final String licenseUrl;
    private final HttpDataSource.Factory dataSourceFactory;
    private final Map<String, String> keyRequestProperties = new HashMap<>();

    public HttpMediaDrmCallback(String licenseUrl, HttpDataSource.Factory dataSourceFactory) {
        this.licenseUrl = licenseUrl;
        this.dataSourceFactory = dataSourceFactory;
    }

    public void setKeyRequestProperty(String name, String value) {
        synchronized (keyRequestProperties) {
            keyRequestProperties.put(name, value);
        }
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, byte[] request) throws Exception {
        Map<String, String> headers = new HashMap<>();
        // Used for every scheme in this stub; ExoPlayer sends PlayReady requests as text/xml.
        headers.put("Content-Type", "application/octet-stream");
        synchronized (keyRequestProperties) {
            headers.putAll(keyRequestProperties);
        }
        return dataSourceFactory.createDataSource().load(Uri.parse(licenseUrl), request, headers);
    }
}
