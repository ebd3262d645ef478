/*
 * Declares the callbacks an analytics backend receives from the app: activity and application
 * lifecycle, device reboot and app launch, media player creation and teardown, playback and
 * buffering state, seek position, and ad and ad-break events. Implementations are handed the
 * Android objects, the FoMediaPlayer involved and, for several events, a JSONObject of metadata,
 * and report them to whatever provider they wrap.
 */
package com.evlazo.android.fokusonlibrary.service;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayer;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerError;
import com.evlazo.fokuson.widgetportal.model.AdSession;

import org.json.JSONObject;

/**
 * Interface specified events related to Analytics.
 * The implementation of this interface will vary according to
 * the choice of analytics provider.
 */
public interface FoAnalytics {

    /**
     * String constants an implementation can use as keys; the interface itself declares no method
     * that takes or reads them.
     */
    String HOST_URL = "HOST_URL";
    String API_KEY = "API_KEY";

    void onActivityRestart (Activity activity);
    void onActivityStart   (Activity activity);
    void onActivityResume  (Activity activity);
    void onActivityPause   (Activity activity);
    void onActivityStop    (Activity activity);
    void onActivityDestroy (Activity activity);

    /**
     * Both create callbacks carry a JSONObject metadata map alongside the Android object.
     */
    void onApplicationCreate (Application app, JSONObject metadataMap);
    void onActivityCreate   (Activity activity, JSONObject metadataMap);

    void onDeviceReboot   ();
    void onAppLaunch      (boolean isFirstLaunch, String referrer);


    void onPlayerCreate   (Context context, FoMediaPlayer mediaPlayer);
    void onPlayerDestroy  ();

    /**
     * Two overloads let media info be reported either from a plain URI string or from a Channel
     * model.
     */
    void onSendMediaInfo  (Context context, String URI);
    void onSendMediaInfo  (Context context, Channel channel);

    /**
     * Unlike onPlaybackStarted, this variant also receives the stream URL and a metadata map.
     */
    void onPlaybackStart (FoMediaPlayer mediaPlayer, String streamUrl, JSONObject metaDataMap);
    void onPlaybackStop (FoMediaPlayer mediaPlayer);

    void onPlaybackStarted (FoMediaPlayer mediaPlayer);
    void onPlaybackStopped (FoMediaPlayer mediaPlayer);
    void onPlaybackPaused (FoMediaPlayer mediaPlayer);

    /**
     * The only playback callback that takes no player, just the error and a description.
     */
    void onPlaybackFailed (FoMediaPlayerError error, String description);

    void onPlayerBuffering (FoMediaPlayer mediaPlayer);
    void onPlayerBufferingEnded (FoMediaPlayer mediaPlayer);
    void onStreamOpened (FoMediaPlayer mediaPlayer);
    void onPlayerSetPosition (long position, FoMediaPlayer mediaPlayer);

    void onAdStart(JSONObject adMetadataMap, FoMediaPlayer mediaPlayer);
    void onAdEnd(JSONObject adMetadataMap, FoMediaPlayer mediaPlayer);

    void onAdBreakStart(JSONObject breakMetadataMap, FoMediaPlayer mediaPlayer);
    void onAdBreakEnd(JSONObject breakMetadataMap, FoMediaPlayer mediaPlayer);

    /**
     * Reports a whole AdSession together with its metadata and player.
     */
    void onAdSession(AdSession session, JSONObject metadataMap, FoMediaPlayer mediaPlayer);

    void onAdConsent(String keyValue);
}
