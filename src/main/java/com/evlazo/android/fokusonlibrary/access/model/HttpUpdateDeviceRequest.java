/*
 * Carries the device description for an update device request. A caller fills it through setters,
 * and it has no getters, so its fields leave this class only through serialization. The inherited
 * url is transient and stays out of the body, while caPlugins becomes a nested JSON object.
 */
package com.evlazo.android.fokusonlibrary.access.model;

/**
 * Body of an update device request. Every field, the CA plugins included, goes into the JSON.
 */
@SuppressWarnings("serial")
public class HttpUpdateDeviceRequest extends HttpBaseRequest {

    private String bootimage;
    /**
     * Stays null until setCaPlugins is called, so the nested object is absent from the request
     * until then.
     */
    private CaPlugins caPlugins;
    private String deviceType;
    /**
     * ipAddress, mac and serialNo are stored as given; no format check is made here.
     */
    private String ipAddress;
    private String mac;
    private String serialNo;
    private String firmwareVersion;
    private String model;
    private String name;
    /**
     * buildDate is kept as a plain string rather than a Date, so its format is whatever the caller
     * passes in.
     */
    private String buildDate;
    private String buildVersion;
    /**
     * fokusOnVersion is set on its own, apart from firmwareVersion and buildVersion; nothing links
     * the three.
     */
    private String fokusOnVersion;

    public void setBootimage(String bootimage) {
        this.bootimage = bootimage;
    }

    public void setCaPlugins(CaPlugins caPlugins) {
        this.caPlugins = caPlugins;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBuildDate(String buildDate) {
        this.buildDate = buildDate;
    }

    public void setBuildVersion(String buildVersion) {
        this.buildVersion = buildVersion;
    }

    public void setFokusOnVersion(String fokusOnVersion) {
        this.fokusOnVersion = fokusOnVersion;
    }

    /**
     * Inner class, so new instances need an enclosing request, as in request.new CaPlugins().
     */
    public class CaPlugins {
        /**
         * ott is the single field of the plugins object, so the nested JSON holds at most one
         * value.
         */
        private String ott;

        public void setOtt(String ott) {
            this.ott = ott;
        }
    }
}
