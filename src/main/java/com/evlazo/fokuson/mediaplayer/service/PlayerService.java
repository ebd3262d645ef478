/*
 * Stateless helpers for the player: screen size in pixels, stream type from a URL, a license URL
 * carrying an encoded device id, the token read from player data, detection of behind-live-window
 * errors, and TV detection. The methods share no fields, and each works only from its arguments
 * and the platform calls it makes.
 */
package com.evlazo.fokuson.mediaplayer.service;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.util.Util;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerService {

    private static final String TAG = "PlayerService";

    /**
     * Returns {width, height}, or {0, 0} when activity is null. It starts from the display
     * metrics, then replaces them with the raw size on API 14 to 16 or the real size on API 17 and
     * later. If the reflective call throws, the metrics values stay.
     */
    public int[] getScreenSize(Activity activity) {

        int[] dimentions = {0, 0};

        int screenWidth = 0;
        int screenHeight = 0;

        if (activity != null)
        {
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics ();
            display.getMetrics(outMetrics);

            screenWidth = outMetrics.widthPixels;
            screenHeight = outMetrics.heightPixels;

            // includes window decorations (statusbar bar/menu bar)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
                try {
                    // Looked up by reflection; any exception is swallowed and the earlier metrics
                    // values are kept.
                    screenWidth = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                    screenHeight = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
                } catch (Exception ignored) {
                }

            // includes window decorations (statusbar bar/menu bar)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                try {
                    Point realSize = new Point();
                    Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                    screenWidth = realSize.x;
                    screenHeight = realSize.y;
                } catch (Exception ignored) {
                }
        }

        dimentions[0] = screenWidth;
        dimentions[1] = screenHeight;
        return dimentions;
    }

    public int getStreamType(String streamUrl) {
        int type = Util.inferContentType(Uri.parse(streamUrl), null);

        if (type == C.TYPE_OTHER) {
            if (streamUrl != null && streamUrl.contains(".mpd")) {
                type = C.TYPE_DASH;
            } else if (streamUrl != null && streamUrl.contains(".m3u8")) {
                type = C.TYPE_HLS;
            }
        }

        return type;
    }

    public String generateLicenseUrl(String drmLicenseAcquisitionUrl, String deviceId){
        if (drmLicenseAcquisitionUrl != null && !drmLicenseAcquisitionUrl.equalsIgnoreCase("") && deviceId != null && !deviceId.equalsIgnoreCase("")) {
            String tmpUrl = drmLicenseAcquisitionUrl;
            String specificDeviceId = deviceId;
            try {
                specificDeviceId = Base64.encodeToString(specificDeviceId.getBytes("utf-8"),Base64.NO_WRAP);
                tmpUrl += "/?deviceId=" + specificDeviceId;
                drmLicenseAcquisitionUrl = tmpUrl;
            } catch (UnsupportedEncodingException e1) {
                Log.e(TAG, "Could encode string", e1);
            }
        }
        return drmLicenseAcquisitionUrl;
    }
    /**
     * Returns "" for null data, a missing key, or a JSONException, which is logged.
     */
    public String getDrmToken(JSONObject playerData){
        if(playerData != null && playerData.has("drmToken")){
            try {
                return playerData.getString("drmToken");
            } catch (JSONException e) {
                Log.e(TAG, "Could not obtain the drmToken", e);
            }
        }
        return "";
    }

    /**
     * The type check comes first because getSourceException is only valid for source errors. The
     * loop then walks the cause chain, so a BehindLiveWindowException wrapped at any depth still
     * counts.
     */
    public boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * True only for the television UI mode; every other mode type gives false.
     */
    public boolean isRunningOnTvDevice(Context context){
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            return true;
        }
        else {
            return false;
        }
    }

}
