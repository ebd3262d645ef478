/*
 * Manages the user session against the FokusOn portal: login, logout, device registration, product
 * subscriptions and active-profile settings, each call answering through a single registered
 * listener per event type. Login is a chain of asynchronous requests: authenticateUser, then
 * registerDevice, then, depending on the FokusOn version stored in the settings, updateDevice
 * and/or loadActiveProfile, before onUserLogin reports SUCCESS. Every step of that chain shares
 * one error listener, which may log the user out and ask the UI to act. The singleton's static
 * services all persist through the same stored User and Setting records, so each step reads what
 * the previous step saved.
 */
package com.evlazo.android.fokusonlibrary.api;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evlazo.android.fokusonlibrary.access.http.CustomErrorListener;
import com.evlazo.android.fokusonlibrary.access.http.GsonRequest;
import com.evlazo.android.fokusonlibrary.access.http.NetworkStatus;
import com.evlazo.android.fokusonlibrary.access.http.VolleyQueueSingleton;
import com.evlazo.android.fokusonlibrary.access.http.VolleyService;
import com.evlazo.android.fokusonlibrary.access.model.HttpBaseResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpCustomerAuthRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpCustomerAuthResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpForgotPasswordRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpForgotPasswordResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpProductSubscriptionRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpProductSubscriptionResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpProfileActiveRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpProfileActiveResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpProfileActiveUpdateSettingRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpProfileActiveUpdateSettingResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpRegisterRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpRegisterResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpUpdateDeviceRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpUpdateDeviceResponse;
import com.evlazo.android.fokusonlibrary.model.Product;
import com.evlazo.android.fokusonlibrary.model.ProductType;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.model.UserAction;
import com.evlazo.android.fokusonlibrary.service.AsyncTaskThreadPool;
import com.evlazo.android.fokusonlibrary.service.ChannelService;
import com.evlazo.android.fokusonlibrary.service.FavoritesService;
import com.evlazo.android.fokusonlibrary.service.NpvrService;
import com.evlazo.android.fokusonlibrary.service.PortalWidgetService;
import com.evlazo.android.fokusonlibrary.service.ProductService;
import com.evlazo.android.fokusonlibrary.service.ProgramService;
import com.evlazo.android.fokusonlibrary.service.SettingService;
import com.evlazo.android.fokusonlibrary.service.UserService;
import com.evlazo.android.fokusonlibrary.transformer.ProductTransformer;
import com.evlazo.android.fokusonlibrary.util.Util;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton reached through getInstance; its listener fields hold at most one listener each, and
 * registering a new one replaces the old.
 */
public class UserController extends BaseController {
	
	public interface OnUserLoginListener {
		public void onUserLogin(NetworkStatus status, User user);
	}
	
	public interface OnUserActionListener {
		public void onUserActionRequired(UserAction userAction);
	}
	
	public interface OnForgotPasswordListener {
		public void onForgotPasswordResend(NetworkStatus networkStatus, String email);
	}
	
	public interface OnUserAgeRatingUpdateListener {
		public void onUserAgeRatingUpdatedListener(NetworkStatus status);
	}
	
	public interface OnUserProfileSettingCallback {
		void onUserProfileSettingUpdatedCallback(NetworkStatus status, String key, String value);
	}
	
	public interface OnUserProfileListener {
		public void onUserActiveProfileLoaded();
	}
	
	public interface OnUserProductsUpdatedListener {
		public void onUserProductsListUpdated(List<Product> products);
	}
	
