/*
 * Serializable settings that FoMediaPlayerFragment.newInstance places in the fragment's argument
 * Bundle. The settings cover the DRM CAS url, port and id, the streaming profile, the video and
 * audio decoder choices, a Chromecast application id, version and build strings, and a custom
 * configuration string. Unset fields read as an empty string, port 80, the AUTOMATIC profile or
 * SOFTWARE decoders. Only foPlayerVersion and customConfiguration start as null.
 */
package com.evlazo.fokuson.mediaplayer;

import java.io.Serializable;

public class FoMediaPlayerProperties implements Serializable{

    /**
     * A fixed serial version keeps serialized instances readable across compatible edits to the
     * class. Changing it makes deserialization of data written earlier fail.
     */
    private static final long serialVersionUID = -5495774685226315807L;

    private String drmCasUrl = "";
    private int drmCasPort = 80;
    private String drmCasId = "";
    /**
     * No setter exists, so within this class it only ever holds AUTOMATIC.
     */
    private FoMediaPlayerStreamingProfile foMediaPlayerStreamingProfile = FoMediaPlayerStreamingProfile.AUTOMATIC;
    /**
     * Expected to be a FoMediaPlayerVideoDecoder constant (1 software, 2 hardware, 3 automatic).
     * The setter accepts any int.
     */
    private int foMediaPlayerVideoDecoder = FoMediaPlayerVideoDecoder.SOFTWARE;
    /**
     * Expected to be a FoMediaPlayerAudioDecoder constant, using the same 1 to 3 values as the
     * video decoder. The setter accepts any int.
     */
    private int foMediaPlayerAudioDecoder = FoMediaPlayerAudioDecoder.SOFTWARE;
    private String foPlayerVersion = null;
    private String chromecastApplicationId = "";
    private String buildTime = "";

    // This String adds extra configuration to the FoPlayer
    private String customConfiguration;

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

    public void setDrmCasId(String drmCasId) {
        this.drmCasId = drmCasId;
    }

    public FoMediaPlayerStreamingProfile getFoMediaPlayerStreamingProfile() {
        return foMediaPlayerStreamingProfile;
    }

    public int getFoMediaPlayerVideoDecoder() {
        return foMediaPlayerVideoDecoder;
    }

    public void setFoMediaPlayerVideoDecoder(int foMediaPlayerVideoDecoder) {
        this.foMediaPlayerVideoDecoder = foMediaPlayerVideoDecoder;
    }

    public int getFoMediaPlayerAudioDecoder() {
        return foMediaPlayerAudioDecoder;
    }

    public void setFoMediaPlayerAudioDecoder(int foMediaPlayerAudioDecoder) {
        this.foMediaPlayerAudioDecoder = foMediaPlayerAudioDecoder;
    }

    public String getChromecastApplicationId() {
        return chromecastApplicationId;
    }

    public void setChromecastApplicationId(String chromecastApplicationId) {
        this.chromecastApplicationId = chromecastApplicationId;
    }

    public String getFoPlayerVersion() {
        return foPlayerVersion;
    }

    public void setFoPlayerVersion(String foPlayerVersion) {
        this.foPlayerVersion = foPlayerVersion;
    }

    public String getBuildTime() {
        return buildTime;
    }

    public void setBuildTime(String buildTime) {
        this.buildTime = buildTime;
    }

    public String getCustomConfiguration() {
        return customConfiguration;
    }

    public void setCustomConfiguration(String customConfiguration) {
        this.customConfiguration = customConfiguration;
    }
}
