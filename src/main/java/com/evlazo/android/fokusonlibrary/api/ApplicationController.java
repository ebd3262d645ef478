package com.evlazo.android.fokusonlibrary.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.SystemClock;
import android.util.Log;

import com.evlazo.android.fokusonlibrary.model.ConnectionType;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fokusonlibrary.service.ApplicationService;
import com.evlazo.android.fokusonlibrary.service.SettingService;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerProperties;

/**
 * <h1>ApplicationController</h1>
 * <h2>This object contains SystemApi which is use to check network/app state and registration of
 * listener
 * Also contains and manage Setting.</h2>
 */
public class ApplicationController extends BaseController {
	/**
	 * Process-wide singleton. Every call to getInstance replaces the shared context.
	 */
	private static final String TAG = "ApplicationController";

	public static final String KEY_SYSTEM_PROPERTIES = "KEY_SYSTEM_PROPERTIES";

	/**
	 * Set on the first getInstance call and never cleared. The application service built with it
	 * keeps the context it was given at that time.
	 */
	private static ApplicationController sInstance;
	private static ApplicationService sApplicationService;

	private boolean mCurrentOnline = false;
	private ConnectionType mCurrentConnectionType;
	private ConnectivityManager mConnectivityManager;
	private NetworkRequest mNetworkRequest;
	private ConnectivityManager.NetworkCallback mNetworkCallback;

	/**
	 * OnApplicationNetworkListener
	 *
	 * This OnApplicationNetworkListener is here to be notify about changing network state
	 */
	public interface OnApplicationNetworkListener {
		void onApplicationServiceNetworkChange(final boolean isOnline, final ConnectionType connectionType);
	}

	private OnApplicationNetworkListener mOnApplicationNetworkListener;

	// Returns the singleton instance, creating it on first use.
	public static ApplicationController getInstance(Context context) {
		// Update context as first step
		setContext(context);
		// This check is not synchronized, so calls from two threads at the same time could create
		// two instances.
		if (sInstance == null) {
			sInstance = new ApplicationController();
			sApplicationService = new ApplicationService(getContext());
		}
		return sInstance;
	}

