/*
 * String constants naming remote-control keys, with no state or methods. Each value is "KeyEvent."
 * followed by the constant's own name. KEY_NO_TEMPLATE builds such a name with String.format, so
 * the values can be compared with strings produced from a key name.
 */
package com.evlazo.fokuson.widgetportal.model;

public class FoKeyEvents
{
    /**
     * String.format(KEY_NO_TEMPLATE, "RED") yields the same text as KEY_RED. It is a new String,
     * though, so compare it with equals, not ==.
     */
    public static final String KEY_NO_TEMPLATE          = "KeyEvent.KEY_%s";

    /**
     * Each value repeats the constant's name after the "KeyEvent." prefix.
     */
    public final static String KEY_RED                  = "KeyEvent.KEY_RED";
    public final static String KEY_GREEN                = "KeyEvent.KEY_GREEN";
    public final static String KEY_YELLOW               = "KeyEvent.KEY_YELLOW";
    public final static String KEY_BLUE                 = "KeyEvent.KEY_BLUE";
    public final static String KEY_BACK                 = "KeyEvent.KEY_BACK";
    public final static String KEY_EPG                  = "KeyEvent.KEY_EPG";
    public final static String KEY_MENU                 = "KeyEvent.KEY_MENU";
    public final static String KEY_TEXT                 = "KeyEvent.KEY_TEXT";
    public final static String KEY_AUDIO_SETTINGS       = "KeyEvent.KEY_AUDIO_SETTINGS";


    public final static String KEY_CHANNEL_UP           = "KeyEvent.KEY_CHANNEL_UP";
    public final static String KEY_CHANNEL_DOWN         = "KeyEvent.KEY_CHANNEL_DOWN";
    public final static String KEY_VOLUME_UP            = "KeyEvent.KEY_VOLUME_UP";
    public final static String KEY_VOLUME_DOWN          = "KeyEvent.KEY_VOLUME_DOWN";

    public final static String KEY_ALL_APPS             = "KeyEvent.KEY_ALL_APPS";

    public final static String KEY_FAVORITES            = "KeyEvent.KEY_FAVORITES";
    public final static String KEY_RADIO                = "KeyEvent.KEY_RADIO";
    public final static String KEY_TV_RADIO_TOGGLE      = "KeyEvent.KEY_TV_RADIO_TOGGLE";
    public final static String KEY_SETTINGS             = "KeyEvent.KEY_SETTINGS";
    public final static String KEY_SUB_SETTINGS         = "KeyEvent.KEY_SUB_SETTINGS";
    public final static String KEY_INFO                 = "KeyEvent.KEY_INFO";
    /**
     * The digit keys follow the template too, so formatting "0" to "9" reproduces KEY_0 to KEY_9.
     */
    public final static String KEY_0                    = "KeyEvent.KEY_0";
    public final static String KEY_1                    = "KeyEvent.KEY_1";
    public final static String KEY_2                    = "KeyEvent.KEY_2";
    public final static String KEY_3                    = "KeyEvent.KEY_3";
    public final static String KEY_4                    = "KeyEvent.KEY_4";
    public final static String KEY_5                    = "KeyEvent.KEY_5";
    public final static String KEY_6                    = "KeyEvent.KEY_6";
    public final static String KEY_7                    = "KeyEvent.KEY_7";
    public final static String KEY_8                    = "KeyEvent.KEY_8";
    public final static String KEY_9                    = "KeyEvent.KEY_9";
    public final static String KEY_REPLAYSTORE          = "KeyEvent.KEY_REPLAYSTORE";
    public final static String KEY_MEDIA_SKIP_BACK      = "KeyEvent.KEY_MEDIA_SKIP_BACK";
    public final static String KEY_PORTAL               = "KeyEvent.KEY_PORTAL";

}
