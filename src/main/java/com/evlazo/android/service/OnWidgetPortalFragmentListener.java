/*
 * Declares every operation a host must supply to the widget portal fragment. These cover playback
 * control and position queries, key/value storage, video placement and immersive mode, and device
 * identity. They also cover subtitles and audio tracks, casting, scheduled notifications, portal
 * loading and downloads. Only the signatures are given here, so return values and the handling of
 * null or empty input are left to each implementation.
 */
package com.evlazo.android.service;

import android.view.MotionEvent;
import android.view.View;

import com.evlazo.android.fokusonlibrary.model.CastingConnectionState;
import com.evlazo.android.fokusonlibrary.model.CastingDevice;
import com.evlazo.android.fokusonlibrary.model.CastingSession;
import com.evlazo.android.fokusonlibrary.model.ConnectionType;
import com.evlazo.android.fokusonlibrary.model.Download;
import com.evlazo.android.fokusonlibrary.model.Notification;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerAudioTrack;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerSubtitle;

import java.util.List;
import java.util.Map;

public interface OnWidgetPortalFragmentListener {
        void onWidgetPortalFragmentFinishActivity();
        boolean onWidgetPortalFragmentOnTouch(View v, MotionEvent me);
        long onWidgetPortalFragmentGetPosition();
        long onWidgetPortalFragmentGetDuration();
        boolean onWidgetPortalFragmentIsPlaying();
        /**
         * Has an overload further down that takes an extra content string next to the URI.
         */
        void onWidgetPortalFragmentPlay(String uri);
        void onWidgetPortalFragmentPause();
        /**
         * Resume takes an explicit position, so the caller decides where playback picks up rather
         * than the player keeping it.
         */
        void onWidgetPortalFragmentResume(long position);
        void onWidgetPortalFragmentSetPosition(long position);
        void onWidgetPortalFragmentSetValue(String key, String value);
        /**
         * The caller supplies a fallback string along with the key; what is returned when no value
         * is stored depends on the implementation.
         */
        String onWidgetPortalFragmentGetValue(String key, String defaultValue);
        void onWidgetPortalFragmentStop();
        void onWidgetPortalFragmentShowMenu();
        void onWidgetPortalFragmentHideMenu();
        void onWidgetPortalFragmentOnPortalLoaded();
        void onWidgetPortalFragmentError(int errorCode, String failingUrl);
        void onWidgetPortalFragmentShowDebugConsole();
        void onWidgetPortalFragmentOpenDebugSettings();
        /**
         * The five-argument overload below adds an immersiveMode flag to the same rectangle of x,
         * y, width and height.
         */
        void onWidgetPortalFragmentSetVideo(int x, int y, int width, int height);
        void onWidgetPortalFragmentSetVideo(int x, int y, int width, int height, boolean immersiveMode);
        void onWidgetPortalFragmentFullScreen();
        String onWidgetPortalFragmentGetTypeDetail();
        String onWidgetPortalFragmentGetName();
        String onWidgetPortalFragmentGetSerial();
        String onWidgetPortalFragmentGetMacAddress();
        void onWidgetPortalFragmentSetImmersiveMode(boolean immersiveMode);
        boolean onWidgetPortalIsImmersiveMode();
        /**
         * Language and track setters report with a boolean whether the change was applied.
         */
        boolean onWidgetPortalFragmentSetAudioLanguage(String language, String track);
        boolean onWidgetPortalFragmentSetSubtitleLanguage(FoMediaPlayerSubtitle subtitle);
        boolean onWidgetPortalFragmentSubtitlesSupported();
        List<FoMediaPlayerSubtitle> onWidgetPortalFragmentGetSubtitles();
        boolean onWidgetPortalFragmentAudioTracksSupported();
        List<FoMediaPlayerAudioTrack> onWidgetPortalFragmentGetAudioTracks();
        void onWidgetPortalFragmentSubtitleEnable(boolean enable);
        public void onWidgetPortalFragmentHideNavigationMenu();
        public void onWidgetPortalFragmentShowNavigationMenu();
        void onWidgetPortalFragmentSetOrientation(String orientation, boolean fixed);

        public ConnectionType onWidgetPortalGetConnectionType();
        public boolean onWidgetPortalIsOnline();
        public String onWidgetPortalFragmentGetOTTNetworkID();
        /**
         * The defaultDevice flag travels with the device ID so that the host can treat this device
         * as its default.
         */
        void onWidgetPortalFragmentConnectToCastingDevice(String deviceId, boolean defaultDevice);
        public void onWidgetPortalFragmentDisconnectFromCastingDevice();
        public CastingDevice onWidgetPortalFragmentGetCastingDevice();
        public CastingConnectionState onWidgetPortalFragmentGetCastingConnectionState();
        public List<CastingDevice> onWidgetPortalFragmentGetAvailableCastingDevices();
        public CastingSession onWidgetPortalFragmentGetCastingSession();
        public void onWidgetPortalSetDrmInfo(Map<String, String> drmInfo);
        /**
         * Closed captions are chosen by language string alone, while one subtitle overload takes a
         * FoMediaPlayerSubtitle object and the other takes a language plus content.
         */
        public boolean onWidgetPortalFragmentSetClosedCaption(String language);
        public String onWidgetPortalFragmentGetWebloginPassword();
        public boolean onWidgetPortalFragmentSetSubtitleLanguage(String language, String content);
        public boolean onWidgetPortalFragmentSupportsNotifications();
        /**
         * Notifications are scheduled with a full Notification object but cancelled and looked up
         * by a string request code.
         */
        public void onWidgetPortalFragmentScheduleNotification(Notification notification);
        public void onWidgetPortalFragmentCancelNotification(String requestCode);
        public boolean onWidgetPortalFragmentHasNotification(String requestCode);
        public List<Notification> onWidgetPortalFragmentListNotification();
        void onWidgetPortalFragmentPlay(String uri, String content);
        public void onWidgetPortalFragmentSetNativeUILanguage(String language);
        public void onWidgetPortalSetMetadata(String metadata);
        public void onWidgetPortalFragmentSendMediaInfo(String mediaInfo);
        public void onWidgetPortalSetSystemProperties(String systemProperties);
        public void onWidgetPortalFragmentLoadExternalUri(String uri, String forward, String format);
        public void onWidgetPortalFragmentAdConsent(String status);
        public void onWidgetPortalSetSendPlayerToFront();
        public void onWidgetPortalSetSendPlayerToBack();
        public void onWidgetPortalLoadOfflinePortal();
        public void onWidgetPortalLoadOnlinePortal();
        public void onWidgetPortalFragmentSetExternalSubtitlePath(String externalSubtitlePath);

    /**
     * Version numbers for casting and download managers are returned as longs so callers can check
     * which features a host offers.
     */
    long onWidgetPortalGetCastingManagerVersion();

    // Downloads
    long onWidgetPortalGetDownloadManagerVersion();
    List<Download> onWidgetPortalListDownloads();
    /**
     * Returns a Download, which may differ from the one passed in, so callers should use the
     * returned object afterwards.
     */
    Download onWidgetPortalStartDownload(Download download);
    void onWidgetPortalUpdateDownload(Download download);
    void onWidgetPortalDeleteDownload(Download download);
}
