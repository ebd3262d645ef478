package com.evlazo.android.fokusonlibrary.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evlazo.android.fokusonlibrary.access.contentprovider.FokusOnContentProvider;
import com.evlazo.android.fokusonlibrary.access.http.GsonRequest;
import com.evlazo.android.fokusonlibrary.access.http.VolleyQueueSingleton;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractSetting;
import com.evlazo.android.fokusonlibrary.access.model.HttpRoutingRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpRoutingResponse;
import com.evlazo.android.fokusonlibrary.model.EndpointServiceException;
import com.evlazo.android.fokusonlibrary.model.RenderingMethod;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fokusonlibrary.transformer.SettingTransformer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Service to operate on Settings object.
 * 
 */
public class SettingService extends BaseService {

	/**
	 * Tag for every log call in this class, taken from the simple class name.
	 */
	private static final String TAG = SettingService.class.getSimpleName();
	/**
	 * Resolved once at class load by reflection. Every string resource lookup below searches this
	 * package, so it has to be set before any getter runs.
	 */
	public static final String PACKAGE_DEFINITION = initPackageDefinition();

	private SettingTransformer mSettingTransformer;
	private Context mContext;
	
	/**
	 * Shared by every instance. While true, each flag getter returns its cached static value
	 * without reading resources again. getSetting sets it and resetBootstrap clears it.
	 */
	private static boolean sSettingBootstrapped = false;
	
	// Flag values read from the client string resources, cached in memory until the bootstrap is reset
	private static boolean sAllowMobileAccess = false;
	private static boolean sNpvrEnabledInApp = false;
	private static boolean sNpvrPlaybackEnabled = false;
	private static boolean sParentalLocksEnabled = false;
	private static boolean sShowFairWarningEnabledInApp = false;
	private static boolean sAutomaticSubtitleSelectionEnabled = false;
	private static boolean sSubtitlesEnabled = false;
	private static boolean sFavoritesEnabled = false;
	private static boolean sWidgetPortalCallbackClosedCaptionEnabled = false;
	private static boolean sWidgetPortalCallbackSubtitlesEnabled = false;
	private static boolean sVodEnabled = false;
	private static boolean sPortalUrlModified = false;
	private static boolean sRenderingMethodModified = false;
	private static boolean sDeviceModelSubtypeDetection = false;


	
	/**
	 * Instantiates a new setting service and its transformer
	 * @param context the application context, used for db and resource lookup
	 */
	public SettingService(Context context) {
		super();
		mContext = context;
		mSettingTransformer = new SettingTransformer();
	}

	/**
	 * Updates the stored setting in the database.
	 * @param setting the setting to store
	 */
	public void updateSetting(Setting setting) {
		ContentValues values = mSettingTransformer.settingToContentValues(setting);
		ContentResolver contentResolver = mContext.getContentResolver();

		contentResolver.update(
				ContentProviderContractSetting.CONTENT_URI, 
				values,
				null,
				null);
	}

