/*
 * Builds the playback details for a live channel from a backend response. It collects the first
 * usable stream URL, the channel id, the current, next and station ids from the nowNext part, and
 * the request time.
 */
package com.evlazo.android.fokusonlibrary.transformer;

import com.evlazo.android.fokusonlibrary.access.model.HttpPlaybackInfoChannelResponse;
import com.evlazo.android.fokusonlibrary.model.PlaybackInfoChannel;
import com.evlazo.android.fokusonlibrary.util.Util;

import java.text.ParseException;
import java.util.Date;

public class PlaybackInfoChannelTransformer {

    public PlaybackInfoChannelTransformer() {
    }


    /**
     * Converts a HttpPlaybackInfoChannelResponse to a PlaybackInfoChannel
     *
     * @param response HttpPlaybackInfoChannelResponse
     * @return PlaybackInfoChannel
     */
    public PlaybackInfoChannel httpPlaybackInfoChannelResponseToPlaybackInfoChannel(HttpPlaybackInfoChannelResponse response) {
        PlaybackInfoChannel playbackInfoChannel = new PlaybackInfoChannel();

        // Takes the first stream whose URL is neither null nor empty and stops there. If no stream
        // qualifies, the stream URL is never set.
        for (HttpPlaybackInfoChannelResponse.Streams stream : response.getStreams()) {
            if (stream.getUrl() != null  && !stream.getUrl().equals("")) {
                playbackInfoChannel.setStreamUrl(stream.getUrl());
                break;
            }
        }
        playbackInfoChannel.setChannelId(response.getChannelId());
        playbackInfoChannel.setCurrentProgramId(response.getNowNext().getCurrentProgramId());
        playbackInfoChannel.setNextProgramId(response.getNowNext().getNextProgramId());
        try {
            // A request time that cannot be parsed falls back to the device's current time, so the
            // request time is set in both branches.
            playbackInfoChannel.setRequestTime(new Date(Util.parseDateTime(response.getRequestTime())));
        } catch (ParseException e) {
            playbackInfoChannel.setRequestTime(new Date());
        }
        playbackInfoChannel.setStationId(response.getNowNext().getStationId());
        return playbackInfoChannel;
    }

}
