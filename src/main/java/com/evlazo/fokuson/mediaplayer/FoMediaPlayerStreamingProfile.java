/*
 * Streaming quality choices, each paired with a lowercase text name.
 */
package com.evlazo.fokuson.mediaplayer;

public enum FoMediaPlayerStreamingProfile {
    AUTOMATIC("automatic"), LOW("low"), MEDIUM("medium"), HIGH("high");

    private String text;

    FoMediaPlayerStreamingProfile(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    /**
     * Matches the name case-insensitively, so "High" or "HIGH" both give HIGH.
     */
    public static FoMediaPlayerStreamingProfile getStreamingProfile(String profile){
        for (FoMediaPlayerStreamingProfile v : values()) {
            if (v.getText().equalsIgnoreCase(profile)) {
                return v;
            }
        }
        // Unknown text and null both end here, because equalsIgnoreCase returns false for null.
        return AUTOMATIC;
    }
}