	/**
	 * Fetches and returns the {@link Setting} object.
	 * Values are read from the DB, and values missing there are taken from the client string resources.
	 * @return
	 * 
	 */
	public Setting getSetting() {
		ContentResolver contentResolver = mContext.getContentResolver();

		Cursor cursor = contentResolver.query(
				ContentProviderContractSetting.CONTENT_URI, 
				ContentProviderContractSetting.SETTING_PROJECTION, 
				null, 
				null, 
				null);

		// The transformer builds the setting from the DB row. Each line below then replaces a
		// field with the DB value or the client resource fallback, so the order only matters where
		// a helper reads another field of the same setting.
		Setting setting = mSettingTransformer.cursorToSetting(cursor);
		setting.setPortalClientUrl(getPortalClientBaseUrl(setting));
		setting.setPortalClientSubPage(getPortalClientSubPage(setting));
		// The flag getters read no DB value, so a flag stored in the setting is always overwritten
		// by the resource or cached value.
		setting.setAllowMobileNetworkAccess(isAllowMobileAccess());
		setting.setDrmCasId(getDrmCasId(setting));
		setting.setDrmCasUrl(getDrmCasUrl(setting));
		setting.setDrmCasPort(getDrmCasPort(setting));
		setting.setNpvrEnabledInApp(isNpvrEnabled());
		setting.setNpvrPlaybackEnabled(isNpvrPlayoutEnabled());
		setting.setParentalLocksEnabled(isParentalLocksEnabled());
		setting.setShowFairWarningEnabledInApp(isFairWarningEnabled());
		setting.setAutomaticSubtitleSelectionEnabled(isAutomaticSubtitleSelectionEnabled());		setting.setSubtitlesEnabled(isSubtitlesEnabled());
		setting.setRenderingMethod(getRenderingMethod(setting));
		setting.setFavoritesEnabled(isFavoritesEnabled());
		setting.setWidgetPortalCallbackClosedCaptionEnabled(isWidgetPortalCallbackClosedCaptionEnabled());
		setting.setWidgetPortalCallbackSubtitlesEnabled(isWidgetPortalCallbackSubtitlesEnabled());
		setting.setVodEnabledInApp(isVodEnabled());
		setting.setFoMediaPlayerVideoDecoder(getVideoDecoder(setting));
		setting.setFoMediaPlayerAudioDecoder(getAudioDecoder(setting));
		setting.setRedirectRouterUrl(getRedirectRouterUrl(setting));
		// The static copy is refreshed from the DB value on every call, including when the
		// bootstrap is set.
		setting.setPortalClientUrlModified(isPortalUrlModified(setting));
		setting.setChromecastId(getChromecastId(setting));
		setting.setNativeUIlangauage(getNativeUILanguage(setting));
		setting.setDeviceModelSubtypeDetection(isDeviceModelSubtypeDetectionEnabled());

		// The cursor is closed only after all fallbacks resolve. If a helper throws
		// EndpointServiceException, this line is never reached.
		cursor.close();

		// Set after all getters have run, so the first call fills the static caches and later
		// calls read from them.
		sSettingBootstrapped = true;
		return setting;
	}

	/**	
	 * Reset the setting, forces the cached flags to be read again from the string resources */
	public void resetBootstrap() {
		// Only the flag cache is invalidated. The DB values are re-read on every getSetting call
		// anyway.
		sSettingBootstrapped = false;
	}
	
	
	/**
	 * Initializes the package definition string from the client's PackageDefinition class
	 * @return
	 */
	static public String initPackageDefinition() {
		// Fallback when the client class or field can't be read. Resource lookups then search this
		// package.
		String packageDefinition = "com.evlazo.android";

		// Get reflection of PACKAGE_DEFINITION
		try {
			ClassLoader  cl = FokusOnContentProvider.class.getClassLoader();
			// The class is looked up by name in the client app, so the library builds without a
			// dependency on it.
			Class<?> klass = cl.loadClass("client.provider.PackageDefinition");
			// A null target is passed because the field is static.
			Object value = klass.getDeclaredField("PACKAGE_DEFINITION").get(null);
			packageDefinition = value.toString();
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "Exception", e);
		} catch (NoSuchFieldException e) {
			Log.e(TAG, "Exception", e);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Exception", e);
		} catch (IllegalAccessException e) {
			Log.e(TAG, "Exception", e);
		}

