package com.google.android.exoplayer2.upstream;

/** Stand-in for ExoPlayer 2's TransferListener (no real renderer): a type only. */
public interface TransferListener {
}
