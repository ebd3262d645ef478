/*
 * Holds an app id, a last-opened value and an open count in plain fields. It does not override
 * equals, so two instances are equal only if they are the same object.
 */
package com.evlazo.android.fokusonlibrary.model;

public class AppEntity {
    private String mAppId = null;

    private long mLastOpened;
    private long mNoOfTimesOpened;

    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String appId) {
        this.mAppId = appId;
    }

    public long getLastOpened() {
        return mLastOpened;
    }

    public void setLastOpened(long lastOpened) {
        this.mLastOpened = lastOpened;
    }

    public long getNoOfTimesOpened() {
        return mNoOfTimesOpened;
    }

    public void setNoOfTimesOpened(long noOfTimesOpened) {
        this.mNoOfTimesOpened = noOfTimesOpened;
    }
}
