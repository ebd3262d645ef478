package com.evlazo.android.fokusonlibrary.access.model;

import com.evlazo.android.fokusonlibrary.model.RecordingType;

/**
 * Representation of one customer recording in the JSON recordings response. The id is the
 * customer recording id; the recording itself is nested.
 */
@SuppressWarnings("serial")
public class HttpRecordingResponse extends HttpBaseResponse {

    private long id;
    /**
     * status is the raw string from the JSON, not mapped to a type.
     */
    private String status;
    /**
     * Null when the JSON has no recording object.
     */
    private Recording recording;

    public long getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public Recording getRecording() {
        return recording;
    }

    /**
     * The recorded program. The times are the backend's date strings; playableFrom is null until
     * the recording can be played.
     */
    public class Recording {
        /**
         * This id is a string, unlike the long customer recording id of the outer object.
         */
        private String id;
        private long channelId;
        private long programId;
        /**
         * Gson maps the JSON string to a RecordingType constant by name; an unknown name leaves
         * the field null.
         */
        private RecordingType recordingType;
        private String startTime;
        private String endTime;
        private String playableFrom;
        /**
         * These three second counts are kept apart, and nothing here adds them together.
         */
        private long durationSeconds;
        private long startEarlySeconds;
        private long finishLateSeconds;
        private String title;
        /**
         * 0 when the JSON omits minimumAge.
         */
        private int minimumAge;

        public String getId() {
            return id;
        }

        public long getChannelId() {
            return channelId;
        }

        public long getProgramId() {
            return programId;
        }

        public RecordingType getRecordingType() {
            return recordingType;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getPlayableFrom() {
            return playableFrom;
        }

        public long getDurationSeconds() {
            return durationSeconds;
        }

        public long getStartEarlySeconds() {
            return startEarlySeconds;
        }

        public long getFinishLateSeconds() {
            return finishLateSeconds;
        }

        public String getTitle() {
            return title;
        }

        public int getMinimumAge() {
            return minimumAge;
        }
    }
}
