package com.evlazo.android.fokusonlibrary.service;

import android.content.Context;

import com.evlazo.android.fokusonlibrary.dao.SharedPreferenceDao;
import com.evlazo.android.fokusonlibrary.dao.SharedPreferenceDaoImpl;

public class SharedPreferenceService {

	/**
	 * Name of the preferences store passed to the DAO. Changing it points the service at a
	 * different store, and previously saved values won't be found.
	 */
	public static final String DB_NAME_FOKUSON = "SHAREDPREFERENCE_FOKUSON";

	public SharedPreferenceDao mSharedPreferenceDao;
	
	/**
	 * Initializes the service by setting up the DAO
	 * @param context
	 */
	public SharedPreferenceService(Context context) {
		mSharedPreferenceDao = new SharedPreferenceDaoImpl(context, DB_NAME_FOKUSON);
	}

	/**
	 * Gets the string value stored in sharedpreferences by key. 
	 */
	public String getString(String key, String defaultValue) {
		// defaultValue is returned when no value is stored under the key.
		return mSharedPreferenceDao.getString(key, defaultValue);
	}

	/**
	 * Stores the string value in sharedpreferences with associated key
	 */
	public void putString(String key, String value) {
		mSharedPreferenceDao.putString(key, value);
	}
	
}
