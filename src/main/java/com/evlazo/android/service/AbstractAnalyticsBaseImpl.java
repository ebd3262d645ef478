/*
 * Wires activity lifecycle callbacks to Mint session reporting and leaves every playback, player,
 * ad and app callback as an empty hook for subclasses to override. Mint is set up in
 * onActivityCreate from an API_KEY entry in the analytics JSON. After that, each resume starts a
 * session and each stop closes and flushes it. Log output uses the simple name of AnalyticsImpl as
 * its tag.
 */
package com.evlazo.android.service;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.service.FoAnalytics;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayer;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerError;
import com.evlazo.fokuson.widgetportal.model.AdSession;
import com.splunk.mint.Mint;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractAnalyticsBaseImpl implements FoAnalytics {
    private static final String TAG = AnalyticsImpl.class.getSimpleName();

    /**
     * Network monitoring is switched off before any key check, so it happens even when no session
     * is set up. A null analyticsInfo or one without API_KEY skips init entirely; a JSONException
     * while reading the key is logged and init is skipped.
     */
    public void onActivityCreate(Activity activity, JSONObject analyticsInfo) {
        Mint.disableNetworkMonitoring();
        if (analyticsInfo != null && analyticsInfo.has("API_KEY")) {
            try {
                String APIKey = analyticsInfo.getString("API_KEY");
                Mint.initAndStartSession(activity.getApplication(), APIKey);
            } catch (JSONException e) {
                Log.e(TAG, "Could not parse json", e);
            }
        }
    }

    public void onActivityStart(Activity context) {
    }

    public void onActivityResume(Activity context) {
        // Starts a Mint session on every resume, relying on onActivityCreate having already
        // initialized Mint with the key.
        Mint.startSession(context.getApplication());
    }

    public void onActivityRestart(Activity context) {

    }

    public void onActivityPause(Activity context) {

    }

    public void onActivityStop(Activity context) {
        // The session is closed before flush so that data from the session just closed is included
        // when pending data is sent.
        Mint.closeSession(context.getApplication());
        Mint.flush();
    }

    public void onActivityDestroy(Activity context) {
        Log.d(TAG, "onDestroy");
    }

    /**
     * The callbacks from here to the end do nothing here; a subclass overrides the ones it needs.
     */
    public void onPlaybackStart(FoMediaPlayer player, String autoplay, JSONObject aux) {

    }

    public void onDeviceReboot() {

    }

    public void onPlaybackStopped(FoMediaPlayer player) {

    }

    public void onPlaybackStarted(FoMediaPlayer player) {

    }

    public void onPlaybackPaused(FoMediaPlayer player) {
    }

    public void onPlaybackFailed(FoMediaPlayerError error, String message) {

    }

    public void onPlayerSetPosition(long position, FoMediaPlayer player) {

    }

    public void onSendMediaInfo(Context context, String ottApi) {

    }

    public void onSendMediaInfo(Context context, Channel channel) {

    }

    public void onApplicationCreate(Application app, JSONObject analyticsInfo) {

    }

    public void onAppLaunch(boolean fullscreenEnabled, String urlArguments) {

    }

    public void onPlayerCreate(Context context, FoMediaPlayer player) {
    }

    public void onPlayerDestroy() {
    }

    public void onPlayerBuffering(FoMediaPlayer player) {

    }

    public void onPlayerBufferingEnded(FoMediaPlayer player) {

    }

    public void onStreamOpened(FoMediaPlayer player) {

    }

    public void onAdBreakStart(JSONObject ct, FoMediaPlayer player) {
    }

    public void onAdStart(JSONObject ct, FoMediaPlayer player) {

    }

    public void onAdEnd(JSONObject ct, FoMediaPlayer player) {

    }

    public void onAdBreakEnd(JSONObject ct, FoMediaPlayer player) {

    }

    public void onAdSession(AdSession adElement, JSONObject ct, FoMediaPlayer foMediaPlayer) {

    }

    public void onPlaybackStop(FoMediaPlayer player) {

    }

    public void onAdConsent(String status) {

    }

}
