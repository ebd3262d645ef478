/*
 * Host-side hooks that a player uses to report playback, buffering, errors, stream opening and
 * subtitle updates, and to report ad and ad-break boundaries as JSON. It also pulls data from the
 * host through getDrmInfo, getPlayerMac and requestMetaData.
 */
package com.evlazo.fokuson.mediaplayer;

import com.evlazo.fokuson.widgetportal.model.AdSession;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public interface FoMediaPlayerCallback {
    /**
     * selectedSubtitlesIndex is a position within the list passed alongside it.
     */
    void onSubtitlesUpdated(List<FoMediaPlayerSubtitle> foMediaPlayerSubtitleList, int selectedSubtitlesIndex);
    void onAdStart(JSONObject adBreak);
    void onAdEnd(JSONObject adBreak);
    void onAdBreakStart(JSONObject adBreak);
    void onAdBreakEnd(JSONObject adBreak);
    void onAdSession(AdSession adSession, JSONObject ad);
    Map<String, String> getDrmInfo();
    void onCompletion();
    void onPlayerError(FoMediaPlayerError error, String message);
    void onPlayerBuffering(int percentage);
    void onPlayerBufferingEnded();
    void onDebug(final String debug);
    void requestMetaData();
    void onPlaybackStarted();
    void onPlaybackPaused();
    void onPlaybackStop();
    void onPlaybackStopped();
    void onStreamOpened();
    void onPlayerLifeCycleResume();

    String getPlayerMac();
}
