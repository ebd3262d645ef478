package com.google.android.gms.common.api;

/** Stand-in for the Play services ResultCallback (no cast device here). */
public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
