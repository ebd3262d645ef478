/*
 * Handles recordings for the rest of the app: it loads, schedules and deletes them over the
 * network through a shared NpvrService, writes the results into the local recordings database, and
 * recomputes each recording's UI parental lock flag. Every network call takes a pair of listener
 * objects built here, and their callbacks report back through one registered listener per kind.
 * After a load, background tasks run in a fixed order: write the fetched recordings, prune the
 * stale ones, then re-sync the parental locks. A ContentObserver on the programs content URI tells
 * a registered listener when one watched program's recording state changes.
 */
package com.evlazo.android.fokusonlibrary.api;

import android.content.Context;
import android.content.CursorLoader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evlazo.android.fokusonlibrary.access.http.CustomErrorListener;
import com.evlazo.android.fokusonlibrary.access.http.GsonRequest;
import com.evlazo.android.fokusonlibrary.access.http.NetworkStatus;
import com.evlazo.android.fokusonlibrary.access.http.VolleyService;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractPrograms;
import com.evlazo.android.fokusonlibrary.access.model.HttpRecordingDeleteRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpRecordingDeleteResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpRecordingRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpRecordingResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpRecordingScheduleRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpRecordingScheduleResponse;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.ChannelLock;
import com.evlazo.android.fokusonlibrary.model.Program;
import com.evlazo.android.fokusonlibrary.model.Recording;
import com.evlazo.android.fokusonlibrary.model.RecordingParentalLock;
import com.evlazo.android.fokusonlibrary.model.RecordingScheduleState;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.service.AsyncTaskThreadPool;
import com.evlazo.android.fokusonlibrary.service.ChannelService;
import com.evlazo.android.fokusonlibrary.service.NpvrService;
import com.evlazo.android.fokusonlibrary.service.ProgramService;
import com.evlazo.android.fokusonlibrary.service.UserService;
import com.evlazo.android.fokusonlibrary.transformer.NpvrTransformer;

/**
 * Process-wide singleton reached through getInstance; the Android context it uses comes from the
 * BaseController helpers setContext and getContext.
 */
public class NpvrController extends BaseController {

    private final static String TAG = "NpvrController";
    /**
     * Created lazily and never reset, so every caller of getInstance shares this controller and
     * its listener slots.
     */
    private static NpvrController sInstance;
    /**
     * Both services are built only on the first getInstance call, using the context that was
     * current at that time; later calls only update the shared context.
     */
    private static UserService sUserService;
    private static NpvrService sNpvrService;
    /**
     * Each listener slot holds at most one listener: registering replaces the previous one, and
     * unregistering sets the slot to null so callbacks are skipped.
     */
    private OnRecordingsLoaderListener mOnRecordingsLoaderListener;
    private OnRecordingsSchedulingListener mOnRecordingsSchedulingListener;
    private OnRecordingStateChangedForProgramListener mOnProgramChangedRecordableStateListener;
    /**
     * Private clone of the watched program; the observer writes the recomputed recording flag into
     * it on every change.
     */
    private Program mObservableProgram;

    /**
     * One listener receives both schedule results and delete results, including the local failure
     * reported for a null recording.
     */
    public interface OnRecordingsSchedulingListener {
        void onRecordingScheduled(NetworkStatus networkStatus, RecordingScheduleState recordingScheduleState, Channel scheduledChannel, Program scheduledProgram);

        void onRecordingDeleted(NetworkStatus networkStatus);
    }

    public interface OnRecordingsLoaderListener {
        void onRecordingsLoaded(NetworkStatus networkStatus);
    }

    public NpvrController() {
    }

    /**
     * Retrieve an instance of NpvrController with the context
     *
     * @param context of type Context
     * @return NpvrController instance
     */
    public static NpvrController getInstance(Context context) {
        // The context is set before the null check, so each call refreshes the shared context even
        // when the instance already exists.
        setContext(context);
        if (sInstance == null) {
            sInstance = new NpvrController();
            sUserService = new UserService(getContext());
            sNpvrService = new NpvrService(getContext());
        }
        return sInstance;
    }