	/**
	 * Register listener to get notification from library about network changes
	 *
	 * @param listener listener to be notified on network changes
	 */
	public void registerOnApplicationNetworkListener(final OnApplicationNetworkListener listener) {
		// A callback still registered from an earlier call is removed first, so only the latest
		// one stays registered.
		unRegisterOnApplicationNetworkListener();
		mConnectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		mNetworkRequest = new NetworkRequest.Builder().build();
		mNetworkCallback = new ConnectivityManager.NetworkCallback() {
			@Override
			public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
				updateNetworkState();
			}

			@Override
			public void onLost(Network network) {
				updateNetworkState();
			}
		};
		mConnectivityManager.registerNetworkCallback(mNetworkRequest, mNetworkCallback);
		mOnApplicationNetworkListener = listener;
	}

	/**
	 * Method to un-register the listener
	 */
	public void unRegisterOnApplicationNetworkListener() {
		// Works only if a listener was registered, and only unregisters the latest callback.
		if (mOnApplicationNetworkListener != null) {
			mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
			mOnApplicationNetworkListener = null;
		}
	}

	/**
	 * Returns the device MAC address from the application service.
	 *
	 * @deprecated
	 */
	@Deprecated
	public String getDeviceMacAddress() {
		Log.e(TAG, "The app uses the deprecated method getDeviceMacAddress that will be removed soon!");
		return sApplicationService.getDeviceMacAddress();
	}

	/**
	 * Helper method for updating network state to be notified to the Application.
	 */
	private void updateNetworkState() {
		NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

		// Listeners hear only real changes. For example, going from online WIFI to online WIFI
		// raises no event.
		if (activeNetwork != null) {
			ConnectionType connectionType = getType(activeNetwork);
			if (isConnected != mCurrentOnline || mCurrentConnectionType != connectionType) {
				mCurrentOnline = isConnected;
				mCurrentConnectionType = connectionType;
				if (mOnApplicationNetworkListener != null) {
					mOnApplicationNetworkListener.onApplicationServiceNetworkChange(mCurrentOnline, mCurrentConnectionType);
				}
			}
		} else {
			// The first loss seen while the type is still null reports NONE, because null is not
			// equal to NONE.
			if (mCurrentOnline || mCurrentConnectionType != ConnectionType.NONE) {
				mCurrentOnline = false;
				mCurrentConnectionType = ConnectionType.NONE;
				if (mOnApplicationNetworkListener != null) {
					mOnApplicationNetworkListener.onApplicationServiceNetworkChange(mCurrentOnline, mCurrentConnectionType);
				}
			}
		}
	}

	/**
	 * Helper method for setting current network type. We are using it only as initial and poll state
	 * for network
	 */
	private void setNetworkType() {
		// Updates the cached state without telling listeners. The next callback compares against
		// this new state, so a change found here is never reported.
		NetworkInfo activeNetwork = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
		mCurrentOnline = isConnected;
		if (mCurrentOnline) {
			ConnectionType connectionType = getType(activeNetwork);
			if (mCurrentConnectionType != connectionType) {
				mCurrentConnectionType = getType(activeNetwork);
			}
		} else {
			mCurrentConnectionType = ConnectionType.NONE;
		}
	}

	/**
	 * Helper method for getting connection type.
	 */
	private ConnectionType getType(final NetworkInfo info) {
		ConnectionType connectionType = ConnectionType.NONE;
		if (info != null) {
			switch (info.getType()) {
				case ConnectivityManager.TYPE_ETHERNET:
					connectionType = ConnectionType.ETHERNET;
					break;
				case ConnectivityManager.TYPE_MOBILE:
				case ConnectivityManager.TYPE_MOBILE_DUN:
					connectionType = ConnectionType.CELLULAR;
					break;
				case ConnectivityManager.TYPE_DUMMY:
					connectionType = ConnectionType.UNKNOWN;
					break;
				// Every type not listed here, VPN and Bluetooth included, counts as WIFI.
				default:
					connectionType = ConnectionType.WIFI;
			}
		}
		return connectionType;
	}

	/**
	 * @return true if System is online
	 */
	public boolean isOnline() {
		// Polls on every call, so it also works when no listener is registered.
		setNetworkType();
		return mCurrentOnline;
	}

	/**
	 * @return the current connection type
	 */
	public ConnectionType getConnectionType() {
		setNetworkType();
		return mCurrentConnectionType;
	}

	/**
	 * Helper method to get system properties that will be used for FokusOn Mediaplayer
	 */
	public FoMediaPlayerProperties getFoMediaPlayerProperties() {
		// Builds a new properties object from stored settings on every call, so later changes to
		// the settings are not seen by objects made earlier.
		SettingService settingService = new SettingService(getContext());
		Setting setting = settingService.getSetting();

		FoMediaPlayerProperties properties = new FoMediaPlayerProperties();
		properties.setDrmCasId(setting.getDrmCasId());
		properties.setDrmCasPort(setting.getDrmCasPort());
		properties.setDrmCasUrl(setting.getDrmCasUrl());
		properties.setFoMediaPlayerVideoDecoder(setting.getFoMediaPlayerVideoDecoder());
		properties.setFoMediaPlayerAudioDecoder(setting.getFoMediaPlayerAudioDecoder());
		properties.setChromecastApplicationId(setting.getChromecastId());

		return properties;
	}

	/**
	 * Method to set user language choice of Native user interface
	 *
	 * @param context : Provide context to change ui language
	 * @param languageCode : Preferred language code
	 */
	public void setPreferredNativeUILanguage(Context context, String languageCode) {
		// Persist the choice in the settings
		SettingService settingService = new SettingService(getContext());
		Setting setting = settingService.getSetting();
		setting.setNativeUIlangauage(languageCode);
		settingService.updateSetting(setting);
		// The choice is saved before it is applied, so it is kept even if applying it fails.
		changePreferredNativeUILanguage(context, languageCode);
	}

	/**
	 * Method for getting user language choice for Native user interface
	 */
	public String getPreferredNativeUILanguage() {
		SettingService settingService = new SettingService(getContext());
		Setting setting = settingService.getSetting();
		return setting.getNativeUIlangauage();
	}

	/**
	 * Internal use for applying language choice
	 */
	public void changePreferredNativeUILanguage(Context context, String languageCode) {
		// Change native UI language
		sApplicationService.changeLanguage(context, languageCode);
	}

	/**
	 * Helper method to get shared preference string value
	 */
	public String getString(String id, String defaultValue) {
		return sApplicationService.getString(id, defaultValue);
	}

	/**
	 * Helper method to get shared preference long value
	 */
	public long getLong(String id, long defaultValue) {
		return sApplicationService.getLong(id, defaultValue);
	}

	/**
	 * Helper method to store shared preference string value
	 */
	public void putString(String id, String value) {
		sApplicationService.putString(id, value);
	}

	/**
	 * Helper method to store shared preference long value
	 */
	public void putLong(String id, long value) {
		sApplicationService.putLong(id, value);
	}

	/**
	 * Helper method to store delete all SharedPreferences
	 */
	public void deleteAllValues() {
		sApplicationService.deleteAllValues();
	}

	/**
	 * Helper method to determine if app is installed as Privileged app (System App)
	 *
	 * @param context - Android context
	 * @return - boolean state
	 */
	public boolean isInstalledAsPrivilegedSystemApp(Context context) {
		try {
			// Checks FLAG_SYSTEM only, so an updated system app also counts.
			return (context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).flags & ApplicationInfo.FLAG_SYSTEM) != 0;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Name not found exception ", e);
		}
		// A package name that cannot be found is treated as not a system app.
		return false;
	}

	/**
	 * Helper method for determining if device has hat rebooted. This does not include
	 * application restarts.
	 *
	 * @param triggerRef unique id for each sampling
	 * @return - True is device has been restarted. False if device has been running since last call.
	 */
	public boolean hasDeviceBeenRebooted(final String triggerRef) {
		// Boot time is wall clock minus uptime. For example, 1,000,000 ms now with 400,000 ms
		// uptime gives a boot time of 600,000. On the first call the stored value is 0, so this
		// always returns true.
		long last_bot_time = getLong(triggerRef, 0);
		long new_bot_time = System.currentTimeMillis() - SystemClock.elapsedRealtime();
		// Stored before the compare, so a second call right away returns false.
		putLong(triggerRef, new_bot_time);
		long diff = new_bot_time - last_bot_time;

		// A 2 s tolerance absorbs clock jitter, but a wall clock change of more than 2 s also
		// counts as a reboot.
		if(diff > 2000|| diff < -2000) {
			Log.d(TAG, "Reboot: " + triggerRef +": Device has been rebooted");
		}

		// Return true if diff > 2000 or less that -2000
		return (diff > 2000) || (diff < -2000);
	}
}
