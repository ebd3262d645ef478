/*
 * Fetches a channel's programme guide from the portal over Volley and keeps the programs in a
 * content provider, where item_type 1 rows are programs and item_type 2 and 3 rows are per-channel
 * marker rows written by the pagination and busy inserts. Fetch results go only to the caller's
 * listeners; storing them is done through the insert, bulk insert and update methods, keyed by
 * station id and channel id. Cleanup removes programs whose end time has passed or whose update
 * timestamp is older than a sync run. Reads come back as single Program objects, raw cursors, a
 * CursorLoader, or AsyncQueryHandler callbacks on the thread that made the call.
 */
package com.evlazo.android.fokusonlibrary.service;

import android.content.AsyncQueryHandler;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;

import com.android.volley.Request;
import com.evlazo.android.fokusonlibrary.access.http.CustomErrorListener;
import com.evlazo.android.fokusonlibrary.access.http.GsonRequest;
import com.evlazo.android.fokusonlibrary.access.http.VolleyQueueSingleton;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractPrograms;
import com.evlazo.android.fokusonlibrary.access.model.HttpStationRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpStationResponse;
import com.evlazo.android.fokusonlibrary.api.EpgController;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.Program;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.transformer.ProgramTransformer;
import com.evlazo.android.fokusonlibrary.util.Util;

import java.util.Calendar;
import java.util.List;

public class ProgramService extends BaseService {

    private static final String TAG = ProgramService.class.getSimpleName();

    /**
     * One transformer converts between Program objects and ContentValues or cursor rows for every
     * method except the two getCurrentProgram overloads, which build their own.
     */
    private ProgramTransformer mProgramTransformer;


    /**
     * Reference to local app settings.
     */
    private SettingService mSettingService;


    /**
     * Supplies the active user; fetches are only sent while one exists.
     */
    private UserService mUserService;

    /**
     * Portal url from local app settings.
     */
    private String mPortalClientUrl;

    /**
     * Context whose ContentResolver backs every provider call except getChannelProgramListCursor,
     * which uses the context passed to it.
     */
    private Context mContext;

    /**
     * Receives the cursor of the asynchronous channel list query; the receiver owns and must close
     * it.
     */
    public interface OnChannelProgramDbCursorQueryCallback {
        void onProgram(Cursor cursor);
    }

    /**
     * Carries the number of rows an update changed.
     */
    public interface OnProgramUpdateCompleteCallback{
        void onProgramUpdateComplete(int updateCount);
    }

    /**
     * Carries the number of rows the asynchronous delete removed.
     */
    public interface OnProgramsDeleteCompleteCallback{
        void onProgramDeleteComplete(int deleteCount);
    }

    public ProgramService(Context context) {
        mContext = context;
        mSettingService = new SettingService(context);
        // The portal URL is read once here, so settings changed later are not seen by this
        // instance.
        mPortalClientUrl = mSettingService.getSetting().getPortalClientUrl();
        mUserService = new UserService(mContext);
        mProgramTransformer = new ProgramTransformer();
    }

    /**
     * Sends an asynchronous GET for one channel's programs; the parsed response and any error
     * reach only the given listeners, and nothing is stored here.
     */
    public void loadChannelListPrograms(Channel channel,
                                        GsonRequest.SuccessListener<HttpStationResponse[], HttpStationRequest> successListener,
                                        CustomErrorListener<Channel> errorListener,
                                        long startTime, long updateTimestamp, int timeSpan, int programLimit) {

        User user = mUserService.getActiveUser();

        // Without an active user the method returns without sending a request, so neither listener
        // is ever called.
        if (user != null) {
            // Builds ".../rs/epg/stations/<epgStationId>/<startTime>_<timeSpan>"; for example,
            // station 42, startTime 1000 and timeSpan 3600 give "/rs/epg/stations/42/1000_3600".
            String url = mPortalClientUrl + String.format("/rs/epg/stations/%s/%s_%s",
                    channel.getEpgStationId(),
                    startTime,
                    timeSpan);

            // The request object travels with the HTTP call so the success listener can tell which
            // channel, sync timestamp and window the response belongs to.
            HttpStationRequest request = new HttpStationRequest();
            request.setEpgStationId(channel.getEpgStationId());
            request.setChannelId(channel.getChannelId());
            request.setUpdateTimestamp(updateTimestamp);
            // The window end is startTime plus timeSpan, 4600 in the example above, so both values
            // must use the same unit.
            request.setUnixTimeEndTime(timeSpan + startTime);
            request.setUrl(url);
            request.setProgramLimit(programLimit);

            GsonRequest<HttpStationResponse[], HttpStationRequest> jsObjRequest = new GsonRequest<>(
                    Request.Method.GET,
                    request,
                    HttpStationResponse[].class,
                    successListener,
                    errorListener,
                    null,
                    user);

            VolleyQueueSingleton.getInstance(mContext).getRequestQueue().add(jsObjRequest);
        }
    }


