package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for ExoPlayer 2's BaseMediaSource (no real renderer): reads through the data source
 * factory the code hands it, and keeps what the manifest told.
 */
public abstract class BaseMediaSource implements MediaSource {
    protected final DataSource.Factory dataSourceFactory;
    protected final Uri uri;
    private volatile long durationMs = C.TIME_UNSET;
    private volatile TrackGroupArray trackGroups = new TrackGroupArray();
    private volatile boolean drmProtected;

    protected BaseMediaSource(DataSource.Factory dataSourceFactory, Uri uri) {
        this.dataSourceFactory = dataSourceFactory;
        this.uri = uri;
    }

    @Override
    public long getDurationMs() {
        return durationMs;
    }

    @Override
    public TrackGroupArray getTrackGroups() {
        return trackGroups;
    }

    @Override
    public boolean isProtected() {
        return drmProtected;
    }

    protected void setLoaded(long durationMs, TrackGroupArray trackGroups, boolean drmProtected) {
        this.durationMs = durationMs;
        this.trackGroups = trackGroups;
        this.drmProtected = drmProtected;
    }

    protected String readText(Uri uri) throws IOException {
        return new String(dataSourceFactory.createDataSource().load(uri, null, null), StandardCharsets.UTF_8);
    }

    /** The manifest's attribute of that name, or null. */
    protected static String attribute(String manifest, String name) {
        // Finds the first name="value" pair anywhere in the text with a regex, with no XML
        // parsing, so an attribute on a nested element can match. ExoPlayer's DASH and Smooth
        // Streaming parsers read the XML with an XmlPullParser.
        Matcher matcher = Pattern.compile("\\b" + name + "\\s*=\\s*\"([^\"]*)\"").matcher(manifest);
        return matcher.find() ? matcher.group(1) : null;
    }
}
