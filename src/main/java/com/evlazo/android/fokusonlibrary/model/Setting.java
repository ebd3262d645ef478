/*
 * Serializable container for application settings: user and version identifiers, portal and
 * redirect URLs, DRM CAS connection data, feature toggles, subtitle and media-player options, and
 * device identifiers, each with a getter and setter. Most setters store the argument unchanged.
 * The portal URL, redirect URL and sub-page setters turn null into an empty string, while
 * setMacAddress works the other way and turns an empty string into null. No setter raises the
 * modified flags, so callers must set portalClientUrlModified or settingsModified themselves when
 * they change a value.
 */
package com.evlazo.android.fokusonlibrary.model;

import java.io.Serializable;

public class Setting implements Serializable {

    /**
     * Fixed serialization id; keeping it stable lets Setting objects written earlier be read back,
     * while changing it makes their deserialization throw InvalidClassException.
     */
    private static final long serialVersionUID = -4034442965155538403L;

    private long id;
    private boolean firstRun;
    private String version;
    private long activeUserId;
    /**
     * Starts null and can only become non-null through setPortalClientUrl, which maps null to an
     * empty string. So null here means the setter was never called, and an empty string means it
     * was called with null or with empty text.
     */
    private String portalClientUrl;
    /**
     * A plain flag that setPortalClientUrl does not update; whoever changes the URL decides
     * whether to set it.
     */
    private boolean portalClientUrlModified = false;
    private boolean allowMobileNetworkAccess;

    private boolean npvrEnabledInApp = false;

    /**
     * Defaults to true. Of the other feature toggles, only automatic subtitle selection and the
     * two widget portal callback flags also start true; the rest start false.
     */
    private boolean npvrPlaybackEnabled = true;

    /**
     * drmCasUrl starts null and drmCasPort starts at 0; neither setter checks its value, so a port
     * outside 1 to 65535 is stored as given.
     */
    private String drmCasUrl = null;
    private int drmCasPort;

    private String drmCasId;

    /**
     * Starts null rather than UNDEFINED and stays null until setRenderingMethod is called; the
     * setter also accepts null.
     */
    private RenderingMethod renderingMethod = null;

    private boolean showMediaPlayerStreamingInfo = false;

    private boolean showFairWarningEnabledInApp = false;

    /**
     * A numeric version kept apart from the String version field; it starts at 0 and is never
     * compared or parsed here.
     */
    private long fokusOnVersion = 0;

    private String portalClientSubPage;


    /**
     * Subtitle defaults are automatic selection on and subtitles off; the two flags are stored
     * independently, and neither setter changes the other.
     */
    private boolean isAutomaticSubtitleSelectionEnabled = true;

    private boolean isSubtitlesEnabled = false;

    private boolean parentalLocksEnabled = false;

    private boolean favoritesEnabled = false;


    private boolean widgetPortalCallbackClosedCaptionEnabled = true;

    private boolean widgetPortalCallbackSubtitlesEnabled = true;

    private boolean vodEnabledInApp = false;


    private String macAddress;

    /**
     * Decoder choices are plain ints starting at 0; nothing here maps them to decoders or checks
     * their range.
     */
    private int foMediaPlayerVideoDecoder = 0;
    private int foMediaPlayerAudioDecoder = 0;

    private String foMediaPlayerVersion;

    private boolean automaticLogin;

    /**
     * chromecastId and nativeUIlangauage start as empty strings, but their setters store null as
     * given, so both can become null later.
     */
    private String chromecastId = "";

    private String nativeUIlangauage = "";

    private boolean settingsModified = false;


    private boolean deviceModelSubtypeDetection = false;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isFirstRun() {
        return firstRun;
    }