    /**
     * Programs that have already ended are returned untouched and without an id, so a caller can
     * tell whether a row was written by checking the id.
     */
    public Program insertProgram(Program program) {
        if (program.getEndTime().getTime() > Util.getUnixTimestampWithTimeZoneOffset()) {
            ContentValues values = mProgramTransformer.programToContentValues(program);
            Uri uri = mContext.getContentResolver().insert(ContentProviderContractPrograms.CONTENT_URI, values);
            // The provider returns the new row's URI, and its last path segment is parsed as the
            // row id.
            program.setId(Long.valueOf(uri.getLastPathSegment()));
        }
        return program;
    }

    /**
     * Each row is built with the lock transformer, not the full program transformer that
     * insertProgram uses; the return value is the count the provider reports.
     */
    public int bulkInsertProgram(List<Program> programList) {
        ContentValues[] valuesArray = new ContentValues[programList.size()];
        for (int i = 0; i < programList.size(); i++) {
            ContentValues values = mProgramTransformer.programLockToContentValues(programList.get(i));
            valuesArray[i] = values;
        }

        return mContext.getContentResolver().bulkInsert(ContentProviderContractPrograms.CONTENT_URI, valuesArray);
    }

    /**
     * Rows match on station id, channel id and item_type 1, so every stored copy of that program
     * on that channel is overwritten, and 0 means nothing matched.
     */
    public int updateProgram(Program program) {
        ContentValues values = mProgramTransformer.programToContentValues(program);
        String selection = "station_id=? AND item_type=? AND channel_id=?";
        String[] selectionArgs = {
                program.getStationId() + "",
                "1",
                program.getChannelId() + ""};
        return mContext.getContentResolver().update(ContentProviderContractPrograms.CONTENT_URI,
                values,
                selection,
                selectionArgs);
    }

    /**
     * Uses the same match as updateProgram but writes only the lock values.
     */
    public int updateProgramParentLockFlags(Program program) {
        ContentValues values = mProgramTransformer.programLockToContentValues(program);
        String selection = "station_id=? AND item_type=? AND channel_id=?";
        String[] selectionArgs = {
                program.getStationId() + "",
                "1",
                program.getChannelId() + ""};
        return mContext.getContentResolver().update(ContentProviderContractPrograms.CONTENT_URI,
                values,
                selection,
                selectionArgs);
    }

    /**
     * Deleting first leaves at most one item_type 2 or 3 row for the channel after this method or
     * insertProgramBusyItem runs, so each of them replaces the other.
     */
    public void insertProgramPaginationItem(long channelId) {
        removeProgramPaginationItem(channelId);
        ContentValues values = mProgramTransformer.paginationPaginateItemToContentValues(channelId);
        mContext.getContentResolver().insert(ContentProviderContractPrograms.CONTENT_URI, values);
    }

    public void insertProgramBusyItem(long channelId) {
        removeProgramPaginationItem(channelId);
        ContentValues values = mProgramTransformer.paginationBusyItemToContentValues(channelId);
        mContext.getContentResolver().insert(ContentProviderContractPrograms.CONTENT_URI, values);
    }

    public void removeProgramPaginationItem(long channelId) {
        // The parentheses keep the channel filter on both types, so only this channel's item_type
        // 2 and 3 rows are deleted.
        String where = "(item_type=? OR item_type=?) AND channel_id=?";
        String[] selectionArgs = {"3",
                "2",
                channelId + ""};
        mContext.getContentResolver().delete(ContentProviderContractPrograms.CONTENT_URI,
                where,
                selectionArgs);

    }

    /**
     * With no sort order, "last" is the final row in the provider's default order; null is
     * returned when the channel has no program rows.
     */
    public Program getLastProgram(long channelId) {
        String selection = "channel_id=? AND item_type=?";
        String[] selectionArgs = {channelId + "",
                "1"};
        Cursor cursor = mContext.getContentResolver().query(ContentProviderContractPrograms.CONTENT_URI,
                ContentProviderContractPrograms.PROJECTION,
                selection,
                selectionArgs,
                null);

        Program program = null;
        if (cursor.moveToLast()) {
            program = mProgramTransformer.cursorToProgram(cursor);
        }

        cursor.close();
        return program;
    }

