/*
 * Holds the lock state and channel id that the backend returns after a lock or unlock request,
 * alongside the fields of HttpBaseResponse.
 */
package com.evlazo.android.fokusonlibrary.access.model;

/**
 * Representation of the JSON response to a channel lock request
 */
@SuppressWarnings("serial")
public class HttpChannelLockResponse extends HttpBaseResponse {

    /**
     * Both fields start at false and 0, which is what a caller sees when the response leaves them
     * out.
     */
    private boolean locked = false;
    private long channelId = 0;

    public HttpChannelLockResponse() {}

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }
}
