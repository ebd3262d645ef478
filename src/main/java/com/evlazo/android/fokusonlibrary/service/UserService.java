/*
 * Keeps the app's locally stored user account in a content provider and sends the account-related
 * HTTP calls to the portal backend. The local methods read and write user rows through the content
 * resolver, use UserTransformer to convert between cursors, ContentValues and User objects, and
 * keep the settings' active user id in step through SettingService. Each network method builds a
 * request model, takes the portal base URL from the current Setting, wraps the model in a
 * GsonRequest with the caller's listeners and adds it to the shared Volley queue. Results reach
 * the caller only through those listeners. authenticateUser also saves the automatic-login flag to
 * the settings before its request is queued.
 */
package com.evlazo.android.fokusonlibrary.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evlazo.android.fokusonlibrary.access.http.GsonRequest;
import com.evlazo.android.fokusonlibrary.access.http.VolleyQueueSingleton;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractUsers;
import com.evlazo.android.fokusonlibrary.access.model.HttpCustomerAuthRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpCustomerAuthResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpForgotPasswordRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpForgotPasswordResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpRegisterRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpRegisterResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpUpdateDeviceRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpUpdateDeviceResponse;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.transformer.UserTransformer;
import com.evlazo.android.fokusonlibrary.util.NetworkUtils;
import com.evlazo.android.fokusonlibrary.util.Util;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayer;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerStreamingProfile;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UserService extends BaseService {

    //region: static variables
    private static final String TAG = UserService.class.getSimpleName();
    //endregion: static variables

    //region: MARK: Instance variables
    private Context mContext;
    /**
     * Does every conversion between provider cursors or ContentValues and User objects in this
     * service.
     */
    private UserTransformer mUserTransformer;
    /**
     * Reads and writes the shared Setting, which holds the active user id, the automatic-login
     * flag and the portal base URL that every request URL starts with.
     */
    private SettingService mSettingService;
    private ApplicationService mApplicationService;
    //endregion: Instance variables

    //region: MARK: Constructor(s)
    public UserService(Context context) {
        // This context is kept for content-resolver access; the network methods take their own
        // context argument to reach the Volley queue.
        mContext = context;
        mUserTransformer = new UserTransformer();
        mSettingService = new SettingService(context);
        mApplicationService = new ApplicationService(context);
    }
    //endregion: Constructor(s)

    //region: MARK: Getters
    public User getActiveUser(){

        // The selection matches rows whose active_userid column differs from the four-character
        // text "null".
        String selectors[] = {"null"};
        Cursor cursor = mContext.getContentResolver().query(
                ContentProviderContractUsers.CONTENT_URI, ContentProviderContractUsers.PROJECTION, "active_userid!=?",selectors  , null);

        // The cursor has to stay open while the transformer reads it, so it is closed only
        // afterwards.
        User user = mUserTransformer.cursorToUser(cursor);
        cursor.close();
        return user;
    }
    //endregion: Getters

    //region: Setters
    public User insert(User user){

        //Delete exits user before insert new user
        delete(user);

        // The delete above removes every row with the same customer number or username, so the new
        // row does not sit beside an older copy of this account.
        ContentValues contentValues = mUserTransformer.userToContentValues(user);
        Uri res = mContext.getContentResolver().insert(ContentProviderContractUsers.CONTENT_URI, contentValues);
        // The provider returns the URI of the new row, and its last path segment is parsed as the
        // row id. For example, a URI ending in "/7" gives id 7, which is set on the same User
        // object that is returned.
        user.setId(Long.valueOf(res.getLastPathSegment()));
        return user;
    }
    //endregion: Setters

    //region: Deleters
    public int delete(User user){
        // A row is deleted if either value matches, so one call can remove two different rows. The
        // return value is the number of rows removed.
        String[] whereArgs = new String[] {user.getCustomerNumber(), user.getUsername()};
        return mContext.getContentResolver().delete(ContentProviderContractUsers.CONTENT_URI, "customerno=? OR username=?", whereArgs );
    }
    //endregion: Deleters

    //region: Updaters
    public void update(User user){

        ContentValues contentValues = mUserTransformer.userToContentValues(user);
        // The row is matched by _id, so the user must already carry the id that insert assigned;
        // concatenating the id with "" turns it into the selection argument.
        String[] whereArgs = new String[] {""+user.getId()};
        mContext.getContentResolver().update(ContentProviderContractUsers.CONTENT_URI, contentValues, "_id=?", whereArgs);

        // The active user id in the settings changes only when the user is flagged active;
        // updating an inactive user leaves the setting as it was.
        if(user.isActiveUser()) {
            Setting setting = mSettingService.getSetting();
            setting.setActiveUserId(user.getId());
            mSettingService.updateSetting(setting);
        }
    }
    //endregion: Updaters

    //region: Other(s)
    public User updateElseInsertAuthenticatedUser(User user){


        // A lookup by customer number decides whether this is a first login on this device, which
        // needs a new row, or a returning user whose row is refreshed.
        User localUser = getUserByCustomerNumber(user.getCustomerNumber());
        if(localUser == null){

            //setting default value
            localUser = new User();
            // A new local user starts active, with help and the power message shown at startup,
            // the automatic streaming profile and an EPG timestamp of zero. Identity and
            // credentials are copied from the authenticated user.
            localUser.setActiveUser(true);
            localUser.setShowHelpOnStartUp(true);
            localUser.setShowPowerMessageOnStartup(true);
            localUser.setStreamingProfile(FoMediaPlayerStreamingProfile.AUTOMATIC);
            localUser.setCustomerNumber(user.getCustomerNumber());
            localUser.setUsername(user.getUsername());
            localUser.setEpgUpdateTimestamp(0);
            localUser.setPassword(user.getPassword());
            localUser.setDeviceId(user.getDeviceId());
            localUser.setAccessKey(user.getAccessKey());
            // insert deletes any row with the same customer number or username, stores this one
            // and sets the id that the settings update below depends on.
            localUser = insert(localUser);
        }
        else {

            //Updating because data could have changed
            localUser.setUsername(user.getUsername());
            localUser.setPassword(user.getPassword());
            localUser.setDeviceId(user.getDeviceId());
            localUser.setAccessKey(user.getAccessKey());

            // When localUser is active, update also writes its id into the settings.
            update(localUser);
        }

        // Both branches end here, so the setting's active user id points at this user whether it
        // was inserted or updated.
        Setting setting = mSettingService.getSetting();
        setting.setActiveUserId(localUser.getId());
        mSettingService.updateSetting(setting);

        return localUser;
    }

    /**
     * Builds an in-memory User from the login inputs, taking only the customer number from the
     * auth response. It has no row id until it is inserted.
     */
    public User httpCustomerAuthResponseToUser(String username, String password, boolean isAutomaticLoginEnabled,
                HttpCustomerAuthResponse httpCustomerAuthResponse){

        User user = new User();
        user.setActiveUser(true);
        user.setShowHelpOnStartUp(true);
        // The power message is off here, while updateElseInsertAuthenticatedUser turns it on for a
        // user it creates.
        user.setShowPowerMessageOnStartup(false);
        user.setStreamingProfile(FoMediaPlayerStreamingProfile.AUTOMATIC);
        user.setCustomerNumber(httpCustomerAuthResponse.getCustomerNumber());
        user.setUsername(username);
        user.setEpgUpdateTimestamp(0);
        user.setPassword(password);

        return user;
    }

    /**
     * Matches the customer number exactly; updateElseInsertAuthenticatedUser treats a null result
     * as "not stored yet".
     */
    private User getUserByCustomerNumber(String customerNumber){

        String selectors[] = {customerNumber};
        Cursor cursor = mContext.getContentResolver().query(
                ContentProviderContractUsers.CONTENT_URI, ContentProviderContractUsers.PROJECTION, "customerno=?",selectors , null);
        User user = mUserTransformer.cursorToUser(cursor);
        cursor.close();
        return user;
    }

    public boolean validatePassword(String password){

        User user = getActiveUser();
        // Only the entered text is trimmed, and the stored password is compared as-is and
        // case-sensitively. For example, " abc " matches a stored "abc", but "ABC" does not.
        String enteredPassword = password.trim();
        return user.getPassword().equals(enteredPassword);
    }
    //endregion: Other(s)

    //region: Service(s)
    public void authenticateUser(Context context, String username, String password,
                                 boolean isAutomaticLoginEnabled,
                                 FoMediaPlayer foMediaPlayer,
                                 GsonRequest.SuccessListener<HttpCustomerAuthResponse, HttpCustomerAuthRequest> listener,
                                 Response.ErrorListener errorListener){

        // The request model is built first, so its isAutomaticLogin value, rather than the raw
        // argument, is what gets saved to the settings.
        HttpCustomerAuthRequest requestBody = new HttpCustomerAuthRequest(username, password,isAutomaticLoginEnabled,foMediaPlayer);

        //Need to save if this ist automatic login or not
        Setting setting = mSettingService.getSetting();
        // The flag is saved before the request is queued, so it stays stored even if
        // authentication then fails.
        setting.setAutomaticLogin(requestBody.isAutomaticLogin());
        mSettingService.updateSetting(setting);

        Map<String, String> params = new HashMap<>();


        VolleyQueueSingleton volleyQueueSingleton = VolleyQueueSingleton.getInstance(context);
        RequestQueue requestQueue = volleyQueueSingleton.getRequestQueue();

        // Only the username and password are set on this User, which is passed to the GsonRequest
        // together with the request model.
        User user = new User();
        user.setUsername(username);
        user.setPassword(password);

        // The Setting already read for the login flag also supplies the portal base URL, and the
        // auth path is appended to it.
        requestBody.setUrl(setting.getPortalClientUrl() + "/auth/rs/customer/auth");

        GsonRequest<HttpCustomerAuthResponse,HttpCustomerAuthRequest> gsonRequest =
                new GsonRequest<HttpCustomerAuthResponse,HttpCustomerAuthRequest>(
                        Request.Method.GET,requestBody, HttpCustomerAuthResponse.class, listener,errorListener, params, user);



        // Queuing returns immediately; the outcome arrives later through listener or
        // errorListener.
        requestQueue.add(gsonRequest);
    }

    public void forgotPassword(Context context, String email,
                               GsonRequest.SuccessListener<HttpForgotPasswordResponse, HttpForgotPasswordRequest> listener,
                               Response.ErrorListener errorListener){


        HttpForgotPasswordRequest httpForgotPasswordBody = new HttpForgotPasswordRequest();
        httpForgotPasswordBody.setEmail(email);
        // Sends the bare language code of the device's default locale, such as "de" for a German
        // locale.
        httpForgotPasswordBody.setLang(Locale.getDefault().getLanguage());


        Setting setting = mSettingService.getSetting();
        httpForgotPasswordBody.setUrl(setting.getPortalClientUrl() + "/rs/customer/forgotPassword");

        GsonRequest<HttpForgotPasswordResponse,HttpForgotPasswordRequest> gsonRequest =
                new GsonRequest<HttpForgotPasswordResponse,HttpForgotPasswordRequest>(
                        Request.Method.POST,httpForgotPasswordBody, HttpForgotPasswordResponse.class, listener,errorListener, null, null);

        // The body is form-encoded by hand. Only the email is percent-encoded with Uri.encode, so
        // "a+b@c" goes out as "a%2Bb%40c", while the language code is appended as it is.
        gsonRequest.addHeader("Content-Type", "application/x-www-form-urlencoded");
        Log.d(TAG, "body: email="+httpForgotPasswordBody.getEmail() + "&lang="+httpForgotPasswordBody.getLang());
        gsonRequest.addBody("email="+Uri.encode(httpForgotPasswordBody.getEmail()) + "&lang="+httpForgotPasswordBody.getLang());

        VolleyQueueSingleton volleyQueueSingleton = VolleyQueueSingleton.getInstance(context);
        RequestQueue requestQueue = volleyQueueSingleton.getRequestQueue();
        requestQueue.add(gsonRequest);
    }

    public void registerDevice(Context context, User user, FoMediaPlayer foMediaPlayer, String serialNo,
                               GsonRequest.SuccessListener<HttpRegisterResponse, HttpRegisterRequest> listener,
                               Response.ErrorListener errorListener){

        VolleyQueueSingleton volleyQueueSingleton = VolleyQueueSingleton.getInstance(context);
        RequestQueue requestQueue = volleyQueueSingleton.getRequestQueue();


        Map<String, String> params = new HashMap<>();

        //Create request object
        HttpRegisterRequest httpRegisterRequest = new HttpRegisterRequest();

        Setting setting = mSettingService.getSetting();

        //Create URL
        String url;
        // Build.MODEL is URL-encoded as UTF-8 so spaces and symbols are valid in the query; "Pixel
        // 4" becomes "Pixel+4". The serial number is inserted without encoding.
        try{
            String model = Build.MODEL;
            String encodedModel = URLEncoder.encode(model, "UTF-8");
            String castType = "WEB_ANDROID";
            String urlPara = String.format("/auth/rs/device/register2?serial=%s&name=%s&castype=%s",serialNo,encodedModel,castType);
            url = setting.getPortalClientUrl() + urlPara;
        }
        catch(UnsupportedEncodingException e){
            // If encoding fails, the URL becomes the empty string, and the request is still built
            // and queued below.
            Log.e(TAG, "Could not encode name");
            url = "";
        }

        httpRegisterRequest.setUrl(url);
        httpRegisterRequest.setFoMediaPlayer(foMediaPlayer);
        httpRegisterRequest.setUser(user);

        GsonRequest<HttpRegisterResponse,HttpRegisterRequest> gsonRequest =
                new GsonRequest<HttpRegisterResponse,HttpRegisterRequest>(
                        Request.Method.POST,httpRegisterRequest, HttpRegisterResponse.class, listener,errorListener, params, user);

        // The X-Device-Model header carries the player version and is added only when a player is
        // passed; without a player, the request goes out without that header.
        if(foMediaPlayer != null) {

            Log.d(TAG, "FoMediaplayer version: " + foMediaPlayer.getFoPlayerVersion());
            gsonRequest.addHeader("X-Device-Model", foMediaPlayer.getFoPlayerVersion());
        }
        else {

            Log.e(TAG, "FoMediaplayer is null!");
        }


        requestQueue.add(gsonRequest);
    }

    public void updateDevice(Context context, User user, FoMediaPlayer fomediaPlayer, String serialNo,
                             GsonRequest.SuccessListener<HttpUpdateDeviceResponse, HttpUpdateDeviceRequest> listener,
                             Response.ErrorListener errorListener ){

        Log.e(TAG, "UpdateDevice");
        Setting setting = mSettingService.getSetting();

        VolleyQueueSingleton volleyQueueSingleton = VolleyQueueSingleton.getInstance(context);
        RequestQueue requestQueue = volleyQueueSingleton.getRequestQueue();

        //Create request Object and insert data
        HttpUpdateDeviceRequest httpUpdateDeviceRequest = new HttpUpdateDeviceRequest();

        //Prepere data for request
        httpUpdateDeviceRequest.setBootimage(""+android.os.Build.DEVICE);

        // CaPlugins is an inner class, so it has to be created through the outer request instance.
        HttpUpdateDeviceRequest.CaPlugins caPlugins = httpUpdateDeviceRequest.new CaPlugins();

        // Unlike registerDevice, this method dereferences fomediaPlayer without a check, so the
        // caller must pass a player.
        caPlugins.setOtt(fomediaPlayer.getDrmUniqueIdentifier(context));

        httpUpdateDeviceRequest.setCaPlugins(caPlugins);

        httpUpdateDeviceRequest.setDeviceType("ANDROID");
        // Each value is concatenated onto "", so a null arrives as the text "null" rather than as
        // a missing JSON field.
        httpUpdateDeviceRequest.setIpAddress("" + NetworkUtils.getIpAddress());
        httpUpdateDeviceRequest.setMac(""+setting.getMacAddress());
        httpUpdateDeviceRequest.setSerialNo(""+serialNo);
        httpUpdateDeviceRequest.setFirmwareVersion(""+Build.VERSION.RELEASE);
        //In this app we only use Fokuson version
        httpUpdateDeviceRequest.setModel("" + fomediaPlayer.getFoPlayerVersion());
        httpUpdateDeviceRequest.setName(""+Build.MODEL);
        //Build date in ISO-8601
        httpUpdateDeviceRequest.setBuildDate("2021-02-16T14:53Z");
        //Version of the app
        httpUpdateDeviceRequest.setBuildVersion(""+ Util.getAppVersion(context));
        // The device, network, OS, app and FokusOn versions are gathered into one request, so a
        // single call sends the whole device state.
        httpUpdateDeviceRequest.setFokusOnVersion(""+setting.getFokusOnVersion());

        httpUpdateDeviceRequest.setUrl(setting.getPortalClientUrl() + "/auth/rs/device/updatedevice2");

        GsonRequest<HttpUpdateDeviceResponse,HttpUpdateDeviceRequest> gsonRequest =
                new GsonRequest<HttpUpdateDeviceResponse,HttpUpdateDeviceRequest>(
                        Request.Method.POST,httpUpdateDeviceRequest, HttpUpdateDeviceResponse.class, listener,errorListener, null, user);


        // A default Gson serialises the model into the JSON body, and the content type is set to
        // match; no extra params are passed.
        Gson gson = new GsonBuilder().create();
        gsonRequest.setBodyContentType("application/json");
        Log.e(TAG, "body: "+ gson.toJson(httpUpdateDeviceRequest));
        gsonRequest.addBody(gson.toJson(httpUpdateDeviceRequest));

        requestQueue.add(gsonRequest);

    }

    //endregion: Service(s)
}
