/*
 * Pairs a play state with JSON metadata for one casting session. The constructor turns null
 * metadata into an empty object, while setMetadata stores whatever it is given. Equality compares
 * the play state by reference and the metadata by its JSON text.
 */
package com.evlazo.android.fokusonlibrary.model;

import org.json.JSONObject;

public class CastingSession {

    private static final String TAG = CastingSession.class.getSimpleName();

    private PlayState playState;
    private JSONObject metadata;

    public CastingSession(PlayState playState, JSONObject metadata) {
        this.playState = playState;
        // Null metadata becomes an empty JSONObject here, so a freshly built session always holds
        // an object.
        if (metadata == null) {
            this.metadata = new JSONObject();
        } else {
            this.metadata = metadata;
        }
    }

    public PlayState getPlayState() {
        return playState;
    }

    public void setPlayState(PlayState playState) {
        this.playState = playState;
    }

    public JSONObject getMetadata() {
        return metadata;
    }

    /**
     * Accepts null, which equals, hashCode and toString all handle.
     */
    public void setMetadata(JSONObject metadata) {
        this.metadata = metadata;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CastingSession that = (CastingSession) o;

        // Reference comparison: the two sessions must hold the same PlayState instance.
        if (playState != that.playState) return false;
        // Metadata is compared by its serialized text, so two separate JSONObject instances with
        // the same text are equal; null equals only null.
        return metadata != null ? that.metadata != null && metadata.toString().equals(that.metadata.toString()) : that.metadata == null;
    }

    @Override
    public int hashCode() {
        int result = playState != null ? playState.hashCode() : 0;
        // Hashes the JSON text that equals compares, so equal sessions hash alike.
        result = 31 * result + (metadata != null ? metadata.toString().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "CastingSession{" +
                "playState=" + playState +
                ", metadata=" + metadata +
                '}';
    }
}