    public void registerOnRecordingsLoaderListener(OnRecordingsLoaderListener onRecordingsLoaderListener) {
        mOnRecordingsLoaderListener = onRecordingsLoaderListener;
    }

    public void unRegisterOnRecordingsLoaderListener() {
        mOnRecordingsLoaderListener = null;
    }

    public void registerOnRecordingSchedulingListener(OnRecordingsSchedulingListener onRecordingsSchedulingListener) {
        mOnRecordingsSchedulingListener = onRecordingsSchedulingListener;
    }

    public void unRegisterOnRecordingsSchedulingListener() {
        mOnRecordingsSchedulingListener = null;
    }

    /**
     * A null program leaves any previously watched clone in place, and a failed clone also keeps
     * the old value; the listener itself is always replaced.
     */
    public void registerOnRecordingStateChangedForProgramListener(Program observableProgram, OnRecordingStateChangedForProgramListener onProgramChangedRecordableStateListener) {
        mOnProgramChangedRecordableStateListener = onProgramChangedRecordableStateListener;
        if (observableProgram != null) {
            try {
                mObservableProgram = (Program)observableProgram.clone();
            } catch (CloneNotSupportedException e) {
            }
        }
        // Unregistering first means that repeated calls leave the same observer registered only
        // once.
        getContext().getContentResolver().unregisterContentObserver(recordingContentObserver);
        // Passing true also delivers changes to URIs below the programs content URI, not only to
        // that exact URI.
        getContext().getContentResolver().registerContentObserver(
                ContentProviderContractPrograms.CONTENT_URI,
                true,
                recordingContentObserver
        );
    }

    /**
     * Clears the listener and stops observing, but keeps the program clone; onChange also checks
     * the listener, so nothing is reported after this call.
     */
    public void unRegisterRecordingStateChangedForProgramListener() {
        mOnProgramChangedRecordableStateListener = null;
        getContext().getContentResolver().unregisterContentObserver(recordingContentObserver);
    }

