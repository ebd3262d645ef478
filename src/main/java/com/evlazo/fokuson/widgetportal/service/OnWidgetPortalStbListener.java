/*
 * Contract that a host implements so a widget portal can query and drive it. It covers device
 * identity strings, installed apps, stored string settings, system notifications, portal loading
 * events, media playback and tracks, teletext, DRM maps and video placement. Most methods return
 * their answer directly. The app list, notification list and notification count are delivered
 * through callback objects from the library controllers instead of a return value. Nothing here
 * fixes a call order; any sequencing is left to the implementing class.
 */
package com.evlazo.fokuson.widgetportal.service;

import com.evlazo.android.fokusonlibrary.api.AppsController;
import com.evlazo.android.fokusonlibrary.api.SystemNotificationController;
import com.evlazo.android.fokusonlibrary.model.SystemNotification;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerAudioTrack;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerSubtitle;
import com.evlazo.fokuson.widgetportal.model.AppLifecycle;

import java.util.List;
import java.util.Map;

public interface OnWidgetPortalStbListener {
    /**
     * These two list queries take a library callback and return void, so the result arrives
     * through that callback rather than from the call itself.
     */
    void onWpGetSystemNotificationList(SystemNotificationController.OnSystemNotificationListCallback callback);
    void onWpGetAppList(AppsController.OnAppControllerAppListCallback callback);
    long onWpGetDuration();
    void getWpOfflinePortal(String path);
    void getWpOnlinePortal();
    String onWpGetMacAddress();
    String onWpGetSerial();
    String onWpGetModel();
    String onWpGetBuildTime();
    String onWpGetName();
    String onWpGetTypeDetail();
    String getWpIPTVNetworkID();
    String onWpGetOTTNetworkID();
    long onWpGetPosition();
    float getWpFramerate();
    /**
     * Getter and setter form a string key-value pair; the getter also takes a default value to go
     * with the key.
     */
    String onWpGetValue(String key, String defaultValue);
    void onWpSetValue(String key, String value);
    boolean onWpLaunchApp(String appIdentifier);
    boolean onWpDeleteApp(String appIdentifier);
    AppLifecycle onWpGetAppLifecycle();
    void onWpOnExitApp();
    void onWpOnPortalLoading();
    void onWpOnPortalLoaded();
    void onWpReloadPortal();
    void onWpWidgetPageFinishedLoaded();
    boolean onWpIsUiVisible();
    boolean onWpIsDebug();
    void onWpShowDebugConsole();
    void onWpHideDebugConsole();

    /**
     * The count comes back through a callback, like the list above; the version number is returned
     * directly as an int.
     */
    void onWpGetSystemNotificationCount(SystemNotificationController.OnSystemNotificationCountCallback callback);
    int onWpSystemNotificationVersion();
    void onWpOpenSystemNotification(SystemNotification notification);
    void onWpDismissSystemNotification(SystemNotification notification);

    boolean onWpIsTimeshiftSupported();
    boolean onWpIsSubtitlesSupported();
    boolean onWpIsCloseCaptionSupported();
    void onWpPlay(String url);
    /**
     * Second play overload also carries a decryption object as a string next to the URL.
     */
    void onWpPlay(String url, String decryptionObject);
    void onWpPause();
    void onWpStop();
    void onWpMute();
    void onWpUnMute();
    boolean onWpIsMuted();
    int onWpGetAudioVolume();
    void onWpSetAudioVolume(int value);
    boolean onWpIsPlaying();
    /**
     * Both seek methods take a step in seconds and report the outcome as a boolean.
     */
    boolean onWpRewind(int seconds);
    boolean onWpFastForward(int seconds);
    void onWpResume(long currentPosition);
    boolean onWpSetSubtitleLanguage(String genericTrackId, String text);
    boolean onWpSetAudioLanguage(String genericTrackId, String text);
    boolean onWpSetClosedCaption(String id);
    void onWpSubtitleEnabled(boolean enabled);
    void onWpSendMediaInfo(String mediaInfo);
    String onWpGetVersionName();
    void onWpError(int errorCode);

    int onWpAppSupportVersion();

    /**
     * DRM data goes in as a string-to-string map here and is read back through getDrmInfo below.
     */
    void onWidgetPortalSetDrmInfo(Map<String, String> drmInfo);

    boolean isTeletextInStream();
    boolean onWpEnableTeletext();
    boolean onWpDisableTeletext();

    void onWpLoadExternalUri(String uri, String refferUrl, String title);

    boolean isWpFallbackPortalEmbedded();

    boolean getWpIsOverwriteModelSubType();

    String getWpModelSubType();

    Map<String, String> getDrmInfo();

    void onWpOpenDebugSettings();

    /**
     * Video placement is a rectangle given as integer x, y, width and height.
     */
    void onWpSetVideo(int x, int y, int width, int height);

    void onWpSetTvFormat(int format);

    void onWpVideoFullScreen();

    void onWpReboot();

    /**
     * Track lists use the media player's own audio and subtitle types.
     */
    List<FoMediaPlayerAudioTrack> onWpGetAudioTracks();

    List<FoMediaPlayerSubtitle> onWpGetSubtitles();
}
