package com.google.android.gms.common.images;

import android.net.Uri;

/** Stand-in for the Play services WebImage (no cast device here): an image's URL. */
public final class WebImage {
    /**
     * There is no getUrl here, unlike Play services.
     */
    private final Uri url;

    public WebImage(Uri url) {
        this.url = url;
    }
}
