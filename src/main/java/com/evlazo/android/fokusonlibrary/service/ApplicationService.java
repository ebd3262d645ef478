/*
 * Groups app-wide helpers: a key-value store backed by a named SharedPreferenceDao, locale
 * switching, and a deprecated device MAC address lookup. The public getDeviceMacAddress caches its
 * result in the Setting from SettingController, so the Wi-Fi lookup or random generation happens
 * only while the stored value is null. changeLanguage changes the process default locale and the
 * resource configuration of the context passed in.
 */
package com.evlazo.android.fokusonlibrary.service;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.evlazo.android.fokusonlibrary.api.SettingController;
import com.evlazo.android.fokusonlibrary.dao.SharedPreferenceDao;
import com.evlazo.android.fokusonlibrary.dao.SharedPreferenceDaoImpl;
import com.evlazo.android.fokusonlibrary.model.Setting;

import java.util.Locale;
import java.util.Random;

public class ApplicationService extends BaseService {

	private static final String TAG = ApplicationService.class.getSimpleName();
	private Context mContext;
	
	/**
	 * Name of the preference store that every put, get and delete call in this class uses; values
	 * written under another store name are not seen here.
	 */
	private static final String SHAREDPREFERENCE_APPLICATION_STORAGE = "SHAREDPREFERENCE_APPLICATION_STORAGE";

	private SharedPreferenceDao mSharedPreferenceDao;

	public ApplicationService(Context context) {
		this.mContext = context;
		mSharedPreferenceDao = new SharedPreferenceDaoImpl(context, SHAREDPREFERENCE_APPLICATION_STORAGE);
	}

	@Deprecated
	public String getDeviceMacAddress() {		
		// The first non-null value wins: once saved through sc.update, later calls return it
		// unchanged, even if it was randomly generated.
		SettingController sc = SettingController.getInstance(mContext);
		Setting setting = sc.getSetting();		
		String macAddress = setting.getMacAddress();
		if(macAddress == null)
		{
			macAddress = getDeviceMacAddress(mContext);
			setting.setMacAddress(macAddress);
			sc.update(setting);
		}		
		return macAddress;
	}
	
	/**
	 * Reads the Wi-Fi MAC address, falling back to a random one.
	 * 
	 * Make sure you add ACCESS_WIFI_STATE permission to Android Manifest:
	 * <uses-permission android:name="android.permission.ACCESS_WIFI_STATE" />
	 * 
	 * @return Device MAC Address
	 */
	@Deprecated
	private String getDeviceMacAddress(Context context) {
		String macAddress = null;
		try {
			// Any exception on this path, for example from a missing Wi-Fi service or missing
			// connection info, is caught below and replaced by a random address.
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			macAddress = wifiInfo.getMacAddress();

			// Null and empty strings both count as no address and lead to a random one.
			if(macAddress == null || "".equalsIgnoreCase(macAddress))
			{
				macAddress = generateRandomMacAddress();
			}
		} catch (Exception e) {
			Log.e(TAG, "Could not fetch mac address. Generating a random one...", e);
			macAddress = generateRandomMacAddress();
		}

		return macAddress;
	}
	
	@Deprecated
	private String generateRandomMacAddress() {
	    Random random = new Random();
	    final byte[] macAddr = new byte[6];
	    random.nextBytes(macAddr);
	    // Clears the lowest bit of the first byte; for example, a random first byte of 0x0B
	    // becomes 0x0A.
	    macAddr[0] = (byte) (macAddr[0] & (byte) 254);  // clear the multicast bit to make it unicast
	    StringBuilder buf = new StringBuilder(18);
	    for (byte b : macAddr) {
	      if (buf.length() > 0)
	        buf.append(":");
	      // %02x on a Byte prints two lowercase hex digits even for negative values, for example
	      // (byte) -1 gives ff, so the result is six pairs joined by five colons, 17 characters in
	      // all.
	      buf.append(String.format("%02x", b));
	    }
	    return buf.toString();
	}
	
	/**
	 * Change language for the whole application
	 * @param context
	 * @param language
	 */
	public void changeLanguage(Context context, String language) {

		// Tests substrings in a fixed order and the first match wins, so "ru-RU" gives
		// Locale("ru"); null, empty or a string matching none leaves the locale untouched.
		if (language != null && !"".equals(language)) {
			Locale locale = null;
			if (language.contains("lv")) {
				locale = new Locale("lv");
			} else if (language.contains("ru")) {
				locale = new Locale("ru");
			} else if (language.contains("en")) {
				locale = new Locale("en");
			} else if (language.contains("de")) {
				locale = new Locale("de");
			} else if (language.contains("nl")) {
				locale = new Locale("nl");

			} else if (language.contains("da")) {
				locale = new Locale("da");

			} else if (language.contains("fr")) {
				locale = new Locale("fr");
				
			}
			
			if (null != locale) {
				// Sets both the JVM default locale and the resources of the passed context; this
				// method updates no other context's resources.
				Locale.setDefault(locale);
				Resources res = context.getResources();
				Configuration cfg = res.getConfiguration();
				cfg.locale = locale;
				res.updateConfiguration(cfg, res.getDisplayMetrics());
			}
		}
	}

	public void putString(String key, String value) {
		mSharedPreferenceDao.putString(key, value);
	}

	public void putLong(String key, long value) {
		mSharedPreferenceDao.putLong(key, value);
	}

	public String getString(String key, String defaultValue) {
		return mSharedPreferenceDao.getString(key, defaultValue);
	}

	public long getLong(String key, long defaultValue) {
		return mSharedPreferenceDao.getLong(key, defaultValue);
	}

	public void deleteAllValues() {
		mSharedPreferenceDao.deleteAllSharedPreferences();
	}
}
