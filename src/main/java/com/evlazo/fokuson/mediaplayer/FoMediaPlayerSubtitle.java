package com.evlazo.fokuson.mediaplayer;

/**
 * A subtitle track of the stream; name and code are its ISO 639-2 language code.
 */
public class FoMediaPlayerSubtitle extends FoMediaPlayerTrack {

    /**
     * The empty constructor lets Gson build subtitles from JSON.
     */
    public FoMediaPlayerSubtitle() {
    }

    public FoMediaPlayerSubtitle(String code, boolean autoSelect, String id, String formatIdentifier) {
        super(code, autoSelect, id, formatIdentifier);
    }
}
