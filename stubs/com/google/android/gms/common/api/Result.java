package com.google.android.gms.common.api;

/** Stand-in for the Play services Result (no cast device here): an answer with its status. */
public interface Result {
    Status getStatus();
}