	/**
	 * Service instances shared by every call; they are created once, in getInstance, with the
	 * context passed on that first call.
	 */
	private static final String TAG = "UserController";
	private static UserController sInstance = null;
	private static UserService sUserService;
	private static SettingService sSettingService;
	private static NpvrService sNpvrService;
	private static ChannelService sChannelService;
	private static ProgramService sProgramService;
	private static PortalWidgetService sPortalWidgetService;
	/**
	 * Receives the final outcome of a login attempt, whether it succeeds at any chain step or
	 * fails at any of them.
	 */
	private OnUserLoginListener mUserListener = null;
	private OnUserActionListener mOnUserActionListener = null;
	private OnUserAgeRatingUpdateListener mOnUserAgeRatingUpdateListener;
	private OnUserProfileListener mOnUserProfileListener;
	private OnUserProductsUpdatedListener mOnUserProductsUpdatedListener;
	private OnForgotPasswordListener mOnForgotPasswordListener;

	/**
	 * setContext runs on every call, so later calls change the context the controller reads
	 * through getContext, but the services made on the first call keep their original context.
	 */
	public static UserController getInstance(Context context) {
		setContext( context );
		if (sInstance == null) {
			sInstance = new UserController();
			sUserService = new UserService(getContext());
			sSettingService = new SettingService(getContext());
			sChannelService = new ChannelService(getContext());
			sProgramService = new ProgramService(getContext());
			sNpvrService = new NpvrService(getContext());
			sPortalWidgetService = new PortalWidgetService(getContext());
		}
		
		
		return sInstance;
	}
	
	public void registerUserLoginListener( OnUserLoginListener listener ) {
		mUserListener = listener;
	}
	
	public void unRegisterUserLoginListener() {
		mUserListener = null;
	}
	
	public void registerUserActionListener( OnUserActionListener listener ) {
		mOnUserActionListener = listener;
	}
	
	public void unRegisterUserActionListener() {
		mOnUserActionListener = null;
	}
	
	public void registerOnUserAgeRatingListener( OnUserAgeRatingUpdateListener listener ) {
		mOnUserAgeRatingUpdateListener = listener;
	}
	
	public void unRegisterOnUserAgeRatingListener() {
		mOnUserAgeRatingUpdateListener = null;
	}
	
	public void registerOnUserProfileListener( OnUserProfileListener listener ) {
		mOnUserProfileListener = listener;
	}
	
	public void unRegisterOnUserProfileListener() {
		mOnUserProfileListener = null;
	}
	
	public void registerUserProductsUpdatedListener( OnUserProductsUpdatedListener listener ) {
		mOnUserProductsUpdatedListener = listener;
	}
	
	public void unRegisterUserProductsUpdatedListener() {
		mOnUserProductsUpdatedListener = null;
	}
	
	public void registerOnForgotPasswordListener( OnForgotPasswordListener listener ) {
		mOnForgotPasswordListener = listener;
	}
	
	public void unRegisterOnForgotPasswordListener() {
		mOnForgotPasswordListener = null;
	}
	
	/**
	 * Re-authenticates the stored active user with their saved credentials and the current
	 * automatic-login setting; with no active user nothing is sent and no listener is called.
	 */
	public void validateLogin( FoMediaPlayer foMediaPlayer ) {
		Log.d(TAG, "ValidateLogin");
        
        User user = sUserService.getActiveUser();
        
        Setting setting = sSettingService.getSetting();
        
        if( user != null ) {
        	authenticateUser(user.getUsername(), user.getPassword(), setting.isAutomaticLogin(), foMediaPlayer);
        
        } 
	}
	
	public boolean validatePassword( String password ) {
		return sUserService.validatePassword( password );
	}


	/**
	 * Starts the same authenticate, register and profile chain as validateLogin, but with
	 * credentials supplied by the caller.
	 */
	public void login( String username, String password, boolean automaticLogin, FoMediaPlayer foMediaPlayer ) {
		authenticateUser(username, password, automaticLogin, foMediaPlayer);			

	}
	
