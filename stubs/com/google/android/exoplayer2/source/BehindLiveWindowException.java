package com.google.android.exoplayer2.source;

import java.io.IOException;

/** Stand-in for ExoPlayer 2's BehindLiveWindowException (no real renderer). */
public final class BehindLiveWindowException extends IOException {
}
