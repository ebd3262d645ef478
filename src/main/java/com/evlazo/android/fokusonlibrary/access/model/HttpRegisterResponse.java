/*
 * Holds a registered device as the backend answers it: id, address fields, access key, last-seen
 * text, operator reference, a PVR flag and a nested Model describing the device model. Every value
 * sits in a field with a getter and setter. Both classes offer a no-argument constructor that
 * leaves each field at its Java default until it is filled.
 */
package com.evlazo.android.fokusonlibrary.access.model;

/**
 * Representation of the JSON of a device, as the device registration answers it
 */
@SuppressWarnings("serial")

public class HttpRegisterResponse extends HttpBaseResponse {

    /**
     * id reads 0 until set, while ip, mac, accessKey, lastSeen and operatorRef are strings that
     * stay null when absent.
     */
    private long id;
    private String ip;
    private String mac;
    private String accessKey;
    /**
     * Kept as the raw string received; nothing here parses it into a time.
     */
    private String lastSeen;
    private String operatorRef;
    /**
     * Typed with the private inner Model class, and null when the response carries no model.
     */
    private Model model;
    private boolean usingPvr;

    /**
     * Empty constructor, so an instance can be made first and then filled through the setters or
     * by a JSON mapper.
     */
    public HttpRegisterResponse() {

    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(String lastSeen) {
        this.lastSeen = lastSeen;
    }

    public String getOperatorRef() {
        return operatorRef;
    }

    public void setOperatorRef(String operatorRef) {
        this.operatorRef = operatorRef;
    }

    public Model getModel() {
        return model;
    }

    public void setModel(Model model) {
        this.model = model;
    }

    public boolean isUsingPvr() {
        return usingPvr;
    }

    public void setUsingPvr(boolean usingPvr) {
        this.usingPvr = usingPvr;
    }


    /**
     * Description of the device model contained in the response
     */
    private class Model {
        /**
         * Model is non-static, so each instance is tied to an enclosing HttpRegisterResponse. Its
         * booleans start false, its numbers 0 and its strings null.
         */
        private String name;
        private String deviceType;
        private int recordingChannels;
        private String recordingConflictMode;
        /**
         * whpvrEnabled, autoTimeshiftEnabled, channelZapMute and channelZapBlank all start false,
         * so a flag that is never set reads as disabled.
         */
        private boolean whpvrEnabled;
        private boolean autoTimeshiftEnabled;
        private boolean channelZapMute;
        private boolean channelZapBlank;
        private long timeshiftDuration;
        /**
         * The model's own id, separate from the device id in the outer response.
         */
        private long id;

        /**
         * No-argument constructor that leaves every field at its default.
         */
        public Model() {
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public int getRecordingChannels() {
            return recordingChannels;
        }

        public void setRecordingChannels(int recordingChannels) {
            this.recordingChannels = recordingChannels;
        }

        public String getRecordingConflictMode() {
            return recordingConflictMode;
        }

        public void setRecordingConflictMode(String recordingConflictMode) {
            this.recordingConflictMode = recordingConflictMode;
        }

        public boolean isWhpvrEnabled() {
            return whpvrEnabled;
        }

        public void setWhpvrEnabled(boolean whpvrEnabled) {
            this.whpvrEnabled = whpvrEnabled;
        }

        public boolean isAutoTimeshiftEnabled() {
            return autoTimeshiftEnabled;
        }

        public void setAutoTimeshiftEnabled(boolean autoTimeshiftEnabled) {
            this.autoTimeshiftEnabled = autoTimeshiftEnabled;
        }

        public boolean isChannelZapMute() {
            return channelZapMute;
        }

        public void setChannelZapMute(boolean channelZapMute) {
            this.channelZapMute = channelZapMute;
        }

        public boolean isChannelZapBlank() {
            return channelZapBlank;
        }

        public void setChannelZapBlank(boolean channelZapBlank) {
            this.channelZapBlank = channelZapBlank;
        }

        public long getTimeshiftDuration() {
            return timeshiftDuration;
        }

        public void setTimeshiftDuration(long timeshiftDuration) {
            this.timeshiftDuration = timeshiftDuration;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }
    }
}
