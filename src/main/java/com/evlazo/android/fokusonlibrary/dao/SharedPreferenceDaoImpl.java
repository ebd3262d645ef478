/*
 * Implements SharedPreferenceDao over one private SharedPreferences file whose name is fixed at
 * construction.
 */
package com.evlazo.android.fokusonlibrary.dao;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceDaoImpl implements SharedPreferenceDao {

    private Context mContext;
    private String mName;
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mPreferencesEdit;

    public SharedPreferenceDaoImpl(Context context, String name) {
        this.mContext = context;
        this.mName = name;

        // A null or empty name throws a RuntimeException before any preferences file is opened.
        if (this.mName == null || this.mName.equals(""))
            throw new RuntimeException("Missing the name of the database");

        this.mPreferences = this.mContext.getSharedPreferences(this.mName, Context.MODE_PRIVATE);
        // One editor is kept for all puts; each put calls apply, which updates memory at once and
        // writes to disk in the background.
        this.mPreferencesEdit = this.mPreferences.edit();
    }

    @Override
    public String getString(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    @Override
    public void putString(String key, String value) {
        mPreferencesEdit.putString(key, value);
        mPreferencesEdit.apply();
    }

    @Override
    public void deleteAllSharedPreferences() {
        if(mName!=null) {
            // Clears through a fresh editor and commits synchronously, so the write has finished
            // when this returns.
            mContext.getSharedPreferences(mName, Context.MODE_PRIVATE).edit().clear().commit();
        }
    }

    @Override
    public void putLong(String key, long value) {
        mPreferencesEdit.putLong(key, value);
        mPreferencesEdit.apply();
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return mPreferences.getLong(key, defaultValue);
    }

}
