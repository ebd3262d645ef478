package com.evlazo.android.fokusonlibrary.access.model;

import java.util.List;

/**
 * Representation of one favorite list in the JSON response
 */
@SuppressWarnings("serial")
public class HttpFavoriteResponse extends HttpBaseResponse {

    /**
     * The backend's id of the list; 0 when the JSON lacks it.
     */
    private long id;
    private String name;
    private String channelType;
    private boolean selected;
    private int sortOrder;
    /**
     * The channel ids of the list, in list order.
     */
    private List<Long> favoriteListOrder;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getChannelType() {
        return channelType;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * Returns the parsed list itself. It is null when the JSON has no favoriteListOrder.
     */
    public List<Long> getFavoriteListOrder() {
        return favoriteListOrder;
    }
}
