/*
 * Holds one EPG entry as a mutable bean with getters and setters. It is Serializable with a fixed
 * version id and Cloneable through Object.clone. clone makes a shallow copy, so a copy shares
 * mutable objects such as its Dates with the original. The class comment lists the itemType
 * values.
 */
package com.evlazo.android.fokusonlibrary.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One EPG entry of a channel; itemType 1 is a program, 2 a pagination item, 3 a busy item and 4 a day
 * divider.
 */
public class Program implements Serializable, Cloneable {

    /**
     * The fixed version id keeps stored forms readable while the fields stay compatible. An
     * incompatible change to the fields calls for a new value.
     */
    private static final long serialVersionUID = 1L;

    /**
     * id is a long here, while a station response carries the id as a String, so filling it needs
     * a parse.
     */
    private long id;
    /**
     * stationId is a String and epgStationId a long; both are kept, and nothing here converts one
     * into the other.
     */
    private String stationId;
    private long channelId;
    private long epgStationId;
    /**
     * Date is mutable and the getters hand out the stored object, so changing a returned Date
     * changes this Program too.
     */
    private Date startTime;
    private Date endTime;
    private String title;
    private String genre;
    private String shortText;
    private String longText;
    private boolean hasImage;
    /**
     * recording and recordable are independent flags; setting one leaves the other as it was.
     */
    private boolean recording;
    private boolean recordable;
    /**
     * uiParentalLocked is set on its own; it is not derived from minimumAge here.
     */
    private boolean uiParentalLocked;
    /**
     * Starts at 0, which is none of the four documented item types, so it reads as unknown until
     * set.
     */
    private int itemType;
    private int minimumAge;
    /**
     * Reads 0 until set.
     */
    private long updateTimestamp;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public long getEpgStationId() {
        return epgStationId;
    }

    public void setEpgStationId(long epgStationId) {
        this.epgStationId = epgStationId;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getShortText() {
        return shortText;
    }

    public void setShortText(String shortText) {
        this.shortText = shortText;
    }

    public String getLongText() {
        return longText;
    }

    public void setLongText(String longText) {
        this.longText = longText;
    }

    public boolean isHasImage() {
        return hasImage;
    }

    public void setHasImage(boolean hasImage) {
        this.hasImage = hasImage;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public boolean isRecordable() {
        return recordable;
    }

    public void setRecordable(boolean recordable) {
        this.recordable = recordable;
    }

    public boolean isUiParentalLocked() {
        return uiParentalLocked;
    }

    public void setUiParentalLocked(boolean uiParentalLocked) {
        this.uiParentalLocked = uiParentalLocked;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getMinimumAge() {
        return minimumAge;
    }

    public void setMinimumAge(int minimumAge) {
        this.minimumAge = minimumAge;
    }

    public long getUpdateTimestamp() {
        return updateTimestamp;
    }

    public void setUpdateTimestamp(long updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies each field as it is. If the clone calls setStartTime, the original
        // keeps its time, but clone.getStartTime().setTime(x) changes both, because they share the
        // Date.
        return super.clone();
    }

}