		return packageDefinition;
	}

	/**
	 * Simple getter for setting if a portal url modification has been set
	 * @param setting
	 * @return true if modification stored in the setting
	 */
	private boolean isPortalUrlModified(Setting setting) {
		sPortalUrlModified = setting.isPortalClientUrlModified();
		return sPortalUrlModified;
	}

	/**
	 * This method will read client url first from DB, and if not then use string.xml definition
	 * @param setting 
	 * @return
	 */
	private String getPortalClientBaseUrl(Setting setting) {
		String portalClientBaseUrl = setting.getPortalClientUrl();

		// If NULL, empty or not modified then look for client string resource
		if ("".equals(portalClientBaseUrl) || portalClientBaseUrl == null || !setting.isPortalClientUrlModified()) {
			try {
				// getIdentifier returns 0 for a missing resource. getString(0) then throws, and
				// the catch turns that into an EndpointServiceException.
				int stringResId = mContext.getResources().getIdentifier("url_base_client_portal", "string", PACKAGE_DEFINITION);
				portalClientBaseUrl = mContext.getString(stringResId);	
			} catch (Exception e) {
				throw new EndpointServiceException("No string resource url_base_client_portal defined in String.xml");
			}
		}

		return portalClientBaseUrl;
	}


	/**
	 * This method will read the client subpage first from DB, and if not then use string.xml definition
	 * @param setting 
	 * @return
	 */
	private String getPortalClientSubPage(Setting setting) {
		String portalClientSubPage = setting.getPortalClientSubPage();

		// If NULL, empty or settings not modified then look for client string resource
		if ("".equals(portalClientSubPage) || portalClientSubPage == null || !setting.isSettingsModified()) {
			try {
				int stringResId = mContext.getResources().getIdentifier("subpage_widget_portal", "string", PACKAGE_DEFINITION);
				portalClientSubPage = mContext.getString(stringResId);	
			} catch (Exception e) {
				throw new EndpointServiceException("No string resource subpage_widget_portal defined in String.xml");
			}
		}

		return portalClientSubPage;
	}

	/**
	 * This method will read drmcas first from DB, and if not then use string.xml definition
	 * @param setting 
	 * @return
	 */
	private String getDrmCasUrl(Setting setting) {

		String drmCasUrl = setting.getDrmCasUrl();

		// If NULL then look for client string resource
		if (drmCasUrl == null) {
			Log.v(TAG, "No drmCasUrl url found - fetch it from the client...");
			try {
				int stringResId = mContext.getResources().getIdentifier("drm_cas_url", "string", PACKAGE_DEFINITION);
				drmCasUrl = mContext.getString(stringResId);
			} catch (Exception e) {
				throw new EndpointServiceException("No string resource drm_cas_url defined in String.xml");
			}
		}

		return drmCasUrl;
	}

	/**
	 * This method will read drmcas first from DB, and if not then use string.xml definition
	 * @param setting 
	 * @return
	 */
	private int getDrmCasPort(Setting setting) {
		int drmCasPort = setting.getDrmCasPort();

		// If not set then look for client string resource, defaulting to 80 when empty
		if (drmCasPort == 0) {
			try {
				int stringResId = mContext.getResources().getIdentifier("drm_cas_port", "string", PACKAGE_DEFINITION);
				String port = mContext.getString(stringResId);
				if (port.equals("")) {
					drmCasPort = 80;
				} else {
					drmCasPort = Integer.parseInt(port);
				}
			} catch (Exception e) {
				throw new EndpointServiceException("No string resource drm_cas_port defined in String.xml");
			}
		}

		return drmCasPort;
	}
	
	
	/**
	 * This method will read casid first from DB, and if not then use string.xml definition
	 * @param setting 
	 * @return
	 */
	private String getDrmCasId(Setting setting) {
		String drmCasId = setting.getDrmCasId();

		// If NULL or empty then look for client string resource
		if (drmCasId != null && !"".equals(drmCasId)) {

		} else{
			
			try {
				int stringResId = mContext.getResources().getIdentifier("drm_cas_id", "string", PACKAGE_DEFINITION);
				drmCasId = mContext.getString(stringResId);	
			} catch (Exception e) {
				throw new EndpointServiceException("No string resource drm_cas_id defined in String.xml");
			}
			
		}

		return drmCasId;
	}

	/**
	 * Returns the request router url, read first from DB, and if not then from string.xml definition
	 * @return
	 */
	private String getRedirectRouterUrl(Setting setting) {
		String redirectRouterUrl = setting.getRedirectRouterUrl();

		// If NULL or empty then look for client string resource
		if ("".equals(redirectRouterUrl) || redirectRouterUrl == null) {
			try {
				int stringResId = mContext.getResources().getIdentifier("url_request_router", "string", PACKAGE_DEFINITION);
				redirectRouterUrl = mContext.getString(stringResId);	
			} catch (Exception e) {
				throw new EndpointServiceException("No string resource url_request_router defined in String.xml");
			}
		}

		return redirectRouterUrl;
	}


	/**
	 * Returns video decoder definition
	 * @param setting 
	 * @return
	 */
	private int getVideoDecoder(Setting setting) {
		int videoDecoder = setting.getFoMediaPlayerVideoDecoder();

		// If not set then look for client string resource
		if (videoDecoder == 0) {
			Log.v(TAG, "No videoDecoder definition found - fetch it from the client...");
			try {
				
				int stringResId = mContext.getResources().getIdentifier("decoder_video", "string", PACKAGE_DEFINITION);
				videoDecoder = Integer.parseInt(mContext.getString(stringResId));	
			} catch (Exception e) {
				throw new EndpointServiceException("No string resource decoder_video defined in String.xml");
			}
		}

		return videoDecoder;
	}

	/**
	 * Returns audio decoder definition
	 * @param setting 
	 * @return
	 */
	private int getAudioDecoder(Setting setting) {
		int audioDecoder = setting.getFoMediaPlayerAudioDecoder();

		// If not set then look for client string resource
		if (audioDecoder == 0) {
			Log.v(TAG, "No audioDecoder definition found - fetch it from the client...");
			try {
				int stringResId = mContext.getResources().getIdentifier("decoder_audio", "string", PACKAGE_DEFINITION);
				audioDecoder = Integer.parseInt(mContext.getString(stringResId));	
			} catch (Exception e) {
				throw new EndpointServiceException("No string resource decoder_audio defined in String.xml");
			}
		}

		return audioDecoder;
	}

	/**
	 * Returns whether or not mobile network access is allowed when accessing portal.
	 * Allowed by default if not specified in strings.xml
	 * @return
	 */
	private boolean isAllowMobileAccess() {

		// With the bootstrap set, this returns the cached value, which is true if the resource was
		// absent at bootstrap.
		if(sSettingBootstrapped)
			return sAllowMobileAccess;
		
		boolean allowMobileAccess = true;

		// Read from client definition
		int stringResId = mContext.getResources().getIdentifier("allow_mobile_network_access", "string", PACKAGE_DEFINITION);

		if (stringResId != 0) {
			// Comparison is case-sensitive here, unlike the other flags. "True" reads as false.
			allowMobileAccess = "true".equals(this.mContext.getString(stringResId));
		} else {
			// Allowed by default; the default is cached like a read value.
			sAllowMobileAccess = allowMobileAccess;
			return allowMobileAccess;
		}
		
		sAllowMobileAccess = allowMobileAccess;
		
		return allowMobileAccess;
	}
	
	/**
	 * Returns whether or not fokuson NPVR feature is enabled.
	 * Disabled by default if not specified in strings.xml
	 * @return
	 */
	private boolean isNpvrEnabled() {
		if(sSettingBootstrapped)
			return sNpvrEnabledInApp;
		

		// Read from client definition
		int stringResId = mContext.getResources().getIdentifier("npvr_enabled", "string", PACKAGE_DEFINITION);

		if (stringResId != 0) {
			// Case-insensitive match. Any value other than "true" disables the feature.
			sNpvrEnabledInApp = "true".equalsIgnoreCase(this.mContext.getString(stringResId));
		} else {
			// The static value isn't written on this path. Later bootstrapped calls return
			// whatever it held before.
			return false;
		}
		
		return sNpvrEnabledInApp;
	}

	
	/**
	 * Returns whether or not fokuson NPVR playout feature is enabled.
	 * Disabled by default if not specified in strings.xml
	 * @return
	 */

	private boolean isNpvrPlayoutEnabled() {
		if(sSettingBootstrapped)
			return sNpvrPlaybackEnabled;
		int stringResId = mContext.getResources().getIdentifier("npvr_playout_enabled", "string", PACKAGE_DEFINITION);
		if (stringResId != 0) {
			sNpvrPlaybackEnabled = "true".equalsIgnoreCase(this.mContext.getString(stringResId));
		} else {
			return false;
		}
		
		return sNpvrPlaybackEnabled;
	}
	
	/**
	 * Returns whether or not the fair warning feature is enabled.
	 * It is disabled by default if not specified in strings.xml
	 * @return
	 */
	private boolean isFairWarningEnabled() {

		if(sSettingBootstrapped)
			return sShowFairWarningEnabledInApp;
		
		// Read from client definition
		int stringResId = mContext.getResources().getIdentifier("ooh_fair_warning_enabled", "string", PACKAGE_DEFINITION);

		if (stringResId != 0) {
			sShowFairWarningEnabledInApp = "true".equalsIgnoreCase(this.mContext.getString(stringResId));
		} else {
			return false;
		}
		
		
		return sShowFairWarningEnabledInApp;
	}

	/**
	 * Returns whether or not the automatic subtitle selection feature is enabled.
	 * It is disabled by default if not specified in strings.xml
	 * @return
	 */
	private boolean isAutomaticSubtitleSelectionEnabled() {


		if(sSettingBootstrapped)
			return sAutomaticSubtitleSelectionEnabled;


		int stringResId = mContext.getResources().getIdentifier("enable_automatic_subtitle_selection", "string", PACKAGE_DEFINITION);

		if (stringResId != 0) {
			sAutomaticSubtitleSelectionEnabled = "true".equalsIgnoreCase(this.mContext.getString(stringResId));
		} else {
			return false;
		}


		return sAutomaticSubtitleSelectionEnabled;
	}


	/**
	 * Returns whether or not the subtitle feature is enabled.
	 * It is disabled by default if not specified in strings.xml
	 * @return
	 */
	private boolean isSubtitlesEnabled() {
		if(sSettingBootstrapped)
			return sSubtitlesEnabled;

		int stringResId = mContext.getResources().getIdentifier("enable_subtitles", "string", PACKAGE_DEFINITION);

		if (stringResId != 0) {
			sSubtitlesEnabled = "true".equalsIgnoreCase(this.mContext.getString(stringResId));
		} else {
			return false;
		}

		return sSubtitlesEnabled;
	}

	/**
	 * Returns the rendering method the client is configured for.
	 * Automatic is used when the configured value is unknown
	 * @return
	 */
	private RenderingMethod getRenderingMethod(Setting setting) {
		RenderingMethod renderingMethod = setting.getRenderingMethod();

		// If Rendering method (object) is not valid or equals empty - the check strings.xml
		if ((renderingMethod == null || "".equals(renderingMethod)) || !setting.isSettingsModified()) {
			int stringResId = mContext.getResources().getIdentifier("rendering_method", "string", PACKAGE_DEFINITION);

			// A missing resource throws here, while an unrecognised value quietly falls back to
			// AUTOMATIC.
			if (stringResId != 0) {
				String stringRes = mContext.getString(stringResId);
				// Names match case-insensitively against the enum constant names. Example:
				// "hybrid_full" gives HYBRID_FULL.
				if (stringRes.equalsIgnoreCase(RenderingMethod.AUTOMATIC.name())) {
					renderingMethod = RenderingMethod.AUTOMATIC;
				} else if (stringRes.equalsIgnoreCase(RenderingMethod.HYBRID.name())) {
					renderingMethod = RenderingMethod.HYBRID;
				} else if (stringRes.equalsIgnoreCase(RenderingMethod.NATIVE.name())) {
					renderingMethod = RenderingMethod.NATIVE;
				} else if (stringRes.equalsIgnoreCase(RenderingMethod.HYBRID_FULL.name())) {
					renderingMethod = RenderingMethod.HYBRID_FULL;
				} else if (stringRes.equalsIgnoreCase(RenderingMethod.HYBRID_FULL_TEST.name())) {
					renderingMethod = RenderingMethod.HYBRID_FULL_TEST;
				} else if (stringRes.equalsIgnoreCase(RenderingMethod.AUTOMATIC_APILEVEL21.name())) {
					renderingMethod = RenderingMethod.AUTOMATIC_APILEVEL21;
				} else if (stringRes.equalsIgnoreCase(RenderingMethod.HYBRID_FULL_APILEVEL21.name()) ) {
					renderingMethod = RenderingMethod.HYBRID_FULL_APILEVEL21;	
				} else {
					renderingMethod = RenderingMethod.AUTOMATIC;	
				}
			} else {
				throw new EndpointServiceException("No string resource rendering_method defined in String.xml");
			}
		}
		return renderingMethod;
	}

	
	/**
	 * Returns whether or not fokuson Parental Locks feature is enabled.
	 * Disabled by default if not specified in strings.xml
	 * @return
	 */
	private boolean isParentalLocksEnabled() {
		if(sSettingBootstrapped)
			return sParentalLocksEnabled;


		int stringResId = mContext.getResources().getIdentifier("parental_control_enabled", "string", PACKAGE_DEFINITION);

		if (stringResId != 0) {
			sParentalLocksEnabled = "true".equalsIgnoreCase(this.mContext.getString(stringResId));
		} else {
			return false;
		}

		return sParentalLocksEnabled;

	}
	
	/**
	 * Returns whether or not favorites is enabled.
	 * Disabled by default if not specified in strings.xml
	 * @return
	 */
	private boolean isFavoritesEnabled() {


		if(sSettingBootstrapped)
			return sFavoritesEnabled;


		int stringResId = mContext.getResources().getIdentifier("favorites_enabled", "string", PACKAGE_DEFINITION);

		if (stringResId != 0) {
			sFavoritesEnabled = "true".equalsIgnoreCase(this.mContext.getString(stringResId));
		} else {
			return false;
		}


		return sFavoritesEnabled;
	}
	
	/**
	 * Returns whether or not Widget Portal callback for Closed Captions is enabled.
	 * Disabled by default if not specified in strings.xml
	 * @return
	 */
	private boolean isWidgetPortalCallbackClosedCaptionEnabled() {


		if(sSettingBootstrapped)
			return sWidgetPortalCallbackClosedCaptionEnabled;


		int stringResId = mContext.getResources().getIdentifier("widget_portal_callback_closed_caption_enabled", "string", PACKAGE_DEFINITION);

		if (stringResId != 0) {
			sWidgetPortalCallbackClosedCaptionEnabled = "true".equalsIgnoreCase(this.mContext.getString(stringResId));
		} else {
			return false;
		}


		return sWidgetPortalCallbackClosedCaptionEnabled;
	}

	/**
	 * Returns whether or not Widget Portal callback for Subtitles is enabled.
	 * Disabled by default if not specified in strings.xml
	 * @return
	 */
	private boolean isWidgetPortalCallbackSubtitlesEnabled() {


		if(sSettingBootstrapped)
			return sWidgetPortalCallbackSubtitlesEnabled;

		int stringResId = mContext.getResources().getIdentifier("widget_portal_callback_subtitles_enabled", "string", PACKAGE_DEFINITION);

		if (stringResId != 0) {
			sWidgetPortalCallbackSubtitlesEnabled = "true".equalsIgnoreCase(this.mContext.getString(stringResId));
		} else {
			return false;
		}


		return sWidgetPortalCallbackSubtitlesEnabled;
	}
	/**
	 * Returns whether or not VOD feature enabled.
	 * Disabled by default if not specified in strings.xml
	 * @return
	 */
	private boolean isVodEnabled() {
		if(sSettingBootstrapped)
			return sVodEnabled;


		int stringResId = mContext.getResources().getIdentifier("vod_enabled", "string", PACKAGE_DEFINITION);

		if (stringResId != 0) {
			sVodEnabled = "true".equalsIgnoreCase(this.mContext.getString(stringResId));
		} else {
			return false;
		}

		return sVodEnabled;

	}	
	
	/**
	 * Return native language stored in the setting, or alternatively the default one provided by client
	 * @param setting 
	 * @return
	 */
	private String getNativeUILanguage(Setting setting) {
		String nativeUIlanguage = setting.getNativeUIlangauage();
		if (nativeUIlanguage == null || nativeUIlanguage.equals("")) {
			Log.v(TAG, "No native language id found - fetch it from the client...");
			int stringResId = mContext.getResources().getIdentifier("native_ui_language", "string", PACKAGE_DEFINITION);
			// Unlike the other string fallbacks, a missing resource is allowed here and the result
			// may stay null or empty.
			if (stringResId != 0) {
				nativeUIlanguage = mContext.getString(stringResId);
			}
		}
		return nativeUIlanguage;
	}

	/**
	 * Return chromecast application id stored in the setting, or alternatively the default one provided by client
	 * @param setting 
	 * @return
	 */
	private String getChromecastId(Setting setting) {
		String chromecastId = setting.getChromecastId();
		if (chromecastId == null || chromecastId.equals("")) {
			Log.v(TAG, "No chromecast_application_id found - fetch it from the client...");
			try {
				int stringResId = mContext.getResources().getIdentifier("chromecast_application_id", "string", PACKAGE_DEFINITION);
				chromecastId = mContext.getString(stringResId);	
			} catch (Exception e) {
				throw new EndpointServiceException("No string resource chromecast_application_id defined in String.xml");
			}
		}
		return chromecastId;
	}

	/**
	 * Loads the routing url
	 * @param successListener
	 * @param errorListener
	 */
	public void loadRequestRoutingUrl(GsonRequest.SuccessListener<HttpRoutingResponse, HttpRoutingRequest> successListener,
	                                  Response.ErrorListener errorListener) {
		
		// Attempt to get the routing info
		String routerUrl = getSetting().getRedirectRouterUrl();

		HttpRoutingRequest request = new HttpRoutingRequest();
		request.setUrl(routerUrl);

		// No parameters are added to the routing URL.
		Map<String, String> params = new HashMap<String, String>();

		GsonRequest<HttpRoutingResponse, HttpRoutingRequest> gsonRequest = 
				new GsonRequest<HttpRoutingResponse, HttpRoutingRequest>(
						Request.Method.GET, request, HttpRoutingResponse.class, successListener, errorListener, params, null);

		
		// The request runs asynchronously on the shared Volley queue, and the result arrives
		// through the listeners.
		RequestQueue queue = VolleyQueueSingleton.getInstance(mContext).getRequestQueue();
		queue.add(gsonRequest);
		
	}

	
	/**
	 * Reads a JSON assets file into a map of string properties.
	 * Returns an empty map if the asset can't be read.
	 * @param assetFilePath
	 * @return
	 */
	public Map<String, String> getAssetProperty(String assetFilePath) {

		// Read through assets json configuration
		InputStream jsonInputStream = null;
		Map<String, String> jsonMap = new HashMap<String, String>();

		// Using buffer 
		Reader jsonReader = null;
		try {
			// Closing the reader after the read also closes the stream under it.
			jsonInputStream = mContext.getResources().getAssets().open(assetFilePath, AssetManager.ACCESS_BUFFER);
			jsonReader = new InputStreamReader(jsonInputStream, "UTF-8");
			Type type = new TypeToken<Map<String, String>>(){}.getType();
			// Gson returns null for an empty asset file, so callers can get null here instead of
			// an empty map.
			jsonMap = new Gson().fromJson(jsonReader, type);
			jsonReader.close();
		} catch (UnsupportedEncodingException e) {
			Log.d(TAG, "Could not encode stream", e);
		} catch (IOException e) {
			// A missing or unreadable asset is logged, and the empty map from above is returned.
			Log.d(TAG, "Warning: no configuration file in assets", e);
		} 

		return jsonMap;
	}
	
	/**
	 * Returns whether or not device model subtype detection is enabled.
	 * Disabled by default if not specified in strings.xml
	 * @return
	 */
	private boolean isDeviceModelSubtypeDetectionEnabled() {

		if(sSettingBootstrapped)
			return sDeviceModelSubtypeDetection;

		int stringResId = mContext.getResources().getIdentifier("detect_device_model_subtype", "string", PACKAGE_DEFINITION);

		if (stringResId != 0) {
			sDeviceModelSubtypeDetection = "true".equalsIgnoreCase(this.mContext.getString(stringResId));
		} else {
			return false;
		}


		return sDeviceModelSubtypeDetection;
	}
}
