/*
 * Plain holder for one TV Input Framework channel row: ids, display data, flags, app-link fields
 * and logo information, each with a getter and setter. getUri is the one method that computes
 * something: it turns the stored ids into a TvContract channel Uri, using the private
 * isPassthrough check to pick the builder. android.media.tv exists from API level 21, so getUri
 * needs at least that level.
 */
package com.evlazo.android.fokusonlibrary.model;

import android.content.Intent;
import android.media.tv.TvContract;
import android.net.Uri;

public class TifChannel {

    /**
     * Row id that getUri uses for the regular channel Uri; it starts at 0, so an unset id yields a
     * Uri for channel 0.
     */
    private long mId;

    private String mPackageName;
    /**
     * Input id used only by the passthrough branch of getUri; for regular channels the Uri depends
     * on mId alone.
     */
    private String mInputId;
    private String mType;
    private String mDisplayNumber;
    private String mDisplayName;
    private String mDescription;
    private String mVideoFormat;

    /**
     * These boolean flags start false and are stored as given; getUri consults none of them.
     */
    private boolean mBrowsable;
    private boolean mSearchable;
    private boolean mLocked;

    private boolean mIsPassthrough;

    /**
     * App-link images are kept as Strings, not Uri objects, so callers must parse them;
     * mAppLinkColor and mAppLinkType are raw ints with no range check.
     */
    private String mAppLinkText;
    private int mAppLinkColor;
    private String mAppLinkIconUri;
    private String mAppLinkPosterArtUri;
    /**
     * Unlike mAppLinkIntent, this string is not transient, so it stays in the serialized channel;
     * setting either one never updates the other.
     */
    private String mAppLinkIntentUri;
    private int mAppLinkType;

    // transient: an Intent is no JSON, so the bridge sends the channels without it
    private transient Intent mAppLinkIntent;

    /**
     * mLogoUri and mChannelLogoExist are set independently: setting a logo URI does not raise the
     * flag, and clearing the URI does not lower it.
     */
    private String mLogoUri;

    private boolean mRecordingProhibited;

    private boolean mChannelLogoExist;

    public long getId() {
        return mId;
    }

    public void setId(long mId) {
        this.mId = mId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String mPackageName) {
        this.mPackageName = mPackageName;
    }

    public String getInputId() {
        return mInputId;
    }

    public void setInputId(String mInputId) {
        this.mInputId = mInputId;
    }

    public String getType() {
        return mType;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    public String getDisplayNumber() {
        return mDisplayNumber;
    }

    public void setDisplayNumber(String mDisplayNumber) {
        this.mDisplayNumber = mDisplayNumber;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String mDisplayName) {
        this.mDisplayName = mDisplayName;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public String getVideoFormat() {
        return mVideoFormat;
    }

    public void setVideoFormat(String mVideoFormat) {
        this.mVideoFormat = mVideoFormat;
    }

    public boolean isBrowsable() {
        return mBrowsable;
    }

    public void setBrowsable(boolean mBrowsable) {
        this.mBrowsable = mBrowsable;
    }

    public boolean isSearchable() {
        return mSearchable;
    }

    public void setSearchable(boolean mSearchable) {
        this.mSearchable = mSearchable;
    }

    public boolean isLocked() {
        return mLocked;
    }

    public void setLocked(boolean mLocked) {
        this.mLocked = mLocked;
    }

    public boolean isIsPassthrough() {
        return mIsPassthrough;
    }

    public void setIsPassthrough(boolean mIsPassthrough) {
        this.mIsPassthrough = mIsPassthrough;
    }

    public String getAppLinkText() {
        return mAppLinkText;
    }

    public void setAppLinkText(String mAppLinkText) {
        this.mAppLinkText = mAppLinkText;
    }

    public int getAppLinkColor() {
        return mAppLinkColor;
    }

    public void setAppLinkColor(int mAppLinkColor) {
        this.mAppLinkColor = mAppLinkColor;
    }

    public String getAppLinkIconUri() {
        return mAppLinkIconUri;
    }

    public void setAppLinkIconUri(String mAppLinkIconUri) {
        this.mAppLinkIconUri = mAppLinkIconUri;
    }

    public String getAppLinkPosterArtUri() {
        return mAppLinkPosterArtUri;
    }

    public void setAppLinkPosterArtUri(String mAppLinkPosterArtUri) {
        this.mAppLinkPosterArtUri = mAppLinkPosterArtUri;
    }

    public String getAppLinkIntentUri() {
        return mAppLinkIntentUri;
    }

    public void setAppLinkIntentUri(String mAppLinkIntentUri) {
        this.mAppLinkIntentUri = mAppLinkIntentUri;
    }

    public Intent getAppLinkIntent() {
        return mAppLinkIntent;
    }

    public void setAppLinkIntent(Intent mAppLinkIntent) {
        this.mAppLinkIntent = mAppLinkIntent;
    }

    public int getAppLinkType() {
        return mAppLinkType;
    }

    public void setAppLinkType(int mAppLinkType) {
        this.mAppLinkType = mAppLinkType;
    }

    public String getLogoUri() {
        return mLogoUri;
    }

    public void setLogoUri(String mLogoUri) {
        this.mLogoUri = mLogoUri;
    }

    public boolean isRecordingProhibited() {
        return mRecordingProhibited;
    }

    public void setRecordingProhibited(boolean mRecordingProhibited) {
        this.mRecordingProhibited = mRecordingProhibited;
    }

    public boolean isChannelLogoExist() {
        return mChannelLogoExist;
    }

    public void setChannelLogoExist(boolean mChannelLogoExist) {
        this.mChannelLogoExist = mChannelLogoExist;
    }

    /**
     * Chooses between two TvContract builders: a passthrough Uri keyed by mInputId, or a regular
     * channel Uri keyed by mId. For example, id 42 gives a Uri ending in channel/42.
     */
    public Uri getUri() {
        if (isPassthrough()) {
            return TvContract.buildChannelUriForPassthroughInput(mInputId);
        }
        return TvContract.buildChannelUri(mId);
    }

    private boolean isPassthrough() {
        return false;
    }
}
