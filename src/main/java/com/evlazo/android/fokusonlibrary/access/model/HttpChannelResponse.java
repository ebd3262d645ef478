/*
 * Holds one channel entry as parsed from the JSON channel list. It has getters and no setters, so
 * its values can only come from the parsed JSON. The logo arrives as a nested IconImage object.
 */
package com.evlazo.android.fokusonlibrary.access.model;

/**
 * Representation of one channel in the JSON channel list response
 */
@SuppressWarnings("serial")
public class HttpChannelResponse extends HttpBaseResponse {

    /**
     * id and epgStationId are primitive longs, so a value the JSON leaves out reads 0, not null.
     * The same goes for timeshiftable and parentalLock, which read false when absent.
     */
    private long id;
    private String channelType;
    private String description;
    private String name;
    private String operatorRef;
    /**
     * epgStationId is a separate number from id, so a channel's own id cannot be used where its
     * EPG station id is expected.
     */
    private long epgStationId;
    private boolean timeshiftable;
    private boolean parentalLock;
    /**
     * Null when the channel has no logo.
     */
    private IconImage iconImage;

    public long getId() {
        return id;
    }

    public String getChannelType() {
        return channelType;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public String getOperatorRef() {
        return operatorRef;
    }

    public long getEpgStationId() {
        return epgStationId;
    }

    public boolean isTimeshiftable() {
        return timeshiftable;
    }

    public boolean isParentalLock() {
        return parentalLock;
    }

    public IconImage getIconImage() {
        return iconImage;
    }

    /**
     * The channel logo; ref names the image on the portal.
     */
    public class IconImage {
        /**
         * The three logo fields are strings and stay null when the JSON omits them.
         */
        private String id;
        private String ref;
        private String ext;

        public String getId() {
            return id;
        }

        public String getRef() {
            return ref;
        }

        public String getExt() {
            return ext;
        }
    }
}
