package com.google.android.gms.cast;

/**
 * Stand-in for the Cast SDK's CastMediaControlIntent (no cast device here): the media route
 * control category of receivers that run a given receiver application.
 */
public final class CastMediaControlIntent {
    private static final String CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST";

    private CastMediaControlIntent() {
    }

    public static String categoryForCast(String applicationId) {
        return CATEGORY_CAST + "/" + applicationId;
    }
}
