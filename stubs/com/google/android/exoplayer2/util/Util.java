package com.google.android.exoplayer2.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.google.android.exoplayer2.C;

import java.util.Locale;
import java.util.UUID;

/**
 * Stand-in for ExoPlayer 2's Util (no real renderer): stream type from the URI's path, the user
 * agent, and the UUID of a DRM scheme name.
 */
public final class Util {
    private static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    private Util() {
    }

    /** The stream type from the ending of the URI's path (or the given extension). */
    public static int inferContentType(Uri uri, String overrideExtension) {
        String path = overrideExtension != null ? "." + overrideExtension : uri.getPath();
        path = path == null ? "" : path.toLowerCase(Locale.ROOT);
        if (path.endsWith(".mpd")) {
            return C.TYPE_DASH;
        } else if (path.endsWith(".m3u8")) {
            return C.TYPE_HLS;
        } else if (path.endsWith(".ism") || path.endsWith(".ism/manifest")) {
            return C.TYPE_SS;
        }
        return C.TYPE_OTHER;
    }

    /** The app's name and the Android release, as the player's requests name themselves. */
    public static String getUserAgent(Context context, String applicationName) {
        return applicationName + " (Android " + Build.VERSION.RELEASE + ")";
    }

    public static UUID getDrmUuid(String drmScheme) {
        // Only widevine is named here; ExoPlayer also knows playready and clearkey.
        if ("widevine".equals(drmScheme.toLowerCase(Locale.ROOT))) {
            return WIDEVINE_UUID;
        }
        try {
            return UUID.fromString(drmScheme);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