	/**
	 * Clears the stored credentials and device binding, resets the session settings and wipes
	 * cached content; the User row itself is kept.
	 */
	public void logout() {
		
		User user = sUserService.getActiveUser();
		
		if( user != null ) {
			
			// Removing the password and access key keeps validateLogin from silently logging back
			// in with this account.
			user.setPassword("");									//Delete password
			user.setEpgUpdateTimestamp(0);
			user.setShowFairWarning(true);						    //Reset show fair warning message
			user.setAccessKey("");
			user.setDeviceId(0);
			
			sUserService.update(user);
		}
		
		Setting setting = sSettingService.getSetting();
		setting.setActiveUserId(0);
		// Resetting the version to 0 means the next authentication response rewrites it from its
		// Fokuson-Version header before registerDevice reads it.
		setting.setFokusOnVersion( 0 );
		sSettingService.updateSetting(setting);
		
		//Clean up database
		clearCache();
		// Runs after clearCache, so both the content tables and the portal widget preferences are
		// empty once logout returns.
		sPortalWidgetService.deleteAllSharedPreferences();
	}
	
	public void forgotPassword( String email ) {
		// The email is bound into the error listener so a failure can still report which address
		// was tried.
		sUserService.forgotPassword(getContext(), email, createForgotPasswordSuccessListener(), createCustomerForgotPasswordErrorListener(email));
	}

	
	private GsonRequest.SuccessListener<HttpForgotPasswordResponse, HttpForgotPasswordRequest> createForgotPasswordSuccessListener() {
		return new GsonRequest.SuccessListener<HttpForgotPasswordResponse, HttpForgotPasswordRequest>() {

			@Override
			public void onResponse(HttpForgotPasswordResponse response,
					HttpForgotPasswordRequest request) {
				
				Log.d(TAG, "onForgotPasswordResponse: " + response);
				
				if(mOnForgotPasswordListener != null) {
					// On success the email comes back from the request object instead of from a
					// captured variable.
					mOnForgotPasswordListener.onForgotPasswordResend(NetworkStatus.SUCCESS, request.getEmail());
				}

			}
		};
	}
	
	/**
	 * CustomErrorListener hands the bound value back to onError together with the Volley error.
	 */
	private CustomErrorListener<String> createCustomerForgotPasswordErrorListener( String email ) {
		return new CustomErrorListener<String>(new CustomErrorListener.OnCustomErrorListener<String>() {

			@Override
			public void onError(VolleyError e, String email) {
				
				Log.d(TAG, "onForgtoPasswordErrorResponse: " + e);
				
				if(mOnForgotPasswordListener != null) {
					// The Volley error is mapped to a NetworkStatus, so the UI gets the same
					// status values here as on login.
					mOnForgotPasswordListener.onForgotPasswordResend( VolleyService.getVolleyErrorNetworkStatus( e ), email);
				}
				
			}
			
		}, email);
	}
	
	/**
	 * Deletes channels, programs, recordings and favorites only; users, settings and products stay
	 * stored.
	 */
	public void clearCache() {
		
		sChannelService.deleteAllChannels();
		sProgramService.deleteAllPrograms();
		sNpvrService.deleteAllRecordings();
		
		FavoritesService favoritesService = new FavoritesService();
		
		favoritesService.deleteAllFavorites(getContext());
	}
	
	private void authenticateUser( String username, String password, boolean automaticLogin, FoMediaPlayer foMediaPlayer ) {
		
		// A fresh success listener and a fresh login error listener are created for each attempt;
		// the success path continues in createAuthenticationSuccessListener.
		sUserService.authenticateUser(getContext(), username, password, automaticLogin, foMediaPlayer, createAuthenticationSuccessListener(), createLoginErrorListener());
		
	}
	
	
	
	/**
	 * The version is updated before registerDevice runs, because registerDevice picks its device
	 * identifier from that stored version.
	 */
	private GsonRequest.SuccessListener<HttpCustomerAuthResponse, HttpCustomerAuthRequest> createAuthenticationSuccessListener( ) {
		return new GsonRequest.SuccessListener<HttpCustomerAuthResponse, HttpCustomerAuthRequest>() {

			@Override
			public void onResponse(HttpCustomerAuthResponse response,
					HttpCustomerAuthRequest request) {
				
				//User authenticated. Update fokuson version
				updateFokusOnVersion(response);
				
				//Transform user from HTTP to model
				User user = sUserService.httpCustomerAuthResponseToUser(request.getUsername(), request.getPassword(), request.isAutomaticLogin(), response);
				//Continue to device registration
				registerDevice(user, request.getFoMediaPlayer());
				
			}
		};
	}
	
