package com.evlazo.android.fokusonlibrary.access.model;

/**
 * Representation of the JSON response to a channel playback info request: the streams to play and
 * the programs now and next on the channel.
 */
@SuppressWarnings("serial")
public class HttpPlaybackInfoChannelResponse extends HttpBaseResponse {

    private long channelId;
    /**
     * Kept as the raw string from the JSON, with no parsing here.
     */
    private String requestTime;
    /**
     * Null when the JSON has no streams, and possibly empty, so check the length before taking
     * streams[0].
     */
    private Streams[] streams;
    private NowNext nowNext;

    public long getChannelId() {
        return channelId;
    }

    public String getRequestTime() {
        return requestTime;
    }

    public Streams[] getStreams() {
        return streams;
    }

    /**
     * Null when the response has no nowNext object.
     */
    public NowNext getNowNext() {
        return nowNext;
    }

    public class Streams {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    public class NowNext {
        private long stationId;
        /**
         * The program ids are longs and read 0 when the JSON leaves them out.
         */
        private long currentProgramId;
        private long nextProgramId;

        public long getStationId() {
            return stationId;
        }

        public long getCurrentProgramId() {
            return currentProgramId;
        }

        public long getNextProgramId() {
            return nextProgramId;
        }
    }
}
