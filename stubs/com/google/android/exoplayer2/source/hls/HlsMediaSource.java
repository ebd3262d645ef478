package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for ExoPlayer 2's HlsMediaSource (no real renderer): reads the playlist at its URI
 * through the data source factory it was given. A master playlist's variants make one video track
 * group and each EXT-X-MEDIA audio or subtitle rendition a group of its own (format id
 * "GROUP-ID:NAME", language, NAME as label, DEFAULT/FORCED/AUTOSELECT as selection flags); the
 * duration comes from the first variant's media playlist (no EXT-X-ENDLIST: live, unknown). An
 * EXT-X-KEY or EXT-X-SESSION-KEY with a KEYFORMAT in either playlist marks the media DRM protected.
 */
public final class HlsMediaSource extends BaseMediaSource {
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

    private HlsMediaSource(DataSource.Factory dataSourceFactory, Uri uri) {
        super(dataSourceFactory, uri);
    }

    @Override
    public void load() throws IOException {
        String playlist = readPlaylist(uri);
        boolean drmProtected = hasDrmKey(playlist);
        List<TrackGroup> groups = new ArrayList<>();
        List<Format> variants = new ArrayList<>();
        String firstVariantUri = null;
        String[] lines = playlist.split("\\r?\\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.startsWith("#EXT-X-MEDIA:")) {
                Map<String, String> attributes = attributes(line);
                String type = attributes.get("TYPE");
                String mimeType = "AUDIO".equals(type) ? "audio/mp4a-latm" : "SUBTITLES".equals(type) ? "text/vtt" : null;
                // Renditions of TYPE VIDEO or CLOSED-CAPTIONS get no track group here. ExoPlayer's
                // HLS playlist parser reads all four rendition types.
                if (mimeType != null) {
                    int flags = ("YES".equals(attributes.get("DEFAULT")) ? C.SELECTION_FLAG_DEFAULT : 0)
                            | ("YES".equals(attributes.get("FORCED")) ? C.SELECTION_FLAG_FORCED : 0)
                            | ("YES".equals(attributes.get("AUTOSELECT")) ? C.SELECTION_FLAG_AUTOSELECT : 0);
                    String name = attributes.get("NAME");
                    groups.add(new TrackGroup(new Format(attributes.get("GROUP-ID") + ":" + name, mimeType,
                            name, attributes.get("LANGUAGE"), flags)));
                }
            } else if (line.startsWith("#EXT-X-STREAM-INF:") && i + 1 < lines.length) {
                String variantUri = lines[++i].trim();
                // Each variant's format gets only its index as id, and BANDWIDTH, CODECS and
                // RESOLUTION are ignored. ExoPlayer's parser reads these into the variant's
                // Format.
                variants.add(new Format(String.valueOf(variants.size()), "video/mp2t", null, null, 0));
                if (firstVariantUri == null) {
                    firstVariantUri = variantUri;
                }
            }
        }
        if (!variants.isEmpty()) {
            groups.add(0, new TrackGroup(variants.toArray(new Format[0])));
            playlist = readPlaylist(Uri.parse(URI.create(uri.toString()).resolve(firstVariantUri).toString()));
            drmProtected |= hasDrmKey(playlist);
        }
        setLoaded(durationOf(playlist), new TrackGroupArray(groups.toArray(new TrackGroup[0])), drmProtected);
    }

    private static boolean hasDrmKey(String playlist) {
        for (String line : playlist.split("\\r?\\n")) {
            line = line.trim();
            if ((line.startsWith("#EXT-X-KEY:") || line.startsWith("#EXT-X-SESSION-KEY:"))
                    && attributes(line).containsKey("KEYFORMAT")) {
                return true;
            }
        }
        return false;
    }

    private String readPlaylist(Uri playlistUri) throws IOException {
        String playlist = readText(playlistUri);
        if (!playlist.trim().startsWith("#EXTM3U")) {
            throw new IOException("Not an HLS playlist: " + playlistUri);
        }
        return playlist;
    }

    private static long durationOf(String mediaPlaylist) {
        if (!mediaPlaylist.contains("#EXT-X-ENDLIST")) {
            return C.TIME_UNSET;
        }
        double seconds = 0;
        Matcher matcher = Pattern.compile("#EXTINF:\\s*([\\d.]+)").matcher(mediaPlaylist);
        while (matcher.find()) {
            seconds += Double.parseDouble(matcher.group(1));
        }
        return (long) (seconds * 1000);
    }

    private static Map<String, String> attributes(String line) {
        Map<String, String> attributes = new HashMap<>();
        Matcher matcher = ATTRIBUTE.matcher(line.substring(line.indexOf(':') + 1));
        while (matcher.find()) {
            attributes.put(matcher.group(1), matcher.group(2).replace("\"", ""));
        }
        return attributes;
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(dataSourceFactory, uri);
        }
    }
}
