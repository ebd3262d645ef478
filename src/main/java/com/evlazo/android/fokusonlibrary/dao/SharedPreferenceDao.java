/*
 * Declares string and long reads with defaults, matching writes, and a clear-all over one
 * key-value store.
 */
package com.evlazo.android.fokusonlibrary.dao;

public interface SharedPreferenceDao {
    String getString(String key, String defaultValue);

    void putString(String key, String value);

    void putLong(String key, long value);

    long getLong(String key, long defaultValue);

    void deleteAllSharedPreferences();
}
