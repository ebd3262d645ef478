package com.google.android.exoplayer2.upstream;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for ExoPlayer 2's HttpDataSource (no real renderer): an HTTP data source whose factory
 * keeps the request properties sent with every request.
 */
public interface HttpDataSource extends DataSource {

    interface Factory extends DataSource.Factory {
        @Override
        HttpDataSource createDataSource();

        RequestProperties getDefaultRequestProperties();
    }

    final class RequestProperties {
        private final Map<String, String> properties = new HashMap<>();

        public synchronized void set(String name, String value) {
            properties.put(name, value);
        }

        public synchronized Map<String, String> getSnapshot() {
            return new HashMap<>(properties);
        }
    }
}
