/*
 * Holds one EPG program as parsed from JSON, with getters only. Program keeps its times as Date
 * and its id as a long, so moving values from here into a Program needs those fields converted.
 */
package com.evlazo.android.fokusonlibrary.access.model;

/**
 * Representation of one program in the JSON response of an EPG station request. The times are the
 * backend's date strings.
 */
@SuppressWarnings("serial")
public class HttpStationResponse extends HttpBaseResponse {

    /**
     * id is a String here but a long in Program, so copying it across needs a numeric parse.
     */
    private String id;
    private String startTime;
    private String endTime;
    private String genre;
    private String title;
    private String shortText;
    private String longText;
    /**
     * hasImage and recordable read false and minimumAge reads 0 when the JSON leaves them out.
     */
    private boolean hasImage;
    private boolean recordable;
    private int minimumAge;

    public String getId() {
        return id;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getGenre() {
        return genre;
    }

    public String getTitle() {
        return title;
    }

    public String getShortText() {
        return shortText;
    }

    public String getLongText() {
        return longText;
    }

    public boolean isHasImage() {
        return hasImage;
    }

    public boolean isRecordable() {
        return recordable;
    }

    public int getMinimumAge() {
        return minimumAge;
    }
}
