/*
 * Serializable data holder for one recording: identifiers, channel and program ids, schedule
 * times, padding seconds, status text and parental-lock data, each exposed through a plain getter
 * and setter pair. No setter checks or computes anything, so fields such as durationSeconds and
 * the start and end dates stay independent, and callers must keep them consistent. toString builds
 * a one-line summary for logging.
 */
package com.evlazo.android.fokusonlibrary.model;

import java.io.Serializable;
import java.util.Date;

public class Recording implements Serializable {

    /**
     * Fixed stream id: while it stays the same, Java serialization can read older streams of this
     * class after compatible field changes; changing it makes reading them fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 5835570714368957417L;

    /**
     * Numeric key, separate from the string recordingId and the numeric customerRecordingId;
     * nothing in this class links the three.
     */
    private long id;
    private String recordingId;
    private long customerRecordingId;

    private long channelId;

    private long programId;
    /**
     * Has no initializer, so it stays null until setRecordingType is called, and toString then
     * prints null.
     */
    private RecordingType recordingType;
  
    /**
     * The setters store Date references and the getters return them as they are, so changing a
     * Date object after passing it in also changes this recording.
     */
    private Date startTime;
    private Date endTime;
    private String title;

    private Date playableFrom;
    
    /**
     * A stored value only: it is not computed from startTime and endTime, and setting either date
     * leaves it unchanged.
     */
    private long durationSeconds;
    /**
     * Plain second counts with no sign check; nothing in this class adds them to the start or end
     * time.
     */
    private long startEarlySeconds;
    private long finishLateSeconds;

    private long updateTimestamp;

    private String status;

    /**
     * Defaults are minimumAge 0, uiParentalLocked false and recordingParentalLock UNLOCKED, so a
     * recording built without these setters reports no lock through either flag.
     */
    private int minimumAge = 0;
    private boolean uiParentalLocked = false;
    private String longText;

    private RecordingParentalLock recordingParentalLock = RecordingParentalLock.UNLOCKED;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getRecordingId() {
        return recordingId;
    }

    public void setRecordingId(String recordingId) {
        this.recordingId = recordingId;
    }

    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public long getProgramId() {
        return programId;
    }

    public void setProgramId(long programId) {
        this.programId = programId;
    }

    public RecordingType getRecordingType() {
        return recordingType;
    }

    public void setRecordingType(RecordingType recordingType) {
        this.recordingType = recordingType;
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

    public Date getPlayableFrom() {
        return playableFrom;
    }

    public void setPlayableFrom(Date playableFrom) {
        this.playableFrom = playableFrom;
    }

    public long getDurationSeconds() {
        return durationSeconds;
    }

    public void setDurationSeconds(long durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    public long getStartEarlySeconds() {
        return startEarlySeconds;
    }

    public void setStartEarlySeconds(long startEarlySeconds) {
        this.startEarlySeconds = startEarlySeconds;
    }

    public long getFinishLateSeconds() {
        return finishLateSeconds;
    }

    public void setFinishLateSeconds(long finishLateSeconds) {
        this.finishLateSeconds = finishLateSeconds;
    }

    public long getUpdateTimestamp() {
        return updateTimestamp;
    }

    public void setUpdateTimestamp(long updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    public long getCustomerRecordingId() {
        return customerRecordingId;
    }

    public void setCustomerRecordingId(long customerRecordingId) {
        this.customerRecordingId = customerRecordingId;
    }

    public int getMinimumAge() {
        return minimumAge;
    }

    public void setMinimumAge(int minimumAge) {
        this.minimumAge = minimumAge;
    }

    public boolean isUiParentalLocked() {
        return uiParentalLocked;
    }

    public void setUiParentalLocked(boolean uiParentalLocked) {
        this.uiParentalLocked = uiParentalLocked;
    }

    public String getLongText() {
        return longText;
    }

    public void setLongText(String longText) {
        this.longText = longText;
    }

    public RecordingParentalLock getRecordingParentalLock() {
        return recordingParentalLock;
    }

    public void setRecordingParentalLock(RecordingParentalLock recordingParentalLock) {
        this.recordingParentalLock = recordingParentalLock;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Concatenates the field values and wraps strings in single quotes, so a null title prints as
     * 'null'; Dates print through Date.toString, in the JVM's default time zone.
     */
    @Override
    public String toString() {
        return "Recording{" +
                "id=" + id +
                ", recordingId='" + recordingId + '\'' +
                ", customerRecordingId=" + customerRecordingId +
                ", channelId=" + channelId +
                ", programId=" + programId +
                ", recordingType=" + recordingType +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", title='" + title + '\'' +
                ", playableFrom=" + playableFrom +
                ", durationSeconds=" + durationSeconds +
                ", startEarlySeconds=" + startEarlySeconds +
                ", finishLateSeconds=" + finishLateSeconds +
                ", updateTimestamp=" + updateTimestamp +
                ", minimumAge=" + minimumAge +
                ", uiParentalLocked=" + uiParentalLocked +
                ", recordingParentalLock=" + recordingParentalLock +
                '}';
    }
}