	/**
	 * Copies the numeric Fokuson-Version response header into the stored setting when it differs.
	 * A missing or non-digit header counts as 0. For example, a stored 31400 and a header of
	 * "31502" save 31502 and log the change.
	 */
	private void updateFokusOnVersion( HttpBaseResponse response ) {
		
		Setting setting = sSettingService.getSetting();
		
		Map<String, String> headers = response.getHeaders();
		
		long settingFokusOnVersion = setting.getFokusOnVersion();
		
		long headerFokusOnVersion = 0;
		
		if( headers.containsKey("Fokuson-Version") && TextUtils.isDigitsOnly(headers.get("Fokuson-Version")) ) {
			headerFokusOnVersion = Long.valueOf( headers.get("Fokuson-Version") );
		}
		
		// The setting is written only on a change, so a repeated login with the same header does
		// not rewrite it.
		if( settingFokusOnVersion != headerFokusOnVersion ) {
			setting.setFokusOnVersion( headerFokusOnVersion );
			sSettingService.updateSetting(setting);
			Log.e(TAG, "FokusOn version number changed from " + settingFokusOnVersion + " to " + headerFokusOnVersion + ".");
		}
		
		
	}
	
	/**
	 * Version 31500 or above identifies the device by Util.getSerial; lower versions use the media
	 * player's DRM unique identifier. The same rule is repeated in updateDevice.
	 */
	private void registerDevice( User user, FoMediaPlayer foMediaPlayer ) {
		if( sSettingService.getSetting().getFokusOnVersion() >= 31500 ) {
			sUserService.registerDevice(getContext(), user, foMediaPlayer, Util.getSerial(getContext()), createRegistrationSuccessListener(), createLoginErrorListener());
		} else {
			sUserService.registerDevice(getContext(), user, foMediaPlayer, foMediaPlayer.getDrmUniqueIdentifier(getContext()), createRegistrationSuccessListener(), createLoginErrorListener());
		}
		
	}
	
	/**
	 * Persists the access key, device id and MAC address returned by registration, then picks the
	 * next login step from the FokusOn version.
	 */
	private GsonRequest.SuccessListener<HttpRegisterResponse, HttpRegisterRequest> createRegistrationSuccessListener( ) {
		return new GsonRequest.SuccessListener<HttpRegisterResponse, HttpRegisterRequest>() {

			@Override
			public void onResponse(HttpRegisterResponse response,
					HttpRegisterRequest request) {
				
				//User registered. Save accessKey and deviceId to user
				
				User user = request.getUser();
				FoMediaPlayer foMediaPlayer = request.getFoMediaPlayer();
				Setting setting = sSettingService.getSetting();
				
				// The MAC is stored when none is saved, when the saved one is empty, or when it
				// differs from the response; the comparison ignores case.
				if(setting.getMacAddress() == null || "".equalsIgnoreCase(setting.getMacAddress()+"") || !setting.getMacAddress().equalsIgnoreCase(response.getMac())) {
					setting.setMacAddress(response.getMac());
					sSettingService.updateSetting(setting);
				}
				
				user.setAccessKey(response.getAccessKey());
				user.setDeviceId(response.getId());
				
				Log.e(TAG, "DeviceId: " + response.getId());
				
				// The registration response carries its own version header, so the stored version
				// is refreshed again before the branch below.
				updateFokusOnVersion(response);
				
				// The returned user replaces the local one, so the following steps work with the
				// stored record.
				user = sUserService.updateElseInsertAuthenticatedUser(user);
				
				// A version of 31500 or above goes through updateDevice and then
				// loadActiveProfile, and 31400 to 31499 goes straight to loadActiveProfile. Below
				// 31400 the login finishes here. For example, 31450 skips updateDevice but still
				// loads the profile before SUCCESS is reported.
				if(setting.getFokusOnVersion() >= 31500) {
					updateDevice(user, foMediaPlayer);
				} else if(setting.getFokusOnVersion() >= 31400){
					loadActiveProfile();
				} else {
					if(mUserListener != null) {
						mUserListener.onUserLogin(NetworkStatus.SUCCESS, user);
					}
				}
				
			}
		};
	}
	
