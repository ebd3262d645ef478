package com.google.android.exoplayer2.source.dash;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for ExoPlayer 2's DashMediaSource (no real renderer): reads the MPD and takes its
 * mediaPresentationDuration (a dynamic MPD is live, with no duration); a ContentProtection element
 * marks it DRM protected.
 */
public final class DashMediaSource extends BaseMediaSource {
    private static final Pattern DURATION = Pattern.compile("P(?:(\\d+)D)?T?(?:(\\d+)H)?(?:(\\d+)M)?(?:([\\d.]+)S)?");

    private DashMediaSource(DataSource.Factory dataSourceFactory, Uri uri) {
        super(dataSourceFactory, uri);
    }

    @Override
    public void load() throws IOException {
        String mpd = readText(uri);
        if (!mpd.contains("<MPD")) {
            throw new IOException("Not a DASH manifest: " + uri);
        }
        String duration = attribute(mpd, "mediaPresentationDuration");
        long durationMs = C.TIME_UNSET;
        Matcher matcher = duration == null ? null : DURATION.matcher(duration);
        if (!"dynamic".equals(attribute(mpd, "type")) && matcher != null && matcher.matches()) {
            double seconds = number(matcher.group(1)) * 86400 + number(matcher.group(2)) * 3600
                    + number(matcher.group(3)) * 60 + number(matcher.group(4));
            durationMs = (long) (seconds * 1000);
        }
        // Reports no track groups. ExoPlayer's DashMediaSource exposes the MPD's adaptation sets
        // as tracks.
        setLoaded(durationMs, new TrackGroupArray(), mpd.contains("<ContentProtection"));
    }

    private static double number(String text) {
        return text == null ? 0 : Double.parseDouble(text);
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public DashMediaSource createMediaSource(Uri uri) {
            return new DashMediaSource(dataSourceFactory, uri);
        }
    }
}
