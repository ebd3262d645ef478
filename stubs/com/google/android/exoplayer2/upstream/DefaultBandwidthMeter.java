package com.google.android.exoplayer2.upstream;

/** Stand-in for ExoPlayer 2's DefaultBandwidthMeter (no real renderer): measures nothing. */
public class DefaultBandwidthMeter implements BandwidthMeter {
}
