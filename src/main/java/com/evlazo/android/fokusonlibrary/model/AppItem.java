/*
 * Describes one app entry: id, label, icon and banner URLs, whether it can be launched, a type
 * from the three TYPE_ constants, and usage counters. Fields marked @Expose carry the JSON names
 * given by @SerializedName for Gson. The Intent and ResolveInfo are held in memory beside them.
 * Identity and hashing depend on the app id alone.
 */
package com.evlazo.android.fokusonlibrary.model;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class AppItem {

    private static final String TAG = AppItem.class.getSimpleName();

    @Expose
    @SerializedName("appId")
    private String mAppId = null;

    @Expose
    @SerializedName("appName")
    private String mLabel;

    @Expose
    @SerializedName("iconUrl")
    private String mIconUrl;

    @Expose
    @SerializedName("bannerUrl")
    private String mBannerUrl;

    /**
     * New items default to launchable, type APP and zero counters until a setter or deserialized
     * JSON changes them.
     */
    @Expose
    @SerializedName("launchable")
    private boolean mLaunchable = true;

    @Expose
    @SerializedName("type")
    private String mType = TYPE_APP;

    @Deprecated
    @Expose
    @SerializedName("iconBase64")
    private String mIconBase64 = "data:null";

    @Expose
    @SerializedName("lastOpened")
    private long mLastOpened = 0;

    @Expose
    @SerializedName("noOfTimesOpened")
    private long mNoOfTimesOpened = 0;

    public static final String TYPE_GAME = "GAME";
    public static final String TYPE_APP = "APP";
    public static final String TYPE_SETTINGS = "SETTINGS";

    private Intent mIntent;

    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String appId) {
        this.mAppId = appId;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        this.mLabel = label;
    }

    public String getIconUrl() { return mIconUrl; }

    public void setIconUrl(String icon) { this.mIconUrl = icon; }

    public boolean isLaunchable() {
        return mLaunchable;
    }

    public void setLaunchable(boolean launchable) {
        this.mLaunchable = launchable;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String getBannerUrl() {
        return mBannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.mBannerUrl = bannerUrl;
    }

    private ResolveInfo mInfo;

    public Intent getIntent() {
        return mIntent;
    }

    public void setIntent(Intent intent) {
        this.mIntent = intent;
    }

    public ResolveInfo getInfo() {
        return mInfo;
    }

    public void setInfo(ResolveInfo info) {
        this.mInfo = info;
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

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only the app id decides equality: items that differ in label or counters are equal, and
        // two items with null ids are equal.
        if (o == null || getClass() != o.getClass()) return false;
        AppItem appItem = (AppItem) o;
        return Objects.equals(mAppId, appItem.mAppId);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so equal items hash alike in sets and
        // maps.
        return Objects.hash(mAppId);
    }

    @Override
    public String toString() {
        // Leaves out the base64 icon, the intent and the resolve info.
        return "AppItem{" +
                "mAppId='" + mAppId + '\'' +
                ", mLabel='" + mLabel + '\'' +
                ", mIconUrl='" + mIconUrl + '\'' +
                ", mBannerUrl='" + mBannerUrl + '\'' +
                ", mLaunchable=" + mLaunchable +
                ", mType='" + mType + '\'' +
                ", mLastOpened=" + mLastOpened +
                ", mNoOfTimesOpened=" + mNoOfTimesOpened +
                '}';
    }
}
