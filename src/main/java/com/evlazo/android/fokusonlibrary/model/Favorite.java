/*
 * Keeps a favourite list locally, as a mutable bean with plain getters and setters. It carries the
 * same list fields as the backend's favourite response, plus a local row id.
 */
package com.evlazo.android.fokusonlibrary.model;

import java.util.List;

/**
 * A favourite list; id is the local row id, favoriteId the backend's id, favoriteListOrder the channel ids
 * in their order.
 */
public class Favorite {

    /**
     * id and favoriteId both start at 0. A Favorite that has not been stored locally, or is not
     * yet known to the backend, reads 0 in the matching field.
     */
    private long id;
    private long favoriteId;
    private String name;
    private boolean selected;
    /**
     * sortOrder is not checked, so two lists can hold the same value.
     */
    private int sortOrder;
    private String channelType;
    /**
     * The setter stores the given list itself, not a copy. Later changes to that list therefore
     * show up here, and a null stays null.
     */
    private List<Long> favoriteListOrder;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getFavoriteId() {
        return favoriteId;
    }

    public void setFavoriteId(long favoriteId) {
        this.favoriteId = favoriteId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public List<Long> getFavoriteListOrder() {
        return favoriteListOrder;
    }

    public void setFavoriteListOrder(List<Long> favoriteListOrder) {
        this.favoriteListOrder = favoriteListOrder;
    }

}
