/*
 * Plays the part of an STB app around WidgetPortalStbFragment. onCreate builds the library
 * controllers, adds the portal and forwards app-list and notification-count changes into it, and
 * onPostCreate loads the portal URL. Each bridge method of OnWidgetPortalStbListener answers in
 * one of three ways: from those controllers, from a fixed value, or, for player commands, by
 * appending a line to playerCalls for tests to read. App deletion runs as an activity for result
 * under REQUEST_DELETE_APP, and that result is handed back to the portal.
 */
package com.evlazo.fokuson.widgetportal.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.evlazo.android.fokusonlibrary.api.AppsController;
import com.evlazo.android.fokusonlibrary.api.SystemNotificationController;
import com.evlazo.android.fokusonlibrary.api.WidgetPortalController;
import com.evlazo.android.fokusonlibrary.model.SystemNotification;
import com.evlazo.android.fokusonlibrary.util.Util;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerAudioTrack;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerSubtitle;
import com.evlazo.fokuson.widgetportal.model.AppLifecycle;
import com.evlazo.fokuson.widgetportal.service.OnWidgetPortalStbListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An STB app's activity, as the library's caller: it hosts the portal fragment, answers its bridge
 * through the library's controllers and keeps the player's part as a log of calls.
 */
public class StbHostActivity extends Activity implements OnWidgetPortalStbListener {
    /**
     * The same code is passed to deleteApp and checked in onActivityResult, so only deletion
     * results reach the portal.
     */
    static final int REQUEST_DELETE_APP = 7;

