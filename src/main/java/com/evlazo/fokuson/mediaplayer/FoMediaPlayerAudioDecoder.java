/*
 * Int constants for software, hardware or automatic audio decoding.
 */
package com.evlazo.fokuson.mediaplayer;

public class FoMediaPlayerAudioDecoder {
    public static final int SOFTWARE = 1;
    public static final int HARDWARE = 2;
    public static final int AUTOMATIC = 3;
}