    /**
     * Deletes the channel's programs stamped before the given update timestamp; for example, after
     * a sync stamped 500, rows still at 400 were not refreshed by that sync and are removed.
     */
    public int removeUnknownPrograms(long updateTimestamp, long channelId) {
        String selection = "update_timestamp<? AND channel_id=? AND item_type=?";
        String[] selectionArgs = {updateTimestamp + "",
                channelId + "",
                "1"};
        return mContext.getContentResolver().delete(ContentProviderContractPrograms.CONTENT_URI,
                selection,
                selectionArgs);
    }

    /**
     * Runs the delete on the calling thread and compares end times with the offset-adjusted
     * current time; marker rows are never removed because item_type must be 1.
     */
    public int removeProgramsPassedEndtimeSynchronously() {
        String selection = "endtime<? AND item_type=?";

        String[] selectionArgs = {Util.getUnixTimestampWithTimeZoneOffset() + "",
                "1"};

        return mContext.getContentResolver().delete(ContentProviderContractPrograms.CONTENT_URI,
                selection,
                selectionArgs);
    }

    /**
     * "Current" here means the stored program with the earliest start time; it is not compared
     * with now, so this relies on ended programs having already been deleted.
     */
    public Program getCurrentProgram(Channel channel) {
        Program program = null;
        if (channel != null) {
            String selection = "channel_id=? AND item_type=?";
            String[] selectionArgs = {channel.getChannelId() + "",
                    "1"};

            String sortOrder = "starttime ASC, item_type DESC";
            // LIMIT 1 is appended to the sort order, so at most one row comes back.
            Cursor cursor = mContext.getContentResolver().query(ContentProviderContractPrograms.CONTENT_URI,
                    ContentProviderContractPrograms.PROJECTION,
                    selection,
                    selectionArgs,
                    sortOrder + " LIMIT 1");
            ProgramTransformer programTransformer = new ProgramTransformer();
            // On an empty cursor, isAfterLast is true right away, so the loop is skipped and null
            // is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                program = programTransformer.cursorToProgram(cursor);
                if (program.getItemType() == ContentProviderContractPrograms.TYPE_CONTENT)
                    break;

                cursor.moveToNext();
            }

            cursor.close();
        }
        return program;
    }

    /**
     * Unlike the synchronous overload, a null channel is not checked here. AsyncQueryHandler sends
     * its result to the thread that created it, so that thread needs a Looper.
     */
    public void getCurrentProgram(final Channel channel, final EpgController.OnProgramDbQueryCallback callback) {
        // As in the synchronous overload, only item_type 1 rows are read, so with LIMIT 1 the
        // callback never receives a pagination or busy row as the program.
        String selection = "channel_id=? AND item_type=?";
        String[] selectionArgs = {channel.getChannelId() + "", "1"};

        String sortOrder = "starttime ASC, item_type DESC";
        AsyncQueryHandler asyncQueryHandler = new AsyncQueryHandler(mContext.getContentResolver()) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                super.onQueryComplete(token, cookie, cursor);
                // The callback gets null when the channel has no program rows.
                if (callback != null) {
                    Program program = null;
                    ProgramTransformer programTransformer = new ProgramTransformer();
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {

                        program = programTransformer.cursorToProgram(cursor);
                        if (program.getItemType() == ContentProviderContractPrograms.TYPE_CONTENT)
                            break;

                        cursor.moveToNext();
                    }

                    cursor.close();
                    callback.onProgram(program);
                }
            }
        };
        asyncQueryHandler.startQuery(0,
                null,
                ContentProviderContractPrograms.CONTENT_URI,
                ContentProviderContractPrograms.PROJECTION,
                selection,
                selectionArgs,
                sortOrder + " LIMIT 1");
    }

    /**
     * The cutoff time is taken when the call is made, not when the background delete runs; the
     * callback, if given, gets the number of deleted rows.
     */
    public void removeProgramsPassedEndtimeAsynchronously(final OnProgramsDeleteCompleteCallback onProgramsDeleteCompleteCallback) {
        String selection = "endtime<? AND item_type=?";

        String[] selectionArgs = {Util.getUnixTimestampWithTimeZoneOffset() + "",
                "1"};

        AsyncQueryHandler asyncQueryHandler = new AsyncQueryHandler(mContext.getContentResolver()) {
            @Override
            protected void onDeleteComplete(int token, Object cookie, int result) {
                super.onDeleteComplete(token, cookie, result);
                if (onProgramsDeleteCompleteCallback != null) {
                    onProgramsDeleteCompleteCallback.onProgramDeleteComplete(result);
                }
            }
        };

        asyncQueryHandler.startDelete(0,
                null,
                ContentProviderContractPrograms.CONTENT_URI,
                selection,
                selectionArgs);
    }

    /**
     * Appending the id to the content URI addresses a single row, so no selection is needed.
     */
    public Program getProgram(long programId) {
        Cursor cursor = mContext.getContentResolver().query(ContentUris.withAppendedId(ContentProviderContractPrograms.CONTENT_URI, programId),
                ContentProviderContractPrograms.PROJECTION,
                null,
                null,
                null);

        Program program = mProgramTransformer.cursorToProgramLastElement(cursor);
        cursor.close();
        return program;
    }

    /**
     * Uses the same station id, channel id and item_type 1 match as updateProgram, so it reads
     * back the row an update would change.
     */
    public Program getProgram(String stationId, long channelId) {
        String selection = "station_id=? AND item_type=? AND channel_id=?";
        String[] selectionArgs = {
                stationId + "",
                "1",
                channelId + ""};
        Cursor cursor = mContext.getContentResolver().query(ContentProviderContractPrograms.CONTENT_URI,
                ContentProviderContractPrograms.PROJECTION,
                selection,
                selectionArgs,
                null);

        Program program = mProgramTransformer.cursorToProgramLastElement(cursor);
        cursor.close();
        return program;
    }

    /**
     * With no item_type filter, marker rows are listed too; item_type DESC puts them before a
     * program with the same start time. A limit of 0 or less means no limit; a limit of 20 gives
     * "starttime ASC, item_type DESC LIMIT 20".
     */
    public CursorLoader getChannelProgramListCursorLoader(long channelId, int limit) {
        String where = "channel_id=?";
        String[] whereValues = {channelId + ""};

        String sort;
        if (limit > 0) {
            sort = "starttime ASC, item_type DESC LIMIT "
                    + limit;
        } else {
            sort = "starttime ASC, item_type DESC";
        }

        return new CursorLoader(mContext, ContentProviderContractPrograms.CONTENT_URI,
                ContentProviderContractPrograms.PROJECTION,
                where,
                whereValues,
                sort);
    }

    /**
     * Runs on the calling thread, and the caller must close the returned cursor.
     */
    public Cursor getChannlProgramListCursor(long channelId, int limit, boolean isOnlyPrograms) {
        String selection = "channel_id=?";
        String[] selectionArs = {channelId + ""};

        // The extra placeholder needs a second argument, so the argument array is rebuilt rather
        // than extended.
        if (isOnlyPrograms) {
            selection += " AND item_type=?";
            selectionArs = new String[]{channelId + "", "1"};
        }

        return mContext.getContentResolver().query(ContentProviderContractPrograms.CONTENT_URI, ContentProviderContractPrograms.PROJECTION,
                selection,
                selectionArs,
                "starttime ASC, item_type DESC" + (limit > 0 ? " LIMIT " + limit : ""));
    }

    /**
     * Same query and limit rules as the CursorLoader method, but the cursor is handed unclosed to
     * the callback, which must close it.
     */
    public void getChannelProgramListCursor(long channelId, int limit, Context context, final OnChannelProgramDbCursorQueryCallback callback) {
        AsyncQueryHandler asyncQueryHandler = new AsyncQueryHandler(context.getContentResolver()) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                super.onQueryComplete(token, cookie, cursor);
                if (callback != null) {
                    callback.onProgram(cursor);

                }
            }
        };

        String where = "channel_id=?";
        String[] whereValues = {channelId + ""};

        String sort;
        if (limit > 0) {
            sort = "starttime ASC, item_type DESC LIMIT "
                    + limit;
        } else {
            sort = "starttime ASC, item_type DESC";
        }

        asyncQueryHandler.startQuery(0,
                null,
                ContentProviderContractPrograms.CONTENT_URI,
                ContentProviderContractPrograms.PROJECTION,
                where,
                whereValues,
                sort);
    }

    /**
     * A null selection removes every row, marker rows included.
     */
    public void deleteAllPrograms() {
        mContext.getContentResolver().delete(ContentProviderContractPrograms.CONTENT_URI,
                null,
                null);
    }

    /**
     * Whole hours since the epoch in UTC, with no time zone offset; the int product 3,600,000 fits
     * easily.
     */
    public long getHoursFromUnixTimestamp() {
        long currentTimestamp = Calendar.getInstance().getTimeInMillis();
        return currentTimestamp / (1000 * 60 * 60);
    }

    public long getHoursFromUnixTimestamp(long timestamp) {
        // Integer division truncates; for example, 7,200,000 ms gives 2 and 7,199,999 ms gives 1.
        return timestamp / (1000 * 60 * 60);
    }

    public int getTimeZoneOffsetInHours() {
        // The offset includes daylight saving at the current moment and is truncated to whole
        // hours, so +5:30 (19,800,000 ms) gives 5.
        return Calendar.getInstance().getTimeZone().getOffset(System.currentTimeMillis()) / (1000 * 60 * 60);
    }

}