    /**
     * The Handler is created when the controller is constructed, so onChange runs on the looper of
     * the thread that first called getInstance.
     */
    ContentObserver recordingContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange);
            if (mOnProgramChangedRecordableStateListener != null && mObservableProgram != null) {
                // Queries the database synchronously on the handler thread, then both updates the
                // clone and notifies the listener with the same boolean.
                NpvrService npvrService = new NpvrService(getContext());
                boolean isRecording = npvrService.hasProgramAttachedRecording(mObservableProgram);
                mObservableProgram.setRecording(isRecording);
                mOnProgramChangedRecordableStateListener.onRecordingChangedState(isRecording);
            }
        }
    };

    /**
     * Returns a recording for a given program if any
     */
    public Recording getRecording(Program program) {
        // When the program has several matching rows, moveToLast picks the final one; with no rows
        // the method returns null. The cursor is closed in both cases.
        Cursor cursor = sNpvrService.getAllRecordingsCursor(program);
        Recording recording = null;
        if (cursor.moveToLast()) {
            recording = new NpvrTransformer().cursorToRecording(cursor);
        }
        cursor.close();
        return recording;
    }

    public Recording getRecording (long recordingId) {
        return sNpvrService.getRecording(recordingId);
    }

    /**
     * Method that will keep the parental locks for all recordings in the database up to date
     */
    public void syncParentalLocks() {
        // Runs on the library's shared executor rather than the calling thread, so the caller does
        // not wait for the database pass.
        new SyncParentalLocksAllRecordingsTask().executeOnExecutor(AsyncTaskThreadPool.FOKUSON_THREAD_EXECUTOR);
    }

    /**
     * Walks every stored recording and writes only when the UI lock flag actually changes. For
     * example, with a user rating of 12: a LOCKED recording is locked; a minimum age of 0 is
     * locked; a minimum age of 16 is locked because 12 < 16; a minimum age of 6 is unlocked. A
     * user rating of 0 unlocks every recording that is not LOCKED.
     */
    private class SyncParentalLocksAllRecordingsTask extends AsyncTask<Object, Void, Void> {
        @Override
        protected Void doInBackground(Object... params) {
            if (!isCancelled()) {
                // The active user is read once per pass, so the same age rating applies to every
                // row.
                User user = sUserService.getActiveUser();
                Cursor cursor = sNpvrService.getAllRecordingsCursor();
                NpvrTransformer npvrTransformer = new NpvrTransformer();
                Recording recording;
                while (cursor.moveToNext()) {
                    recording = npvrTransformer.cursorToRecording(cursor);
                    // recording has a parental lock => make the recording ui locked
                    if (recording.getRecordingParentalLock() == RecordingParentalLock.LOCKED) {
                        if (!recording.isUiParentalLocked()) {
                            recording.setUiParentalLocked(true);
                            sNpvrService.updateUiParentalLockFlagsSyncronous(recording);
                        }
                        // recording has no minimum age but the user has an age rating
                        // => make the recording ui locked
                    } else if (recording.getMinimumAge() == 0 && user.getAgeRating() > 0) {
                        if (!recording.isUiParentalLocked()) {
                            recording.setUiParentalLocked(true);
                            sNpvrService.updateUiParentalLockFlagsSyncronous(recording);
                        }
                        // user age rating is lower than minimum age
                        // => make the recording ui locked
                    } else if (user.getAgeRating() < recording.getMinimumAge() && user.getAgeRating() > 0) {
                        if (!recording.isUiParentalLocked()) {
                            recording.setUiParentalLocked(true);
                            sNpvrService.updateUiParentalLockFlagsSyncronous(recording);
                        }
                        // no restrictions apply => unlock UI
                    } else {
                        if (recording.isUiParentalLocked()) {
                            recording.setUiParentalLocked(false);
                            sNpvrService.updateUiParentalLockFlagsSyncronous(recording);
                        }
                    }
                }
                cursor.close();
            }
            return null;
        }

        /**
         * Nothing to deliver on completion; observers of the recordings data see the row updates
         * directly.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
        }
    }

    /**
     * Load all recordings
     */
    public void loadRecordings(String token) {
        // Fresh listeners are created for each call, so callbacks always use the listener
        // registered at the time they fire.
        sNpvrService.loadRecordings(token, createRecordingSuccessListener(), createRecordingErrorListener());
    }


    private GsonRequest.SuccessListener<HttpRecordingResponse[], HttpRecordingRequest> createRecordingSuccessListener() {
        return new GsonRequest.SuccessListener<HttpRecordingResponse[], HttpRecordingRequest>() {
            @Override
            public void onResponse(HttpRecordingResponse[] response, HttpRecordingRequest request) {
                // The success callback fires right after the database task is started, not after
                // it finishes, so listeners may query before the new rows are written.
                new AddRecordingsToDbAsyncTask().executeOnExecutor(AsyncTaskThreadPool.FOKUSON_THREAD_EXECUTOR, response);
                if (mOnRecordingsLoaderListener != null) {
                    mOnRecordingsLoaderListener.onRecordingsLoaded(NetworkStatus.SUCCESS);
                }
            }
        };
    }

    private Response.ErrorListener createRecordingErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (mOnRecordingsLoaderListener != null) {
                    // VolleyService.getVolleyErrorNetworkStatus translates the Volley error into
                    // the NetworkStatus passed to the listener.
                    mOnRecordingsLoaderListener.onRecordingsLoaded(VolleyService.getVolleyErrorNetworkStatus(volleyError));
                }
            }
        };
    }

    /**
     * Writes a downloaded batch into the database in three steps: update each recording, insert it
     * when no row was updated, then prune. The single syncTime is given to the transformer for
     * every recording and is then passed to removeObsoleteRecordings.
     */
    private class AddRecordingsToDbAsyncTask extends AsyncTask<HttpRecordingResponse, Void, Void> {
        @Override
        protected Void doInBackground(HttpRecordingResponse... httpRecordingResponses) {
            if (!isCancelled()) {
                ChannelService channelService = new ChannelService(getContext());
                NpvrService npvrService = new NpvrService(getContext());
                long syncTime = System.currentTimeMillis();
                NpvrTransformer npvrTransformer = new NpvrTransformer();
                Channel channel;
                for (Recording recording : npvrTransformer.httpRecordingListResponseToRecordingList(httpRecordingResponses, syncTime)) {
                    // The channel is looked up locally by its channel id; getRecordingParentalLock
                    // returns UNLOCKED when this lookup yields null.
                    channel = channelService.getChannelFromChannelId(recording.getChannelId());
                    recording.setRecordingParentalLock(getRecordingParentalLock(channel));
                    // The update returns the number of rows it changed; zero means the recording
                    // is new, so it is inserted instead.
                    if (npvrService.updateRecordingSynchronous(recording) == 0) {
                        npvrService.insertRecording(recording);
                    }
                }
                npvrService.removeObsoleteRecordings(syncTime);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // onPostExecute runs after every write and the prune have finished, so the lock pass
            // sees the complete new set of rows.
            syncParentalLocks();
        }
    }

    /**
     * Each call builds a new service and returns its loader; the caller owns the loader's
     * lifecycle.
     */
    public  CursorLoader getActiveRecordingListCursorLoader() {
        NpvrService npvrService = new NpvrService(getContext());
        return npvrService.getRecordingListCursorLoader();
    }

    public CursorLoader getScheduledRecordingListCursorLoader() {
        NpvrService npvrService = new NpvrService(getContext());
        return npvrService.getScheduledListCursorLoader();
    }


    /**
     * Schedules a recording for a program
     */
    public void scheduleRecording(String token, Program program, Channel channel) {
        // This request object is never sent; it only carries the channel and program to the error
        // listener. The service call below receives program and channel directly.
        HttpRecordingScheduleRequest httpRecordingScheduleRequest = new HttpRecordingScheduleRequest(channel.getChannelId(), program.getStationId());
        httpRecordingScheduleRequest.setChannel(channel);
        httpRecordingScheduleRequest.setProgram(program);
        sNpvrService.scheduleRecording(token, program, channel, createRecordingScheduleSuccessListener(), createCustomRecordingScheduleErrorListener(httpRecordingScheduleRequest));

    }

    private GsonRequest.SuccessListener<HttpRecordingScheduleResponse, HttpRecordingScheduleRequest> createRecordingScheduleSuccessListener() {
        return new GsonRequest.SuccessListener<HttpRecordingScheduleResponse, HttpRecordingScheduleRequest>() {
            @Override
            public void onResponse(HttpRecordingScheduleResponse response, HttpRecordingScheduleRequest request) {
                // The listener is told of success before the local row exists; the database write
                // follows in this same callback.
                if (mOnRecordingsSchedulingListener != null) {
                    mOnRecordingsSchedulingListener.onRecordingScheduled(NetworkStatus.SUCCESS, RecordingScheduleState.SUCCESS, request.getChannel(), request.getProgram());
                }
                NpvrService npvrService = new NpvrService(getContext());
                // Without a Location header nothing is stored locally. The id is the text after
                // the last slash: for a/b/12345, lastIndexOf gives the position of the last slash
                // and the substring is "12345", giving 12345. A non-numeric tail makes
                // Long.valueOf throw.
                if (response.getHeaders().containsKey("Location")) {
                    String locationUrl = response.getHeaders().get("Location");
                    int index = locationUrl.lastIndexOf("/");
                    String recordingIdString = locationUrl.substring(index + 1, locationUrl.length());
                    long recordingId = Long.valueOf(recordingIdString);
                    Channel channel = request.getChannel();
                    Program program = request.getProgram();
                    ChannelService channelService = new ChannelService(getContext());
                    // Channel and program are reloaded from the local database by their ids, so
                    // the stored copies, not the request copies, are turned into the recording.
                    channel = channelService.getChannel(channel.getId());
                    ProgramService programService = new ProgramService(getContext());
                    program = programService.getProgram(program.getId());
                    NpvrTransformer npvrTransformer = new NpvrTransformer();
                    long time = npvrService.getRecordingUpdateTimestamp();
                    // A value of -1 means the service has no stored update timestamp, so the
                    // current time is used.
                    if (time == -1) {
                        time = System.currentTimeMillis();
                    }
                    Recording recording = npvrTransformer.programAndChannelToRecording(program, channel, recordingId, time, getRecordingParentalLock(channel), "");
                    // Same update-then-insert pattern as the batch load, but through the methods
                    // for newly scheduled recordings.
                    if (npvrService.updateNewScheduledRecordingSynchonous(recording) == 0) {
                        npvrService.insertNewScheduledRecording(recording);
                    }
                    // Recomputes UI locks so the new row gets its flag without waiting for the
                    // next full load.
                    syncParentalLocks();
                }
            }
        };
    }

    /**
     * Calculates and returns the parental lock for a recording.
     */
    private RecordingParentalLock getRecordingParentalLock(Channel channel) {
        // UNLOCKED is returned unchanged when the version check fails or the channel is null. With
        // a parental-locked channel and locks that can be overwritten, the channel lock setting
        // decides: LOCKED gives LOCKED, and UNLOCKED gives UNLOCKED and also clears the UI lock
        // flag on the passed channel object. Any other setting reaches the ternary, where
        // isParentalLock is already true, so it yields LOCKED.
        RecordingParentalLock recordingParentalLock = RecordingParentalLock.UNLOCKED;
        // The overwrite setting is read on every call, even when the version check fails
        // afterwards.
        SettingController settingController = SettingController.getInstance(getContext());
        // Check if locks can be overwritten
        boolean canOverwriteParentalLocks = settingController.loadCanOverwriteParentalLocks();

        // check if the parental lock version is supported and there is a channel
        if (settingController.getSetting().getFokusOnVersion() >= 31500 && channel != null) {
            // check whether the channel has a parental lock
            if (channel.isParentalLock()) {
                // check whether it is possible to overwrite locks
                if (canOverwriteParentalLocks) {
                    // check whether the channel is set to locked
                    if (channel.getChannelLock() == ChannelLock.LOCKED) {
                        recordingParentalLock = RecordingParentalLock.LOCKED;
                        // check whether the channel is set to unlocked
                    } else if (channel.getChannelLock() == ChannelLock.UNLOCKED) {
                        channel.setUiParentalLocked(false);
                        recordingParentalLock = RecordingParentalLock.UNLOCKED;
                        // otherwise use the boolean "isParentalLock"
                    } else {
                        recordingParentalLock = channel.isParentalLock() ? RecordingParentalLock.LOCKED : RecordingParentalLock.UNLOCKED;
                    }
                    // locks cannot be overwritten => channel is automatically locked
                } else {
                    recordingParentalLock = RecordingParentalLock.LOCKED;
                }
                // channel has no parental lock
            } else {
                // check whether the channel is set to locked
                recordingParentalLock = channel.getChannelLock() == ChannelLock.LOCKED ? RecordingParentalLock.LOCKED : RecordingParentalLock.UNLOCKED;
            }
        }
        return  recordingParentalLock;
    }


    /**
     * The request built in scheduleRecording comes back as data, which gives the channel and
     * program for the failure report.
     */
    private CustomErrorListener<HttpRecordingScheduleRequest> createCustomRecordingScheduleErrorListener(HttpRecordingScheduleRequest httpRecordingScheduleRequest) {
        return new CustomErrorListener<>(new CustomErrorListener.OnCustomErrorListener<HttpRecordingScheduleRequest>() {
            @Override
            public void onError(VolleyError error, HttpRecordingScheduleRequest data) {
                if (mOnRecordingsSchedulingListener != null) {
                    NpvrService npvrService = new NpvrService(getContext());
                    RecordingScheduleState recordingScheduleState = RecordingScheduleState.UNKNOWN;
                    // The server's error body is decoded only when response bytes exist; otherwise
                    // the state stays UNKNOWN. new String uses the platform default charset.
                    if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                        recordingScheduleState = npvrService.getRecordingScheduleState(new String(error.networkResponse.data));
                    }
                    mOnRecordingsSchedulingListener.onRecordingScheduled(VolleyService.getVolleyErrorNetworkStatus(error), recordingScheduleState, data.getChannel(), data.getProgram());
                }
                // Runs even when no scheduling listener is registered, so locks are re-synced
                // after every failed schedule.
                syncParentalLocks();
            }
        }, httpRecordingScheduleRequest);
    }

    /**
     * A null recording never reaches the network; it is logged and reported as UNKOWN_ERROR to any
     * registered scheduling listener.
     */
    public void deleteRecording(Recording recording, String deviceSerialId, boolean deleteImmediately) {
        if (recording != null) {
            sNpvrService.deleteRecording(recording, deviceSerialId, deleteImmediately, createRecordingDeleteSuccessListener(), createRecordingDeleteErrorListener(recording));
        } else {
            Log.e(TAG, "Recording is null - cannot be deleted");
            if (mOnRecordingsSchedulingListener != null) {
                mOnRecordingsSchedulingListener.onRecordingDeleted(NetworkStatus.UNKOWN_ERROR);
            }
        }
    }

    private GsonRequest.SuccessListener<HttpRecordingDeleteResponse, HttpRecordingDeleteRequest> createRecordingDeleteSuccessListener() {
        return new GsonRequest.SuccessListener<HttpRecordingDeleteResponse, HttpRecordingDeleteRequest>() {
            @Override
            public void onResponse(HttpRecordingDeleteResponse response, HttpRecordingDeleteRequest request) {
                NpvrService npvrService = new NpvrService(getContext());
                // The local row is removed on success only when deleteImmediately is false; with
                // true, this callback changes nothing locally.
                if (!request.isDeleteImmediately()) {
                    npvrService.deleteRecording(request.getRecording());
                }
                if (mOnRecordingsSchedulingListener != null) {
                    mOnRecordingsSchedulingListener.onRecordingDeleted(NetworkStatus.SUCCESS);
                }
            }
        };
    }

    /**
     * On failure the recording is written back through update-or-insert, so the local database
     * again has the row the delete attempt targeted.
     */
    private CustomErrorListener<Recording> createRecordingDeleteErrorListener(Recording recording) {
        return new CustomErrorListener<>(new CustomErrorListener.OnCustomErrorListener<Recording>() {
            @Override
            public void onError(VolleyError error, Recording data) {
                NpvrService npvrService = new NpvrService(getContext());
                if (npvrService.updateRecordingSynchronous(data) == 0) {
                    npvrService.insertRecording(data);
                }
                if (mOnRecordingsSchedulingListener != null) {
                    mOnRecordingsSchedulingListener.onRecordingDeleted(VolleyService.getVolleyErrorNetworkStatus(error));
                }
            }
        }, recording);
    }

    /**
     * Receives the recomputed recording flag of the watched program from the content observer, on
     * the handler's thread.
     */
    public interface OnRecordingStateChangedForProgramListener {
        void onRecordingChangedState(boolean isRecording);
    }
}