    public void setFirstRun(boolean firstRun) {
        this.firstRun = firstRun;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public long getActiveUserId() {
        return activeUserId;
    }

    public void setActiveUserId(long activeUserId) {
        this.activeUserId = activeUserId;
    }

    public String getPortalClientUrl() {
        return portalClientUrl;
    }

    public void setPortalClientUrl(String url) {

        // Null becomes an empty string so that, once set, the URL can be used in string operations
        // without a null check.
        if (url == null) {
            this.portalClientUrl = "";
        } else {
            this.portalClientUrl = url;
        }
    }

    private String redirectRouterUrl;

    public String getRedirectRouterUrl() {
        return redirectRouterUrl;
    }

    public void setRedirectRouterUrl(String url) {

        // Follows the same null-to-empty rule as setPortalClientUrl; the field declared just above
        // starts null until this setter runs.
        if (url == null) {
            this.redirectRouterUrl = "";
        } else {
            this.redirectRouterUrl = url;
        }
    }

    public boolean isAllowMobileNetworkAccess() {
        return allowMobileNetworkAccess;
    }

    public void setAllowMobileNetworkAccess(boolean allowMobileNetworkAccess) {
        this.allowMobileNetworkAccess = allowMobileNetworkAccess;
    }

    public String getDrmCasUrl() {
        return drmCasUrl;
    }

    public void setDrmCasUrl(String drmCasUrl) {
        this.drmCasUrl = drmCasUrl;
    }

    public int getDrmCasPort() {
        return drmCasPort;
    }

    public void setDrmCasPort(int drmCasPort) {
        this.drmCasPort = drmCasPort;
    }

    public String getDrmCasId() {
        return drmCasId;
    }

    public void setDrmCasId(String drmCas) {
        this.drmCasId = drmCas;
    }

    public boolean isAutomaticLogin() {
        return automaticLogin;
    }

    public void setAutomaticLogin(boolean automaticLogin) {
        this.automaticLogin = automaticLogin;
    }

    public String getFoMediaPlayerVersion() {
        return foMediaPlayerVersion;
    }

    public void setFoMediaPlayerVersion(String app) {
        this.foMediaPlayerVersion = app;
    }

    public String getMacAddress() {
        return macAddress;
    }

    /**
     * Only the exact empty string is replaced: whitespace-only text such as a single space is kept
     * as given, and null passes through unchanged.
     */
    public void setMacAddress(String mac) {

        // an empty address is stored as null
        if (mac != null && mac.equals("")) {
            mac = null;
        }

        this.macAddress = mac;
    }

    public RenderingMethod getRenderingMethod() {
        return renderingMethod;
    }

    public void setRenderingMethod(RenderingMethod method) {
        renderingMethod = method;
    }

    public boolean isNpvrEnabledInApp() {
        return npvrEnabledInApp;
    }

    public void setNpvrEnabledInApp(boolean enabled) {
        npvrEnabledInApp = enabled;
    }

    public boolean isNpvrPlaybackEnabled() {
        return npvrPlaybackEnabled;
    }

    public void setNpvrPlaybackEnabled(boolean enabled) {
        npvrPlaybackEnabled = enabled;
    }

    public boolean isShowMediaPlayerStreamingInfo() {
        return showMediaPlayerStreamingInfo;
    }

    public void setShowMediaPlayerStreamingInfo(boolean showMediaPlayerStreamingInfo) {
        this.showMediaPlayerStreamingInfo = showMediaPlayerStreamingInfo;
    }

    public boolean isShowFairWarningEnabledInApp() {
        return showFairWarningEnabledInApp;
    }

    public void setShowFairWarningEnabledInApp(boolean show) {
        showFairWarningEnabledInApp = show;
    }

    public long getFokusOnVersion() {
        return fokusOnVersion;
    }

    public void setFokusOnVersion(long fokusOnVersion) {
        this.fokusOnVersion = fokusOnVersion;
    }

    public boolean isAutomaticSubtitleSelectionEnabled() {
        return isAutomaticSubtitleSelectionEnabled;
    }

    public void setAutomaticSubtitleSelectionEnabled(boolean enabled) {
        isAutomaticSubtitleSelectionEnabled = enabled;
    }

    public boolean isSubtitlesEnabled() {
        return isSubtitlesEnabled;
    }

    public void setSubtitlesEnabled(boolean enabled) {
        isSubtitlesEnabled = enabled;
    }


    public boolean isParentalLocksEnabled() {
        return parentalLocksEnabled;
    }

    public void setParentalLocksEnabled(boolean enabled) {
        parentalLocksEnabled = enabled;
    }

    public boolean isFavoritesEnabled() {
        return favoritesEnabled;
    }

    public void setFavoritesEnabled(boolean enabled) {
        favoritesEnabled = enabled;
    }

    public boolean isWidgetPortalCallbackClosedCaptionEnabled() {
        return widgetPortalCallbackClosedCaptionEnabled;
    }

    public void setWidgetPortalCallbackClosedCaptionEnabled(boolean enabled) {
        widgetPortalCallbackClosedCaptionEnabled = enabled;
    }

    public boolean isWidgetPortalCallbackSubtitlesEnabled() {
        return widgetPortalCallbackSubtitlesEnabled;
    }

    public void setWidgetPortalCallbackSubtitlesEnabled(boolean enabled) {
        widgetPortalCallbackSubtitlesEnabled = enabled;
    }

    public String getPortalClientSubPage() {
        return portalClientSubPage;
    }

    public void setPortalClientSubPage(String path) {
        // Same null-to-empty mapping as the URL setters, written as a conditional expression; the
        // field starts null until this runs.
        this.portalClientSubPage = path == null ? "" : path;
    }

    public boolean isVodEnabledInApp() {
        return vodEnabledInApp;
    }

    public void setVodEnabledInApp(boolean enabled) {
        vodEnabledInApp = enabled;
    }

    public int getFoMediaPlayerVideoDecoder() {
        return foMediaPlayerVideoDecoder;
    }

    public void setFoMediaPlayerVideoDecoder(int id) {
        this.foMediaPlayerVideoDecoder = id;
    }

    public int getFoMediaPlayerAudioDecoder() {
        return foMediaPlayerAudioDecoder;
    }

    public void setFoMediaPlayerAudioDecoder(int id) {
        this.foMediaPlayerAudioDecoder = id;
    }

    public boolean isPortalClientUrlModified() {
        return portalClientUrlModified;
    }

    public void setPortalClientUrlModified(boolean modified) {
        this.portalClientUrlModified = modified;
    }

    public boolean isSettingsModified() {
        return settingsModified;
    }

    public void setSettingsModified(boolean modified) {
        this.settingsModified = modified;
    }

    public String getChromecastId() {
        return chromecastId;
    }

    public void setChromecastId(String chromecastId) {
        this.chromecastId = chromecastId;
    }

    public String getNativeUIlangauage() {
        return nativeUIlangauage;
    }

    public void setNativeUIlangauage(String nativeUIlangauage) {
        this.nativeUIlangauage = nativeUIlangauage;
    }

    public boolean isDeviceModelSubtypeDetection() {
        return deviceModelSubtypeDetection;
    }

    public void setDeviceModelSubtypeDetection(boolean deviceModelSubtypeDetection) {
        this.deviceModelSubtypeDetection = deviceModelSubtypeDetection;
    }
}
