/*
 * Int constants for software, hardware or automatic video decoding.
 */
package com.evlazo.fokuson.mediaplayer;

public class FoMediaPlayerVideoDecoder {
    public static final int SOFTWARE = 1;
    public static final int HARDWARE = 2;
    public static final int AUTOMATIC = 3;
}
