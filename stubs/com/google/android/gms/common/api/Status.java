package com.google.android.gms.common.api;

/** Stand-in for the Play services Status (no cast device here): a status code, 0 meaning success. */
public final class Status implements Result {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
