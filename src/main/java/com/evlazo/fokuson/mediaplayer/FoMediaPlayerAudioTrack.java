package com.evlazo.fokuson.mediaplayer;

/**
 * An audio track of the stream; name and code are its label, else its language, else its format id.
 */
public class FoMediaPlayerAudioTrack extends FoMediaPlayerTrack {

    /**
     * The empty constructor lets Gson build tracks from JSON.
     */
    public FoMediaPlayerAudioTrack() {
    }

    public FoMediaPlayerAudioTrack(String code, boolean autoSelect, String id, String formatIdentifier) {
        super(code, autoSelect, id, formatIdentifier);
    }
}
