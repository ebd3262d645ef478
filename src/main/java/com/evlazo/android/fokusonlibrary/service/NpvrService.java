/*
 * Keeps the local recordings content provider in step with the programs table and sends the portal
 * requests that list, schedule, delete and play recordings. Every local insert, update or delete
 * of a recording is followed by setting or clearing the recording flag of its matching program
 * through ProgramService; bulk deletes instead clear every flag and rebuild them from the
 * remaining rows. The network methods only build a GsonRequest, add headers and enqueue it on the
 * shared Volley queue, so results arrive later through the caller's listeners. Most portal URLs
 * come from the Setting read once in the constructor.
 */
package com.evlazo.android.fokusonlibrary.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evlazo.android.fokusonlibrary.access.http.CustomErrorListener;
import com.evlazo.android.fokusonlibrary.access.http.GsonRequest;
import com.evlazo.android.fokusonlibrary.access.http.VolleyQueueSingleton;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractPrograms;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractRecordings;
import com.evlazo.android.fokusonlibrary.access.model.HttpPlaybackInfoRecordingRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpPlaybackInfoRecordingResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpRecordingDeleteRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpRecordingDeleteResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpRecordingRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpRecordingResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpRecordingScheduleRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpRecordingScheduleResponse;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.Program;
import com.evlazo.android.fokusonlibrary.model.Recording;
import com.evlazo.android.fokusonlibrary.model.RecordingScheduleState;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.transformer.NpvrTransformer;
import com.evlazo.android.fokusonlibrary.util.Util;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayer;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class NpvrService {
    private static final String TAG = NpvrService.class.getSimpleName();

    private Context mContext;
    private SettingService mSettingService;
    private UserService mUserService;
    /**
     * Read only once, at construction; getPlaybackInfo, loadRecordings and scheduleRecording build
     * their portal URLs from this snapshot, while the remote deleteRecording reloads the setting
     * itself.
     */
    private Setting mSetting;

    /**
     * Shared mapper between Recording objects and provider ContentValues or Cursor rows, used by
     * most local read and write methods here.
     */
    private NpvrTransformer mNpvrTransformer = new NpvrTransformer();

    public NpvrService(Context context) {
        this.mContext = context;
        this.mSettingService = new SettingService(context);
        this.mUserService = new UserService(context);
        this.mSetting = this.mSettingService.getSetting();
    }

    /**
     * Update a recording in (local) contentProviders.
     */
    public int updateRecordingSynchronous(Recording recording) {

        int updateResult = 0;

        ContentValues values = mNpvrTransformer.recordingToContentValues(recording);

        String selection = "customer_recording_id=?";

        String[] selectionArgs = {recording.getCustomerRecordingId() + ""};

        // Rows are matched by the server-side customer recording id, not the local _id, so the
        // Recording need not have been read from the provider. The program's recording flag is set
        // only when at least one row matched, so an unknown recording changes neither table.
        updateResult = mContext.getContentResolver().update(ContentProviderContractRecordings.CONTENT_URI, values, selection, selectionArgs);
        if (updateResult > 0) {
            updateRecordingInProgramsTable(true, recording.getProgramId() + "", recording.getChannelId());
        }
        return updateResult;
    }
    /**
     * Update a new scheduled recording in (local) contentProviders.
     */
    public int updateNewScheduledRecordingSynchonous(Recording recording) {
        int updateResult = 0;

        // Same flow as updateRecordingSynchronous, but the column values come from
        // recordingParentalLockToContentValues instead of the full recording mapping.
        ContentValues values = mNpvrTransformer.recordingParentalLockToContentValues(recording);

        String selection = "customer_recording_id=?";

        String[] selectionArgs = {recording.getCustomerRecordingId() + ""};

        updateResult = mContext.getContentResolver().update(ContentProviderContractRecordings.CONTENT_URI, values, selection, selectionArgs);
        if (updateResult > 0) {
            updateRecordingInProgramsTable(true, recording.getProgramId() + "", recording.getChannelId());
        }
        return updateResult;
    }

    /**
     * Update a recording with only the UI parental lock flags.
     */
    public int updateUiParentalLockFlagsSyncronous(Recording recording) {

        ContentValues values = mNpvrTransformer.recordingUiParentalLockToContentValues(recording);

        String selection = "customer_recording_id=?";

        String[] selectionArgs = {recording.getCustomerRecordingId() + ""};

        // Unlike the other update methods, this one leaves the programs table untouched and just
        // returns the number of matched rows.
        return mContext.getContentResolver().update(ContentProviderContractRecordings.CONTENT_URI, values, selection, selectionArgs);
    }


    public Recording insertRecording(Recording recording) {
        ContentValues values = mNpvrTransformer.recordingToContentValues(recording);
        Uri insertedRecording = mContext.getContentResolver().insert(ContentProviderContractRecordings.CONTENT_URI, values);
        // The Uri returned by the provider ends in the new row id, which is copied into the passed
        // Recording, so the same object comes back with its local id set.
        recording.setId(Long.valueOf(insertedRecording.getLastPathSegment()));
        // The program flag is set straight after the insert; if no program matches, nothing else
        // happens.
        updateRecordingInProgramsTable(true, recording.getProgramId() + "", recording.getChannelId());

        return recording;
    }

    public Recording insertNewScheduledRecording(Recording recording) {
        ContentValues values = mNpvrTransformer.recordingParentalLockToContentValues(recording);
        Uri insertedRecording = mContext.getContentResolver().insert(ContentProviderContractRecordings.CONTENT_URI, values);
        // Same as insertRecording apart from the transformer used for the column values.
        recording.setId(Long.valueOf(insertedRecording.getLastPathSegment()));
        updateRecordingInProgramsTable(true, recording.getProgramId() + "", recording.getChannelId());

        return recording;
    }

    public int removeObsoleteRecordings(long updateTimeStamp) {
        String selection = "update_timestamp<?";
        String[] selectionArgs = {updateTimeStamp + ""};
        // Deletes every row whose update_timestamp is strictly smaller than the argument; with
        // 1000, a row stamped 999 is removed and one stamped 1000 stays.
        int deleteResult = mContext.getContentResolver().delete(ContentProviderContractRecordings.CONTENT_URI, selection, selectionArgs);
        // The deleted rows are not known one by one, so all program flags are rebuilt from the
        // recordings that remain.
        updateAllRecordingsInProgramsTable();

        return deleteResult;
    }

    public CursorLoader getRecordingListCursorLoader() {

        // Get all playable recordings that have started and are not canceled or over quota, newest first

        String selection = "playable_from<? AND start_time<? AND status!=? AND status!=?";
        // The current time is computed twice, once for the playable_from bound and once for the
        // start_time bound; the last two arguments exclude the two statuses.
        String[] selectionArgs = {Util.getUnixTimestampWithTimeZoneOffset() + "", Util.getUnixTimestampWithTimeZoneOffset() + "", "CANCELED", "OVER_QUOTA"};

        return new CursorLoader(mContext,
                ContentProviderContractRecordings.CONTENT_URI,
                ContentProviderContractRecordings.PROJECTION,
                selection,
                selectionArgs,
                "recordings.start_time DESC"
        );
    }

    public CursorLoader getScheduledListCursorLoader() {
        // A single timestamp is taken here, so the whole query uses one fixed notion of now.
        final long nowTimeStamp = Util.getUnixTimestampWithTimeZoneOffset();

        // Get all recordings that have not ended and are not canceled or over quota, ASC after recording start

        String selection = "end_time>? AND status!=? AND status!=?";
        String[] selectionArgs = {nowTimeStamp + "", "CANCELED", "OVER_QUOTA"};

        return new CursorLoader(mContext,
                ContentProviderContractRecordings.CONTENT_URI,
                ContentProviderContractRecordings.PROJECTION,
                selection,
                selectionArgs,
                "recordings.start_time"
        );


    }

    public Cursor getAllRecordingsCursor(Program program) {
        String selection = "program_id=? AND recordings.channel_id=?";
        // The program_id column is compared with the program's station id, together with its
        // channel id.
        String[] selectionArgs = {program.getStationId(), program.getChannelId() + ""};

        return mContext.getContentResolver().query(ContentProviderContractRecordings.CONTENT_URI,
                ContentProviderContractRecordings.PROJECTION,
                selection,
                selectionArgs,
                null);
    }

    public Recording getRecording(long recordingId) {
        String selection = "recordings._id=?";
        String[] selectionArgs = {recordingId + ""};
        Cursor recordingCursor = mContext.getContentResolver().query(ContentProviderContractRecordings.CONTENT_URI,
                ContentProviderContractRecordings.PROJECTION,
                selection,
                selectionArgs,
                null);
        if (recordingCursor != null) {
            // If several rows carry the id, the last one is mapped; the cursor is closed on both
            // the found and the not-found path, and null is returned when nothing matched.
            if (recordingCursor.moveToLast()) {
                Recording recording = mNpvrTransformer.cursorToRecording(recordingCursor);
                recordingCursor.close();
                return recording;
            }
        }

        if (recordingCursor != null) {
            recordingCursor.close();
        }
        return null;
    }

    public Cursor getAllRecordingsCursor() {
        return mContext.getContentResolver().query(ContentProviderContractRecordings.CONTENT_URI,
                ContentProviderContractRecordings.PROJECTION,
                null,
                null,
                null);
    }

    public long getRecordingUpdateTimestamp() {
        Cursor cursor = mContext.getContentResolver().query(ContentProviderContractRecordings.CONTENT_URI,
                ContentProviderContractRecordings.PROJECTION,
                null,
                null,
                null
        );
        // Stays -1 when the provider returns no rows.
        long maxUpdateTimestamp = -1;
        // The value is the update timestamp of the last row in the provider's default order, with
        // no sort order requested.
        if (cursor.moveToLast()) {
            Recording recording = new NpvrTransformer().cursorToRecording(cursor);
            maxUpdateTimestamp = recording.getUpdateTimestamp();
        }

        cursor.close();

        return maxUpdateTimestamp;
    }

    /**
     * Get play back info for the recording
     */
    public void getPlaybackInfo(Recording recording, FoMediaPlayer player, String playbackSessionId,
                                GsonRequest.SuccessListener<HttpPlaybackInfoRecordingResponse[], HttpPlaybackInfoRecordingRequest> responseListener,
                                Response.ErrorListener errorListener) {

        // The recording's id is placed in the path, so recording 42 requests
        // "<portal>/auth/rs/recordings/42/play".
        String url = mSetting.getPortalClientUrl() + String.format("/auth/rs/recordings/%s/play", recording.getRecordingId());

        User user = mUserService.getActiveUser();

        HttpPlaybackInfoRecordingRequest recordingRequest = new HttpPlaybackInfoRecordingRequest();

        RequestQueue requestQueue = VolleyQueueSingleton.getInstance(mContext).getRequestQueue();
        recordingRequest.setUrl(url);
        GsonRequest<HttpPlaybackInfoRecordingResponse[], HttpPlaybackInfoRecordingRequest> request =
                new GsonRequest<>(
                        Request.Method.GET,
                        recordingRequest,
                        HttpPlaybackInfoRecordingResponse[].class,
                        responseListener,
                        errorListener,
                        null,
                        user);
        // Here X-Device-Model carries the player's version string, while the other request methods
        // put the caller's macAdr in that header.
        request.addHeader("X-Playback-Session-Id", playbackSessionId);
        request.addHeader("X-Device-Model", player.getFoPlayerVersion());

        requestQueue.add(request);
    }

    public void deleteAllRecordings() {
        mContext.getContentResolver().delete(ContentProviderContractRecordings.CONTENT_URI, null, null);
        // With the table now empty, the rebuild leaves every program flag cleared.
        updateAllRecordingsInProgramsTable();
    }

    public int deleteRecording(Recording recording) {
        int deleteResult = 0;

        String selection = "customer_recording_id=?";
        String[] selectionArgs = {recording.getCustomerRecordingId() + ""};

        deleteResult = mContext.getContentResolver().delete(ContentProviderContractRecordings.CONTENT_URI,
                selection,
                selectionArgs);



        // The program flag is cleared even when the delete removed no rows; the return value
        // reports only the recordings delete count.
        int updateResult = updateRecordingInProgramsTable(false, recording.getProgramId() + "", recording.getChannelId());
        Log.d(TAG, "recording.getRecordingId(): " + recording.getRecordingId() + ", " + "deleteRecording " + deleteResult + ",  " + "Update program: " + updateResult);
        return deleteResult;
    }

    /**
     * Maps a free-text server status message to a schedule state by substring checks; the first
     * match in the order below wins, and null or unmatched text gives UNKNOWN.
     */
    public RecordingScheduleState getRecordingScheduleState(String statusMessage) {
        RecordingScheduleState state = RecordingScheduleState.UNKNOWN;

        if (statusMessage == null) {
            return state;
        }

        // Lower-casing first makes the checks case-insensitive, so "Channel Not Found" becomes
        // "channel not found" and yields CHANNEL_NOT_FOUND.
        statusMessage = statusMessage.toLowerCase(Locale.getDefault());

        if (statusMessage.contains("channel-not-recordable")) {
            return RecordingScheduleState.CHANNEL_NOT_RECORDABLE;
        }

        if (statusMessage.contains("program-not-recordable")) {
            return RecordingScheduleState.PROGRAM_NOT_RECORDABLE;
        }

        if (statusMessage.contains("is not on channel")) {
            return RecordingScheduleState.PROGRAM_NOT_ON_CHANNEL;
        }

        if (statusMessage.contains("program not found")) {
            return RecordingScheduleState.PROGRAM_NOT_FOUND;
        }

        if (statusMessage.contains("channel not found")) {
            return RecordingScheduleState.CHANNEL_NOT_FOUND;
        }

        return state;
    }

    /**
     * Checks the recordings table and tries to match each recording to a program. The program will then be marked in the
     * programs table
     */
    private void updateAllRecordingsInProgramsTable() {
        Cursor cursor = getAllRecordingsCursor();
        ProgramService programService = new ProgramService(mContext);

        ContentValues values = new ContentValues();
        // Clearing every flag first means that programs whose recordings have gone lose their
        // flag; the loop then sets it again for each program that still has a recording.
        values.put("recording", 0);
        // Set all to false
        mContext.getContentResolver().update(ContentProviderContractPrograms.CONTENT_URI, values, null, null);

        while (cursor.moveToNext()) {
            NpvrTransformer npvrTransformer = new NpvrTransformer();
            Recording recording = npvrTransformer.cursorToRecording(cursor);

            // Each remaining recording costs one program lookup and, if found, one program update.
            Program program = programService.getProgram(recording.getProgramId() + "", recording.getChannelId());
            if (program != null) {
                program.setRecording(true);
                programService.updateProgram(program);
            }
        }

        cursor.close();
    }

    /**
     * Sets the recording flag of the matching program in the programs table.
     *
     * @return result of the program update, 0 if no program was found
     */
    private int updateRecordingInProgramsTable(boolean recording, String programId, long channelId) {
        // Stays 0 when no program matches the id and channel, so callers can see that nothing was
        // flagged.
        int countResult = 0;
        ProgramService programService = new ProgramService(mContext);

        Program program = programService.getProgram(programId, channelId);
        if (program != null) {
            program.setRecording(recording);
            countResult = programService.updateProgram(program);
        }

        return countResult;
    }

    /**
     * Return true if at least one recordings exist for the program
     *
     * @return true it exists
     */
    public boolean hasProgramAttachedRecording(Program program) {
        boolean recordingExists = false;

        Cursor cursor = getAllRecordingsCursor(program);

        // moveToNext succeeds only when a row exists, so the loop either returns true on its first
        // pass or never runs and leaves false.
        while (cursor.moveToNext()) {
            if (cursor.getCount() > 0) {
                // Bingo first recording found
                recordingExists = true;
                break;
            }
        }
        cursor.close();


        return recordingExists;
    }

    public void loadRecordings(String macAdr,
                               GsonRequest.SuccessListener<HttpRecordingResponse[], HttpRecordingRequest> responseListener,
                               Response.ErrorListener errorListener) {


        HttpRecordingRequest recordingRequest = new HttpRecordingRequest();

        // Formatting with an empty string leaves a trailing slash, giving
        // "<portal>/auth/rs/recordings2/".
        String url = mSetting.getPortalClientUrl() + String.format("/auth/rs/recordings2/%s", "");
        User recordingUser = new UserService(mContext).getActiveUser();

        // An empty parameter map is passed, so no query parameters are added here.
        Map<String, String> parameters = new HashMap<>();
        recordingRequest.setUrl(url);
        GsonRequest<HttpRecordingResponse[], HttpRecordingRequest> request =
                new GsonRequest<HttpRecordingResponse[], HttpRecordingRequest>(

                        Request.Method.GET,

                        recordingRequest,
                        HttpRecordingResponse[].class,
                        responseListener,
                        errorListener,
                        parameters,

                        recordingUser);

        // The caller's macAdr identifies the device in this request.
        request.addHeader("X-Device-Model", macAdr);

        VolleyQueueSingleton.getInstance(mContext).getRequestQueue().add(request);
    }

    public void scheduleRecording(String macAdr, Program program, Channel channel,
                                  GsonRequest.SuccessListener<HttpRecordingScheduleResponse, HttpRecordingScheduleRequest> responseListener,
                                  CustomErrorListener<HttpRecordingScheduleRequest> errorListener) {
        HttpRecordingScheduleRequest recordingRequest = new HttpRecordingScheduleRequest(channel.getChannelId(), program.getStationId());
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation() // Only fields marked with @Expose are serialized
                .create();

        // Channel and program are attached after construction; whether they reach the JSON body
        // depends on their @Expose markings, because of the Gson configured above.
        recordingRequest.setChannel(channel);
        recordingRequest.setProgram(program);

        String url = mSetting.getPortalClientUrl() + String.format("/auth/rs/recordings2/%s", "");
        recordingRequest.setUrl(url);
        User recordingUser = new UserService(mContext).getActiveUser();

        GsonRequest<HttpRecordingScheduleResponse, HttpRecordingScheduleRequest> request =
                new GsonRequest<HttpRecordingScheduleResponse, HttpRecordingScheduleRequest>(

                        Request.Method.POST,
                        recordingRequest,
                        HttpRecordingScheduleResponse.class,
                        responseListener,
                        errorListener,
                        null,
                        recordingUser);

        request.addHeader("X-Device-Model", macAdr);
        // Scheduling always asks for the HEARTBEAT notification type, unlike the delete request,
        // which picks it by version.
        request.addHeader("X-Notification-Type", "HEARTBEAT");
        request.setBodyContentType("application/json");
        // The body is serialized only after every field is set, because toJson captures the
        // request object as it is at that moment.
        request.addBody(gson.toJson(recordingRequest));

        VolleyQueueSingleton.getInstance(mContext).getRequestQueue().add(request);
    }

    public void deleteRecording(Recording recording, String macAdr, boolean deleteImmediately,
                                GsonRequest.SuccessListener<HttpRecordingDeleteResponse, HttpRecordingDeleteRequest> responseListener,
                                CustomErrorListener<Recording> errorListener) {

        HttpRecordingDeleteRequest recordingRequest = new HttpRecordingDeleteRequest();
        recordingRequest.setDeleteImmediately(deleteImmediately);

        // Settings are reloaded here instead of using mSetting, so this request sees the current
        // portal URL and version.
        SettingService settingService = new SettingService(mContext);
        Setting setting = settingService.getSetting();

        // The customer recording id goes into the path, so id 7 targets
        // "<portal>/auth/rs/recordings2/7".
        String url = setting.getPortalClientUrl() + String.format("/auth/rs/recordings2/%s", recording.getCustomerRecordingId());
        User recordingUser = new UserService(mContext).getActiveUser();

        Map<String, String> parameters = new HashMap<>();
        recordingRequest.setUrl(url);
        recordingRequest.setRecording(recording);
        GsonRequest<HttpRecordingDeleteResponse, HttpRecordingDeleteRequest> request =
                new GsonRequest<>(

                        Request.Method.DELETE,
                        recordingRequest,
                        HttpRecordingDeleteResponse.class,
                        responseListener,
                        errorListener,
                        parameters,
                        recordingUser);

        request.addHeader("X-Device-Model", macAdr);
        // The notification type depends on the configured version: 31500 or more sends HEARTBEAT,
        // so 31500 gets HEARTBEAT and 31499 gets NONE.
        if (setting.getFokusOnVersion() >= 31500) {
            request.addHeader("X-Notification-Type", "HEARTBEAT");
        } else {
            request.addHeader("X-Notification-Type", "NONE");
        }

        VolleyQueueSingleton.getInstance(mContext).getRequestQueue().add(request);

        // Delete immediately
        if (deleteImmediately) {
            NpvrService npvrService = new NpvrService(mContext);
            npvrService.deleteRecording(recordingRequest.getRecording());
        }
    }
}
