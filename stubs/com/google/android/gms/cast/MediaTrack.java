package com.google.android.gms.cast;

/** Stand-in for the Cast SDK's MediaTrack (no cast device here): a type only. */
public final class MediaTrack {
}
