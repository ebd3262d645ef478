/*
 * Contract for a video player that can load a source from a URL, from a URL with a JSON player
 * config, or from a resource id. It covers transport control, seeking by seconds or absolute
 * position, video placement, subtitle, audio track, teletext and closed-caption selection,
 * streaming profile and TV format, plus version and device identifiers. Several control methods
 * return a boolean instead of throwing. Events go back to the host through a registered
 * FoMediaPlayerCallback.
 */
package com.evlazo.fokuson.mediaplayer;

import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;

import java.util.List;

import org.json.JSONObject;

public interface FoMediaPlayer {

    void play(String url);

    void play(String url, JSONObject playerConfig);

    void play(int resourceId);

    boolean pause();

    void resume();

    boolean isPaused();

    void stop();

    void fullscreen();

    void setVideo(int x, int y, int width, int height);

    Rect getVideoViewSize();

    boolean fastForward(int numSeconds);

    boolean rewind(int numSeconds);

    void setExternalSubtitlePath(String fileName);

    boolean isSubtitlesSupported();

    boolean isAudioTracksSupported();

    boolean isClosedCaptionsSupported();

    List<FoMediaPlayerSubtitle> getSubtitles();

    boolean setSubtitles(FoMediaPlayerSubtitle foMediaPlayerSubtitle);

    void enableSubtitles(boolean enableIfSupported);

    List<FoMediaPlayerAudioTrack> getAudioTracks();

    boolean setAudioTrack(FoMediaPlayerAudioTrack foMediaPlayerAudioTrack);

    boolean isTeletextInStream();

    boolean enableTeletext();

    boolean disableTeletext();

    boolean toggleTeletext();

    boolean isTimeshiftSupported();

    boolean isPlaying();

    boolean isPlayerInitialized();

    long getPosition();

    void setPosition(long position);

    long getDuration();

    float getFramerate();

    void setTvFormat(FoMediaPlayerTVFormat tvFormat);

    FoMediaPlayerStreamingProfile getStreamingProfile();

    void setStreamingProfile(FoMediaPlayerStreamingProfile value);

    void registerFoMediaPlayerCallbackListener(FoMediaPlayerCallback foMediaPlayerListener);

    /**
     * Takes no argument, so the player keeps at most one callback to clear.
     */
    void unregisterFoMediaPlayerCallbackListener();

    void debug(boolean enable);

    void setMetadata(FoMediaPlayerMetadata metadata, String metadataJson);

    boolean dispatchKeyEvent(KeyEvent event);

    void setOnTouchListener(View.OnTouchListener onTouchListener);

    String getFoPlayerVersion();

    String getPlayerVersion();

    String getIPTVNetworkID(Context context);

    String getDrmUniqueIdentifier(Context context);
}
