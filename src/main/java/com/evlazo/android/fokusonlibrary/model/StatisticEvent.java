/*
 * Holds one statistics event as a mutable bean with plain getters and setters and no checks, so
 * values are stored exactly as given.
 */
package com.evlazo.android.fokusonlibrary.model;

/**
 * A recorded statistics event, kept in the statistics table until it is sent.
 */
public class StatisticEvent {

    /**
     * id reads 0 until set, so an event with no assigned id reads 0.
     */
    private long id;
    private String ref;
    private String name;
    private String type;
    private String extra;
    /**
     * time is kept as a string, while duration and updateTimestamp are longs with no unit fixed
     * here.
     */
    private String time;
    /**
     * duration reads 0 until set.
     */
    private long duration;
    private long updateTimestamp;
    /**
     * Defaults to false, so a new event is not allowed for submission until
     * setAllowSubmission(true) is called.
     */
    private boolean allowSubmission;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getUpdateTimestamp() {
        return updateTimestamp;
    }

    public void setUpdateTimestamp(long updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    public boolean isAllowSubmission() {
        return allowSubmission;
    }

    public void setAllowSubmission(boolean allowSubmission) {
        this.allowSubmission = allowSubmission;
    }

}
