/*
 * Builds the playback details for a recording from the backend's array of playback entries. Only
 * the first entry is used.
 */
package com.evlazo.android.fokusonlibrary.transformer;

import com.evlazo.android.fokusonlibrary.access.model.HttpPlaybackInfoRecordingResponse;
import com.evlazo.android.fokusonlibrary.model.PlaybackInfoRecording;

public class PlaybackInfoRecordingTransformer {

    public PlaybackInfoRecordingTransformer() {
    }

    /**
     * Convert the HttpPlaybackInfoRecordingResponse to PlaybackInfoRecording
     *
     * @param response HttpPlaybackInfoRecordingResponse
     * @return PlaybackInfoRecording
     */

    public PlaybackInfoRecording httpPlaybackInfoResponseToPlaybackInfo(HttpPlaybackInfoRecordingResponse[] response) {
        PlaybackInfoRecording playbackInfoRecording = null;
        // The array must not be null. An empty array gives null, and any entries after the first
        // are ignored.
        if ((response.length > 0)) {
            HttpPlaybackInfoRecordingResponse httpPlaybackInfo = response[0];
            playbackInfoRecording = new PlaybackInfoRecording();
            playbackInfoRecording.setAsset(httpPlaybackInfo.getAsset());
            // Only the format's name is stored, so getFormat must return a non-null value.
            playbackInfoRecording.setFormat(httpPlaybackInfo.getFormat().getName());
            playbackInfoRecording.setUrl(httpPlaybackInfo.getUrl());
        }
        return playbackInfoRecording;
    }

}
