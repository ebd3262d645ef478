package com.evlazo.fokuson.mediaplayer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * A track of the stream, as the player lists it and the portal sends it back. The id is
 * "group:track" within the player's renderer; name and code are the same text. Two tracks of the
 * same kind with the same fields are equal.
 */
public abstract class FoMediaPlayerTrack {

    /**
     * The SerializedName values keep the JSON keys free of the m prefix.
     */
    @Expose
    @SerializedName("name")
    private String mName;

    @Expose
    @SerializedName("code")
    private String mCode;

    @Expose
    @SerializedName("autoSelect")
    private boolean mAutoSelect;

    @Expose
    @SerializedName("id")
    private String mId;

    @Expose
    @SerializedName("formatIdentifier")
    private String mFormatIdentifier;

    /**
     * Used by Gson; all fields then come from the JSON alone.
     */
    FoMediaPlayerTrack() {
    }

    FoMediaPlayerTrack(String code, boolean autoSelect, String id, String formatIdentifier) {
        // Name and code both take code, so a track built here always has the same name and code.
        mName = code;
        mCode = code;
        mAutoSelect = autoSelect;
        mId = id;
        mFormatIdentifier = formatIdentifier;
    }

    public String getName() {
        return mName;
    }

    public String getCode() {
        return mCode;
    }

    public boolean isAutoSelect() {
        return mAutoSelect;
    }

    public String getId() {
        return mId;
    }

    public String getFormatIdentifier() {
        return mFormatIdentifier;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof: an audio track and a subtitle with the same fields are
        // not equal.
        if (o == null || getClass() != o.getClass()) return false;
        FoMediaPlayerTrack that = (FoMediaPlayerTrack) o;
        return mAutoSelect == that.mAutoSelect && Objects.equals(mName, that.mName) && Objects.equals(mCode, that.mCode)
                && Objects.equals(mId, that.mId) && Objects.equals(mFormatIdentifier, that.mFormatIdentifier);
    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals, so equal tracks hash alike; keep the two in step
        // when a field is added.
        return Objects.hash(mName, mCode, mAutoSelect, mId, mFormatIdentifier);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "name='" + mName + '\'' +
                ", code='" + mCode + '\'' +
                ", autoSelect=" + mAutoSelect +
                ", id='" + mId + '\'' +
                ", formatIdentifier='" + mFormatIdentifier + '\'' +
                '}';
    }
}
