package com.evlazo.android.fokusonlibrary.access.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Representation of a favorite list sent to the backend. Only the @Expose fields go into the JSON
 * body; the player version only travels along with a load request.
 */
@SuppressWarnings("serial")
public class HttpFavoriteRequest extends HttpBaseRequest {

    private String foPlayerVersion;
    @Expose
    private String name;
    @Expose
    private String channelType;
    /**
     * sortOrder starts at 0 and selected at false; both are sent even when never set.
     */
    @Expose
    private int sortOrder;
    @Expose
    private boolean selected;
    /**
     * The channel ids of the list, in list order.
     */
    @Expose
    private List<Long> favoriteListOrder;

    public String getFoPlayerVersion() {
        return foPlayerVersion;
    }

    public void setFoPlayerVersion(String foPlayerVersion) {
        this.foPlayerVersion = foPlayerVersion;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Keeps the caller's list, not a copy, so later changes to that list show up in the body.
     */
    public void setFavoriteListOrder(List<Long> favoriteListOrder) {
        this.favoriteListOrder = favoriteListOrder;
    }
}
