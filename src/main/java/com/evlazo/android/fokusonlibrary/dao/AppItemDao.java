/*
 * Declares the storage operations for AppItem records: insert, update, delete one or all, and read
 * one by id or all.
 */
package com.evlazo.android.fokusonlibrary.dao;

import com.evlazo.android.fokusonlibrary.model.AppItem;

import java.util.List;

public interface AppItemDao {
    public void insert(AppItem appItem);

    public void updateAppItem(AppItem appItem);

    public void deleteAll();

    public void delete(String appId);

    public List<AppItem> getAllAppItems();

    public AppItem getAppItem(String appId);
}
