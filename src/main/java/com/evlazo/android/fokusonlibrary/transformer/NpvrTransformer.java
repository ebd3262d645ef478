/*
 * Converts network PVR recordings between backend responses, local Program and Channel data,
 * database ContentValues and Cursor rows. Backend recordings go through
 * httpRecordingResponseToRecording, which converts only the NETWORK_PVR type and turns date
 * strings into Dates with Util.parseDateTime. programAndChannelToRecording instead builds a
 * recording from local data with an empty recording id. recordingToContentValues and
 * cursorToRecording mirror each other: dates are stored as epoch milliseconds, and the recording
 * type and parental lock are stored as enum names.
 */
package com.evlazo.android.fokusonlibrary.transformer;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.evlazo.android.fokusonlibrary.access.model.HttpRecordingResponse;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.Program;
import com.evlazo.android.fokusonlibrary.model.Recording;
import com.evlazo.android.fokusonlibrary.model.RecordingParentalLock;
import com.evlazo.android.fokusonlibrary.model.RecordingType;
import com.evlazo.android.fokusonlibrary.util.Util;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NpvrTransformer {

    private static final String TAG = NpvrTransformer.class.getSimpleName();

    /**
     * Converts a list of HttpRecordingResponses to a list of Recordings
     *
     * @param dataList HttpRecordingResponse
     * @param timestamp update timestamp set on each Recording
     * @return List<Recording>
     */
    public List<Recording> httpRecordingListResponseToRecordingList(HttpRecordingResponse[] dataList, long timestamp) {
        // dataList must not be null. Entries for which httpRecordingResponseToRecording returns
        // null are skipped, so the list can be shorter than the input.
        List<Recording> list = new ArrayList<>();
        for (HttpRecordingResponse httpRecordingResponse : dataList) {
            Recording recording = httpRecordingResponseToRecording(httpRecordingResponse, timestamp);
            if (recording != null) {
                list.add(recording);
            }
        }
        return list;
    }

    /**
     * Converts a HttpRecordingResponse to a Recording
     *
     * @param httpRecordingResponse HttpRecordingResponse
     * @param timestamp update timestamp set on the Recording
     * @return Recording, or null if it is not a network PVR recording
     */
    public Recording httpRecordingResponseToRecording(HttpRecordingResponse httpRecordingResponse, long timestamp) {
        Recording recording = null;
        try {
            // Only NETWORK_PVR recordings are converted. Any other type, or no type at all, leaves
            // the result null.
            if (httpRecordingResponse.getRecording().getRecordingType() != null &&
                    httpRecordingResponse.getRecording().getRecordingType() == RecordingType.NETWORK_PVR) {
                recording = new Recording();
                recording.setChannelId(httpRecordingResponse.getRecording().getChannelId());
                recording.setDurationSeconds(httpRecordingResponse.getRecording().getDurationSeconds());
                recording.setEndTime(new Date(Util.parseDateTime(httpRecordingResponse.getRecording().getEndTime())));
                recording.setFinishLateSeconds(httpRecordingResponse.getRecording().getFinishLateSeconds());
                recording.setRecordingId(httpRecordingResponse.getRecording().getId());
                if (httpRecordingResponse.getRecording().getPlayableFrom() != null) {
                    recording.setPlayableFrom(new Date(Util.parseDateTime(httpRecordingResponse.getRecording().getPlayableFrom())));
                } else {
                    // When the response has no playableFrom, the latest representable Date is
                    // stored, which compares as later than any real time.
                    recording.setPlayableFrom(new Date(Long.MAX_VALUE));
                }

                recording.setProgramId(httpRecordingResponse.getRecording().getProgramId());
                recording.setRecordingType(httpRecordingResponse.getRecording().getRecordingType());
                recording.setStartEarlySeconds(httpRecordingResponse.getRecording().getStartEarlySeconds());
                recording.setTitle(httpRecordingResponse.getRecording().getTitle());
                recording.setStartTime(new Date(Util.parseDateTime(httpRecordingResponse.getRecording().getStartTime())));
                // The long text is set to an empty string rather than left null, while
                // programAndChannelToRecording takes it from the Program.
                recording.setLongText("");
                recording.setUpdateTimestamp(timestamp);
                // customerRecordingId comes from the outer response's id, while recordingId comes
                // from the nested recording's id.
                recording.setCustomerRecordingId(httpRecordingResponse.getId());
                recording.setMinimumAge(httpRecordingResponse.getRecording().getMinimumAge());
                recording.setStatus(httpRecordingResponse.getStatus());
            }
        } catch (ParseException e) {
            Log.e(TAG, "ParseException", e);
        }
        return recording;
    }

    /**
     * Converts a Program to a Recording
     *
     * @param program                Program
     * @param channel                Channel
     * @param customerRecordingId    The ID of the Customer Recording
     * @param updateTimestamp        Timestamp of the time of update
     * @param parentalLevel          Parental Locking Configuration
     * @param status                 The Recording Status
     * @return Recording
     */
    public Recording programAndChannelToRecording(Program program, Channel channel,
                                                  long customerRecordingId, long updateTimestamp,
                                                  RecordingParentalLock parentalLevel,
                                                  String status) {
        Recording recording = new Recording();
        recording.setChannelId(channel.getChannelId());
        recording.setCustomerRecordingId(customerRecordingId);
        // The duration in seconds comes from the program's start and end, and integer division
        // drops leftover milliseconds. For example, 10:00:00 to 10:30:00 gives 1,800,000 ms, which
        // becomes 1800.
        recording.setDurationSeconds((program.getEndTime().getTime() - program.getStartTime().getTime()) / 1000);
        recording.setEndTime(program.getEndTime());
        recording.setFinishLateSeconds(0);
        // Uses the same far-future Date as backend recordings that have no playableFrom.
        recording.setPlayableFrom(new Date(Long.MAX_VALUE));
        recording.setProgramId(Long.valueOf(program.getStationId()));
        recording.setRecordingType(RecordingType.NETWORK_PVR);
        recording.setStartEarlySeconds(0);
        recording.setStartTime(program.getStartTime());
        recording.setTitle(program.getTitle());
        recording.setUpdateTimestamp(updateTimestamp);
        // The recording id is an empty string and the early and late margins are zero.
        recording.setRecordingId("");
        recording.setLongText(program.getLongText());
        recording.setMinimumAge(program.getMinimumAge());
        recording.setRecordingParentalLock(parentalLevel);
        recording.setStatus(status);

        return recording;
    }

    /**
     * Convert the Recording to ContentValues to Update the DB
     *
     * @param recording Recording
     * @return ContentValues
     */
    public ContentValues recordingToContentValues(Recording recording) {
        // The end time, playable-from date, start time, recording type and parental lock are all
        // dereferenced, so each must be set on the Recording before this call.
        ContentValues cv = new ContentValues();
        cv.put("channel_id", recording.getChannelId());
        cv.put("duration_seconds", recording.getDurationSeconds());
        cv.put("end_time", recording.getEndTime().getTime());
        cv.put("finish_late_seconds", recording.getFinishLateSeconds());
        cv.put("playable_from", recording.getPlayableFrom().getTime());
        cv.put("program_id", recording.getProgramId());
        cv.put("recording_id", recording.getRecordingId());
        // The type is stored as its enum name so that cursorToRecording can restore it with
        // RecordingType.valueOf. A stored name that matches no constant makes valueOf throw.
        cv.put("recording_type", recording.getRecordingType().name());
        cv.put("start_early_seconds", recording.getStartEarlySeconds());
        cv.put("start_time", recording.getStartTime().getTime());
        cv.put("title", recording.getTitle());
        cv.put("long_text", recording.getLongText());
        cv.put("customer_recording_id", recording.getCustomerRecordingId());
        cv.put("update_timestamp", recording.getUpdateTimestamp());
        cv.put("minimum_age", recording.getMinimumAge());
        cv.put("status", recording.getStatus());
        cv.put("recording_parental_locked", recording.getRecordingParentalLock().name());
        return cv;
    }

    /**
     * Convert the Recording to ContentValues to Update the DB
     *
     * @param recording Recording
     * @return ContentValues
     */
    public ContentValues recordingParentalLockToContentValues(Recording recording) {
        // Returns the same columns as recordingToContentValues, with recording_parental_locked set
        // from the recording's lock name.
        ContentValues cv = recordingToContentValues(recording);
        cv.put("recording_parental_locked", recording.getRecordingParentalLock().name());
        return cv;
    }

    /**
     * Convert the Recording to ContentValues to Update the DB
     *
     * @param recording Recording
     * @return ContentValues
     */
    public ContentValues recordingUiParentalLockToContentValues(Recording recording) {
        ContentValues cv = new ContentValues();
        // Writes only ui_parental_locked, so only that one column is updated. cursorToRecording
        // reads it back as true only when the stored integer is 1.
        cv.put("ui_parental_locked", recording.isUiParentalLocked());
        return cv;
    }

    /**
     * Convert the Cursor to a Recording
     * @param cursor Cursor
     * @return Recording
     */
    public Recording cursorToRecording(Cursor cursor) {
        // Reads the recording at the cursor's current row with no null or position check, so the
        // caller must pass a cursor placed on a valid row. _id is read only here, because the
        // ContentValues methods never write it.
        Recording recording = new Recording();
        recording.setChannelId(cursor.getLong(cursor.getColumnIndex("channel_id")));
        recording.setDurationSeconds(cursor.getLong(cursor.getColumnIndex("duration_seconds")));
        recording.setEndTime(new Date(cursor.getLong(cursor.getColumnIndex("end_time"))));
        recording.setFinishLateSeconds(cursor.getLong(cursor.getColumnIndex("finish_late_seconds")));
        recording.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        recording.setPlayableFrom(new Date(cursor.getLong(cursor.getColumnIndex("playable_from"))));
        recording.setProgramId(cursor.getLong(cursor.getColumnIndex("program_id")));
        recording.setRecordingId(cursor.getString(cursor.getColumnIndex("recording_id")));
        recording.setRecordingType(RecordingType.valueOf(cursor.getString(cursor.getColumnIndex("recording_type"))));
        recording.setStartEarlySeconds(cursor.getLong(cursor.getColumnIndex("start_early_seconds")));
        recording.setStartTime(new Date(cursor.getLong(cursor.getColumnIndex("start_time"))));
        recording.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        recording.setLongText(cursor.getString(cursor.getColumnIndex("long_text")));
        recording.setUpdateTimestamp(cursor.getLong(cursor.getColumnIndex("update_timestamp")));
        recording.setCustomerRecordingId(cursor.getLong(cursor.getColumnIndex("customer_recording_id")));
        recording.setMinimumAge(cursor.getInt(cursor.getColumnIndex("minimum_age")));
        recording.setUiParentalLocked(cursor.getInt(cursor.getColumnIndex("ui_parental_locked")) == 1);
        // The lock name goes through getRecordingParentalLock, so a null or unknown value falls
        // back to UNLOCKED instead of throwing as valueOf would.
        recording.setRecordingParentalLock(getRecordingParentalLock(cursor.getString(cursor.getColumnIndex("recording_parental_locked"))));
        recording.setStatus(cursor.getString(cursor.getColumnIndex("status")));

        return recording;
    }

    /**
     * Returns LOCKED only for the exact name LOCKED. Null, UNLOCKED or any other text, such as a
     * lower-case locked, gives UNLOCKED.
     */
    private RecordingParentalLock getRecordingParentalLock(String recordingParentalLock) {
        if (recordingParentalLock == null) {
            return RecordingParentalLock.UNLOCKED;
        }
        if (recordingParentalLock.equals(RecordingParentalLock.LOCKED.name())) {
            return RecordingParentalLock.LOCKED;
        }
        return RecordingParentalLock.UNLOCKED;
    }
}