	/**
	 * Sends the device identifier chosen by the same version rule as registerDevice; on success
	 * the chain moves on to the active profile.
	 */
	private void updateDevice( User user, FoMediaPlayer foMediaPlayer ) {
		if( sSettingService.getSetting().getFokusOnVersion() >= 31500 ) {
			sUserService.updateDevice(getContext(), user, foMediaPlayer, Util.getSerial(getContext()), createUpdateDevicesSuccessListener(), createLoginErrorListener());
		} else {
			sUserService.updateDevice(getContext(), user, foMediaPlayer, foMediaPlayer.getDrmUniqueIdentifier(getContext()), createUpdateDevicesSuccessListener(), createLoginErrorListener());
		}
	}
	
	private GsonRequest.SuccessListener<HttpUpdateDeviceResponse, HttpUpdateDeviceRequest> createUpdateDevicesSuccessListener() {
		return new GsonRequest.SuccessListener<HttpUpdateDeviceResponse, HttpUpdateDeviceRequest>() {

			@Override
			public void onResponse(HttpUpdateDeviceResponse response,
					HttpUpdateDeviceRequest request) {
				
				Log.e(TAG, "Update device successfully!");
				
				loadActiveProfile();

			}
		};
	}
	
	/**
	 * Shared by the authenticate, register and update-device requests. It reads the active user
	 * first, so the login listener gets the user as it was before any logout done here.
	 */
	private Response.ErrorListener createLoginErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError e) {
				
				User user = sUserService.getActiveUser();
				
				// An authentication failure logs out and asks for a new login only when a user was
				// stored; otherwise only the login listener hears of it.
				if( VolleyService.getVolleyErrorNetworkStatus(e) == NetworkStatus.AUTH_FAILURE_ERROR ) {
					
					//Check if a user is logged in, and notify the gui that a new login is required
					if( user != null ) {
					
						logout();

						//Back to login and display user message
						if( mOnUserActionListener != null ) {
							mOnUserActionListener.onUserActionRequired(UserAction.LOGIN_REQUIRED);
						}
					}

				} else if( VolleyService.getVolleyErrorNetworkStatus(e) == NetworkStatus.CONFLICT) {
					
					// A conflict logs out whether or not a user was stored, and tells the UI that
					// too many devices are registered.
					logout();

					//Back to login and display user message
					if( mOnUserActionListener != null ) {
						mOnUserActionListener.onUserActionRequired(UserAction.TOO_MANY_REGISTRED_DEVICES);
					}
				}
				
				if( mUserListener != null ) {
					Log.d(TAG, "onUserLogin:  " + (VolleyService.getVolleyErrorNetworkStatus(e).toString()));
					
					// Every error status, including the two handled above, also reaches the login
					// listener.
					mUserListener.onUserLogin(VolleyService.getVolleyErrorNetworkStatus(e), user);
				}

			}
		};
	}
	
	public User getActiveUser() {
		return sUserService.getActiveUser();
	}
	
	public void updateUser( User user ) {
		sUserService.update(user);
	}
	
	/**
	 * Fetches the subscribed products; the result is stored on a background thread by
	 * AddProductAsyncTask.
	 */
	public void loadProductSubscriptions() {
		ProductService productService = new ProductService(getContext());
		
		productService.loadProductSubscriptions(createProductSubscriptionSuccessListener(), createProductSubscriptionErrorListener());
	}
	
	private GsonRequest.SuccessListener<HttpProductSubscriptionResponse[], HttpProductSubscriptionRequest> createProductSubscriptionSuccessListener() {
		return new GsonRequest.SuccessListener<HttpProductSubscriptionResponse[], HttpProductSubscriptionRequest>() {

			@Override
			public void onResponse(HttpProductSubscriptionResponse[] response,
					HttpProductSubscriptionRequest request) {
				
				// The response array becomes the task's varargs, so doInBackground receives every
				// subscription in one call.
				new AddProductAsyncTask().executeOnExecutor(AsyncTaskThreadPool.FOKUSON_THREAD_EXECUTOR, response);
			
			}
		};
	}
	
	/**
	 * A failed product request is only logged; the stored products and listeners are left as they
	 * are.
	 */
	private Response.ErrorListener createProductSubscriptionErrorListener( ) {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError e) {
				Log.e(TAG, "Error: " + e.getMessage());
				
			}
		};
	}
	
	/**
	 * Returns whether a product of this type is stored, after app-level switches that can rule it
	 * out first. For example, XOD_SHOP with VOD enabled but a stored version of 31500 returns
	 * false without reading any products.
	 */
	public boolean isProductAvailable( ProductType productType ) {
		
		Setting setting = sSettingService.getSetting();
		
		if(productType == ProductType.NETWORK_RECORDING) {
			     if(setting.isNpvrEnabledInApp() == false) {
				   return false;
			 }
		}

		if(productType == ProductType.XOD_SHOP) {
			//first check if VOD is enabled
			if( setting.isVodEnabledInApp() == false) {
				return false;
			}
			
			//shop requires fokuson version 31502 or later
			if( setting.getFokusOnVersion() < 31502) {
				return false;
			}
		}
		
		ProductService productService = new ProductService(getContext());
		List<Product> products = productService.getProducts();
		
		for(Product product : products ) {
			// The stored product type string is matched case-insensitively against the enum
			// constant's name.
			if(product.getProductProductType().equalsIgnoreCase(productType.name())) {
				return true;
			}
		}
				
		return false;
	}
	
	/**
	 * Replaces the stored product list with the server's when the two differ, and reports the new
	 * list on the UI thread.
	 */
	private class AddProductAsyncTask extends AsyncTask<HttpProductSubscriptionResponse, Void, Boolean> {
		
		private ProductService productService;
		
		@Override
		protected void onPreExecute(){
			// The service is created in onPreExecute, so doInBackground and onPostExecute share
			// one instance.
			productService = new ProductService(getContext());
		}

		@Override
		protected Boolean doInBackground(HttpProductSubscriptionResponse... response) {
			
			// Starts as true, so a task cancelled before work begins reports no change and fires
			// no listener.
			boolean equalLists = true;
			
			if( !isCancelled() ) {
				
				List<Product> products = new ProductTransformer().HttpProductSubscriptionResponseToProductList(response);
				List<Product> dbProducts = productService.getProducts();
				
				// Only a differing list triggers delete-and-reinsert; an identical list leaves the
				// database untouched.
				equalLists = productService.equalProductLists( products, dbProducts );
				
				if( !equalLists ) {
					
					// Everything is deleted before inserting, so products no longer in the
					// response disappear.
					productService.deleteAllProducts();
					
					
					
					for(Product product : products) {
						productService.insertProduct(product);
					}
				} 
			
			}

			return equalLists;
		}
		
		@Override
		protected void onPostExecute( Boolean result ) {
			
			// Fires only when the lists differed, with the products read back from the database
			// after the rewrite.
			if( mOnUserProductsUpdatedListener != null && !result ) {
				mOnUserProductsUpdatedListener.onUserProductsListUpdated(productService.getProducts());
			}
		}
		
	}
	
	/**
	 * Final step of the login chain for versions 31400 and above, and also public. It GETs the
	 * active profile from the portal client URL with an empty cookie map and the active user.
	 */
	public void loadActiveProfile() {
		
		Log.d(TAG, "Load active profile");

		HttpProfileActiveRequest request = new HttpProfileActiveRequest();
		
		SettingService ss = new SettingService(getContext());
		Setting setting = ss.getSetting();

		// For example, a portal client URL of X gives the request URL X +
		// "/auth/rs/profiles/active".
		String uri = setting.getPortalClientUrl() +"/auth/rs/profiles/active";

		UserService us = new UserService(getContext());
		User user = us.getActiveUser();

		Map<String, String> cookies = new HashMap<String, String>();

		request.setUrl(uri);

		GsonRequest<HttpProfileActiveResponse,HttpProfileActiveRequest> gsonRequest = 
				new GsonRequest<HttpProfileActiveResponse,HttpProfileActiveRequest>( Request.Method.GET, request, HttpProfileActiveResponse.class, createActiveProfileSuccessListener(), createActiveProfileErrorListener(), cookies, user );

		// Asks the server for the extended result view; the settings read in the success listener
		// come from this response.
		gsonRequest.addHeader("X-Result-View", "EXTENDED");
		
		VolleyQueueSingleton.getInstance(getContext()).getRequestQueue().add(gsonRequest);
		
	}
	
	/**
	 * Copies the age rating, profile id and custom support fields onto the stored user, then
	 * reports SUCCESS to both the login and the profile listener.
	 */
	private GsonRequest.SuccessListener<HttpProfileActiveResponse, HttpProfileActiveRequest> createActiveProfileSuccessListener() {
		return new GsonRequest.SuccessListener<HttpProfileActiveResponse, HttpProfileActiveRequest>() {

			@Override
			public void onResponse(HttpProfileActiveResponse response,
					HttpProfileActiveRequest request) {
				
				User user = getActiveUser();
				
				// A user logged out while the request ran leaves none to update, so login is
				// reported as UNKOWN_ERROR with a null user.
				if( user != null ) {
					HttpProfileActiveResponse.Settings settings = response.getSettings();
					
					user.setAgeRating(settings.getAgeRatingAgeLevels());
					user.setProfileId(response.getId());
					
					//Custom strings for info box
					user.setCustomLogoUrl(settings.getCustomLogoUrl());
					user.setCustomSupportEmail(settings.getCustomSupportEmail());
					user.setCustomSupportPhone(settings.getCustomSupportPhone());
					user.setCustomSupportPageUrl(settings.getCustomSupportPageUrl());
					
					// Saved before the listeners run, so they can read the new values through
					// getActiveUser.
					updateUser(user);
				
				
		
					if( mUserListener != null ) {
						mUserListener.onUserLogin(NetworkStatus.SUCCESS, user);
					}
					
					if( mOnUserProfileListener != null ) {
						mOnUserProfileListener.onUserActiveProfileLoaded();
					}
				
				} else {
					if( mUserListener != null ) {
						mUserListener.onUserLogin(NetworkStatus.UNKOWN_ERROR, null);
					}
				}
				
			}
		};
	}
	
	/**
	 * A failed profile load ends the login chain with the mapped error status; no logout happens
	 * here.
	 */
	private Response.ErrorListener createActiveProfileErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError e) {
				Log.e(TAG, "Error: " + e.getMessage());
				if( mUserListener != null ) {
					User user = getActiveUser();
					mUserListener.onUserLogin(VolleyService.getVolleyErrorNetworkStatus(e), user);
				}
				
			}
		};
	}
	
	/**
	 * PUTs one profile setting: the value is sent as the raw JSON body to the settings path for
	 * key. The caller's callback travels inside the request so both listeners can reach it. For
	 * example, key "ageRating.ageLevels" and value "12" send body "12".
	 */
	public void updateProfileSetting( String key, String value, OnUserProfileSettingCallback onUserProfileSettingCallback ) {

		HttpProfileActiveUpdateSettingRequest request = new HttpProfileActiveUpdateSettingRequest();
		
		SettingService ss = new SettingService(getContext());
		Setting setting = ss.getSetting();

		String uri = setting.getPortalClientUrl() +String.format("/auth/rs/profiles/active/settings/%s", key);

		request.setKey(key);
		request.setValue(value);
		// Storing the key, value and callback on the request lets shared listener instances answer
		// the right caller.
		request.setCallback(onUserProfileSettingCallback);

		UserService us = new UserService(getContext());
		User user = us.getActiveUser();

		Map<String, String> cookies = new HashMap<String, String>();

		request.setUrl(uri);

		GsonRequest<HttpProfileActiveUpdateSettingResponse, HttpProfileActiveUpdateSettingRequest> gsonRequest = 
				new GsonRequest<HttpProfileActiveUpdateSettingResponse, HttpProfileActiveUpdateSettingRequest>( Request.Method.PUT, request, HttpProfileActiveUpdateSettingResponse.class, createActiveProfileUpdateSettingSuccessListener(), createActiveProfileUpdateSettingErrorListener( request ), cookies, user );

		gsonRequest.addBody(value);
		gsonRequest.setBodyContentType("application/json");
		
		VolleyQueueSingleton.getInstance(getContext()).getRequestQueue().add(gsonRequest);
		
	}
	
	private GsonRequest.SuccessListener<HttpProfileActiveUpdateSettingResponse, HttpProfileActiveUpdateSettingRequest> createActiveProfileUpdateSettingSuccessListener() {
		return new GsonRequest.SuccessListener<HttpProfileActiveUpdateSettingResponse, HttpProfileActiveUpdateSettingRequest>() {

			@Override
			public void onResponse(HttpProfileActiveUpdateSettingResponse response,
					HttpProfileActiveUpdateSettingRequest request) {
				if( request.getCallback() != null ) {
					request.getCallback().onUserProfileSettingUpdatedCallback(NetworkStatus.SUCCESS, request.getKey(), request.getValue());
				}
				
			}
		};
	}
	
	/**
	 * The request is bound through CustomErrorListener, so onError gets back the same key, value
	 * and callback.
	 */
	private CustomErrorListener<HttpProfileActiveUpdateSettingRequest> createActiveProfileUpdateSettingErrorListener( HttpProfileActiveUpdateSettingRequest updateRequest ) {
		return new CustomErrorListener<HttpProfileActiveUpdateSettingRequest>(new CustomErrorListener.OnCustomErrorListener<HttpProfileActiveUpdateSettingRequest>() {

			@Override
			public void onError(VolleyError e,
					HttpProfileActiveUpdateSettingRequest request) {
				if( request.getCallback() != null ) {
					request.getCallback().onUserProfileSettingUpdatedCallback(VolleyService.getVolleyErrorNetworkStatus(e), request.getKey(), request.getValue());
				}
				
			}
		}, updateRequest);
	}
	
	/**
	 * Sends the level as a decimal string and stores it on the user only after the server accepts
	 * it.
	 */
	public void updateAgeRatingAgeLevel( int ageRatingAgeLevel ) {
		
		
		updateProfileSetting("ageRating.ageLevels", ""+ageRatingAgeLevel, new OnUserProfileSettingCallback() {
			
			@Override
			public void onUserProfileSettingUpdatedCallback(
					NetworkStatus status, String key, String value) {
				
				// The value is the string this method built from an int, so it parses back to the
				// same number.
				int ageRatingAgeLevel = Integer.parseInt(value);				
				
				if( status == NetworkStatus.SUCCESS ) {
					User user = getActiveUser();
					// A logout while the request ran leaves no active user to update.
					if( user != null ) {
						user.setAgeRating(ageRatingAgeLevel);
						updateUser(user);
					}
				}
					
				//Release event
				if( mOnUserAgeRatingUpdateListener != null ) {
					// The listener hears every outcome, success or error, while the stored user
					// changes only on SUCCESS.
					mOnUserAgeRatingUpdateListener.onUserAgeRatingUpdatedListener(status);
				}
				
			}
		});
	}
}