    /**
     * Set in onCreate, and used by the listeners and every loadPortal call, so none of them may
     * run earlier.
     */
    WidgetPortalStbFragment portal;
    /**
     * Player commands are kept as text, e.g. "video 10,0,640,360". onWpIsPlaying also reads this
     * list.
     */
    final List<String> playerCalls = new ArrayList<>();
    private AppsController mApps;
    private SystemNotificationController mNotifications;
    private WidgetPortalController mWidgetPortal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApps = AppsController.getInstance(this);
        mNotifications = new SystemNotificationController(this);
        // The portal controller has to exist before newInstance, which takes its portal URL.
        mWidgetPortal = WidgetPortalController.getInstance(this);
        portal = WidgetPortalStbFragment.newInstance(mWidgetPortal.getPortalWidgetUrl(), true, true);
        // commitNow attaches the fragment before the listeners below can forward events into it
        // and before onPostCreate loads it.
        getFragmentManager().beginTransaction().add(android.R.id.content, portal).commitNow();
        mApps.registerAppsListener(apps -> portal.onAppListChanged(apps));
        mNotifications.registerNotificationCountListener(this, count -> portal.fireSystemNotificationCountUpdatedEvent(count));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The portal is loaded once onCreate has completed, with the URL it was created with.
        portal.loadPortal(portal.getUrl());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for any other request code are ignored.
        if (requestCode == REQUEST_DELETE_APP) {
            portal.deleteAppOnActivityResult(resultCode);
        }
    }

    @Override public void onWpGetAppList(AppsController.OnAppControllerAppListCallback callback) { mApps.getApps(callback); }
    @Override public boolean onWpLaunchApp(String appId) { return mApps.launchApp(appId); }
    /**
     * The activity and request code are passed along so the deletion result returns through
     * onActivityResult.
     */
    @Override public boolean onWpDeleteApp(String appId) { return mApps.deleteApp(this, REQUEST_DELETE_APP, appId); }

    /**
     * Notification list, count, open and dismiss go straight to the notification controller, and
     * the callbacks are passed through unchanged.
     */
    @Override public void onWpGetSystemNotificationList(SystemNotificationController.OnSystemNotificationListCallback callback) { mNotifications.getSystemNotificationList(callback); }
    @Override public void onWpGetSystemNotificationCount(SystemNotificationController.OnSystemNotificationCountCallback callback) { mNotifications.getNotificationCount(callback); }
    @Override public void onWpOpenSystemNotification(SystemNotification notification) { mNotifications.openSystemNotification(notification); }
    @Override public void onWpDismissSystemNotification(SystemNotification notification) { mNotifications.dismissSystemNotification(notification); }
    @Override public int onWpSystemNotificationVersion() { return 1; }

    /**
     * Stored values are read and written through the portal controller's key-value store, with the
     * default returned by it.
     */
    @Override public String onWpGetValue(String key, String defaultValue) { return mWidgetPortal.getKeyValue(key, defaultValue); }
    @Override public void onWpSetValue(String key, String value) { mWidgetPortal.setKeyValue(key, value); }
    @Override public String onWpGetMacAddress() { return mWidgetPortal.getMac(); }
    @Override public String onWpGetName() { return mWidgetPortal.getDeviceName(); }
    /**
     * Serial comes from the library utility, and the model from the platform's Build.MODEL.
     */
    @Override public String onWpGetSerial() { return Util.getSerial(this); }
    @Override public String onWpGetModel() { return Build.MODEL; }
    @Override public String onWpGetBuildTime() { return "2021-02-16T14:53Z"; }
    @Override public String onWpGetTypeDetail() { return "STB"; }
    /**
     * The IPTV and OTT network ids are reported empty, and the model subtype is neither overridden
     * nor set.
     */
    @Override public String getWpIPTVNetworkID() { return ""; }
    @Override public String onWpGetOTTNetworkID() { return ""; }
    @Override public String onWpGetVersionName() { return "1.0.0"; }
    @Override public boolean getWpIsOverwriteModelSubType() { return false; }
    @Override public String getWpModelSubType() { return ""; }

    /**
     * The two play overloads differ only by the decryption object appended after a space.
     */
    @Override public void onWpPlay(String url) { playerCalls.add("play " + url); }
    @Override public void onWpPlay(String url, String decryptionObject) { playerCalls.add("play " + url + " " + decryptionObject); }
    @Override public void onWpPause() { playerCalls.add("pause"); }
    @Override public void onWpStop() { playerCalls.add("stop"); }
    /**
     * The resume position is recorded as given.
     */
    @Override public void onWpResume(long position) { playerCalls.add("resume " + position); }
    /**
     * Rewind and fast-forward record their seconds and always report success.
     */
    @Override public boolean onWpRewind(int seconds) { playerCalls.add("rewind " + seconds); return true; }
    @Override public boolean onWpFastForward(int seconds) { playerCalls.add("fastForward " + seconds); return true; }
    @Override public void onWpSetVideo(int x, int y, int width, int height) { playerCalls.add("video " + x + "," + y + "," + width + "," + height); }
    @Override public void onWpVideoFullScreen() { playerCalls.add("fullscreen"); }
    /**
     * The TV format is recorded as its raw int.
     */
    @Override public void onWpSetTvFormat(int format) { playerCalls.add("format " + format); }
    /**
     * Subtitle, audio and caption selection record only the id, drop the text and always report
     * success.
     */
    @Override public boolean onWpSetSubtitleLanguage(String trackId, String text) { playerCalls.add("subtitle " + trackId); return true; }
    @Override public boolean onWpSetAudioLanguage(String trackId, String text) { playerCalls.add("audio " + trackId); return true; }
    @Override public boolean onWpSetClosedCaption(String id) { playerCalls.add("caption " + id); return true; }
    @Override public void onWpSubtitleEnabled(boolean enabled) { playerCalls.add("subtitles " + enabled); }
    /**
     * No tracks, zero duration and position, and a fixed 25 fps are reported.
     */
    @Override public List<FoMediaPlayerAudioTrack> onWpGetAudioTracks() { return new ArrayList<>(); }
    @Override public List<FoMediaPlayerSubtitle> onWpGetSubtitles() { return new ArrayList<>(); }
    @Override public long onWpGetDuration() { return 0; }
    @Override public long onWpGetPosition() { return 0; }
    @Override public float getWpFramerate() { return 25; }
    /**
     * Reports playing as soon as any line is recorded, including drm or error lines.
     */
    @Override public boolean onWpIsPlaying() { return !playerCalls.isEmpty(); }
    @Override public boolean onWpIsTimeshiftSupported() { return true; }
    @Override public boolean onWpIsSubtitlesSupported() { return true; }
    @Override public boolean onWpIsCloseCaptionSupported() { return false; }
    @Override public boolean isTeletextInStream() { return false; }
    @Override public boolean onWpEnableTeletext() { return false; }
    @Override public boolean onWpDisableTeletext() { return false; }
    /**
     * The map is recorded through its string form.
     */
    @Override public void onWidgetPortalSetDrmInfo(Map<String, String> drmInfo) { playerCalls.add("drm " + drmInfo); }
    @Override public Map<String, String> getDrmInfo() { return null; }
    @Override public void onWpSendMediaInfo(String mediaInfo) { }

    @Override public void onWpMute() { }
    @Override public void onWpUnMute() { }
    @Override public boolean onWpIsMuted() { return false; }
    @Override public int onWpGetAudioVolume() { return 0; }
    @Override public void onWpSetAudioVolume(int value) { }

    /**
     * The lifecycle is always reported as resumed.
     */
    @Override public AppLifecycle onWpGetAppLifecycle() { return AppLifecycle.ON_APP_RESUME; }
    /**
     * Loads the offline portal URL the controller reports.
     */
    @Override public void getWpOfflinePortal(String path) { portal.loadPortal(mWidgetPortal.getOfflinePortalWidgetUrl()); }
    @Override public void getWpOnlinePortal() { portal.loadPortal(mWidgetPortal.getPortalWidgetUrl()); }
    /**
     * Reload uses the fragment's current URL.
     */
    @Override public void onWpReloadPortal() { portal.loadPortal(portal.getUrl()); }
    /**
     * Exiting the portal closes this activity.
     */
    @Override public void onWpOnExitApp() { finish(); }
    @Override public void onWpOnPortalLoading() { }
    @Override public void onWpOnPortalLoaded() { }
    @Override public void onWpWidgetPageFinishedLoaded() { }
    /**
     * The UI is always reported visible and debug is off, so the debug-console requests do nothing
     * here.
     */
    @Override public boolean onWpIsUiVisible() { return true; }
    @Override public boolean onWpIsDebug() { return false; }
    @Override public void onWpShowDebugConsole() { }
    @Override public void onWpHideDebugConsole() { }
    @Override public void onWpOpenDebugSettings() { }
    @Override public void onWpLoadExternalUri(String uri, String referrerUrl, String title) { }
    /**
     * The fallback portal is reported as embedded.
     */
    @Override public boolean isWpFallbackPortalEmbedded() { return true; }
    /**
     * Portal errors go into playerCalls as "error N", which also makes onWpIsPlaying true.
     */
    @Override public void onWpError(int errorCode) { playerCalls.add("error " + errorCode); }
    @Override public int onWpAppSupportVersion() { return 1; }
    @Override public void onWpReboot() { }
}
