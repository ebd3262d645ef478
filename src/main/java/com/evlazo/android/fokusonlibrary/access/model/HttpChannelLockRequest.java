/*
 * Carries the channel id and the wanted lock state for a lock or unlock call, built on
 * HttpBaseRequest. Only locked and channelId carry Gson's @Expose, so a Gson built with
 * excludeFieldsWithoutExposeAnnotation writes just those two fields; channel and foMediaPlayer
 * stay with the caller.
 */
package com.evlazo.android.fokusonlibrary.access.model;

import com.google.gson.annotations.Expose;
import com.evlazo.android.fokusonlibrary.model.Channel;

/**
 * Representation of a request to lock or unlock a channel
 */
@SuppressWarnings("serial")
public class HttpChannelLockRequest extends HttpBaseRequest {

    // Instance variables used to hold the request parameters
    @Expose
    private boolean locked = false;
    @Expose
    private long channelId = 0;
    /**
     * setChannel does not change channelId, so the Channel object and the exposed id are set
     * independently.
     */
    private Channel channel;
    private String foMediaPlayer;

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

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public String getFoMediaPlayer() {
        return foMediaPlayer;
    }

    public void setFoMediaPlayer(String foMediaPlayer) {
        this.foMediaPlayer = foMediaPlayer;
    }

    @Override
    public String toString() {
        // foMediaPlayer is left out of this text.
        return "HttpChannelLockRequest{" +
                "locked=" + locked +
                ", channelId=" + channelId +
                ", channel=" + channel +
                "} " + super.toString();
    }
}
