/*
 * Manages TV channels for the active user by combining portal HTTP calls, sent through the shared
 * Volley queue, with reads and writes on the channels content provider. Lists of channels come
 * back as synchronous cursors, CursorLoaders, or AsyncQueryHandler callbacks, and favorites are
 * rows whose visible_favorite is 1. Favorites are ordered by sort_order_favorites, then
 * sort_order, then _id, and the full list by sort_order, then _id. The active user's EPG update
 * timestamp is the shared state: notifyChannelsUpdated stamps it and isTimeToUpdateChannels
 * compares it with a one-minute interval. Now and next program data is read through ProgramService
 * and written back to the channel row.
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
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evlazo.android.fokusonlibrary.access.http.CustomErrorListener;
import com.evlazo.android.fokusonlibrary.access.http.GsonRequest;
import com.evlazo.android.fokusonlibrary.access.http.VolleyQueueSingleton;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractChannels;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractPrograms;
import com.evlazo.android.fokusonlibrary.access.model.HttpChannelLockRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpChannelLockResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpChannelRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpChannelResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpPlaybackInfoChannelRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpPlaybackInfoChannelResponse;
import com.evlazo.android.fokusonlibrary.api.EpgController;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.Program;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.transformer.ChannelTransformer;
import com.evlazo.android.fokusonlibrary.transformer.ProgramTransformer;
import com.evlazo.android.fokusonlibrary.util.Util;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayer;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Channel service. This class contains methods to perform actions on channel level.
 */
public class ChannelService extends BaseService {
    private ProgramService mProgramService;
    private UserService mUserService;
    private ChannelTransformer mChannelTransformer;
    /**
     * Portal base URL, read once in the constructor, so a later change to the setting is not seen
     * by an existing instance.
     */
    private String mPortalUrl;
    private Context mContext;
    private SettingService mSettingService;
    private static final String TAG = "ChannelService";
    /**
     * Minimum gap in milliseconds between EPG refreshes, measured from the user's stored EPG
     * update timestamp.
     */
    private static final long UPDATE_INTERVAL = 60000;  // one minute

    /**
     * Receives the cursor from an asynchronous query; the receiver then owns the cursor and must
     * close it.
     */
    public interface OnDbCursorQueryCallback {
        void onCursorLoaded(Cursor cursor);
    }

    /**
     * Constructor
     *
     * @param context
     */
    public ChannelService(Context context) {
        mContext = context;
        mSettingService = new SettingService(mContext);
        // The setting is read before the transformer and sub-services are built, and every URL
        // this class builds starts with this value.
        mPortalUrl = mSettingService.getSetting().getPortalClientUrl();
        mChannelTransformer = new ChannelTransformer(mContext, mSettingService.getSetting());
        mProgramService = new ProgramService(mContext);
        mUserService = new UserService(mContext);
    }

    /**
     * Get favorite channel from database based on cursor position.
     *
     * @param position
     * @return
     */
    public Channel getFavoriteChannelByPosition(int position) {
        Cursor cursor = getFavoriteChannelListCursor();
        // The cursor is moved to the position without checking the result, so the position must be
        // within the current favorites count.
        cursor.moveToPosition(position);
        Channel channel = mChannelTransformer.cursorToChannel(cursor);
        cursor.close();
        return channel;
    }

    /**
     * Get cursor position in the favorite list based on channel object. Returns 0 if not found.
     *
     * @param channel
     * @return
     */
    public int getPositionByChannel(Channel channel) {
        Cursor cursor = getFavoriteChannelListCursor();
        // Stays 0 when no favorite matches, which cannot be told apart from a match in the first
        // row.
        int position = 0;
        while (cursor.moveToNext()) {
            Channel compareChannel = mChannelTransformer.cursorToChannel(cursor);
            // Matches on channel id, not on database row id, so the result is that channel's index
            // in the favorites order.
            if (compareChannel.getChannelId() == channel.getChannelId()) {
                position = cursor.getPosition();
                break;
            }
        }

        cursor.close();
        return position;
    }

    public boolean isTimeToUpdateChannels() {
        User user = mUserService.getActiveUser();
        // With no active user this returns false, so no refresh is reported as due.
        if (user != null) {
            // For example, a stored timestamp of 1,000,000 reports true only once the clock passes
            // 1,060,000.
            return System.currentTimeMillis() > (user.getEpgUpdateTimestamp() + UPDATE_INTERVAL);
        }
        return false;
    }

    public void loadChannels(String model, GsonRequest.SuccessListener<HttpChannelResponse[], HttpChannelRequest> successListener, Response.ErrorListener errorListener) {
        User user = mUserService.getActiveUser();

        // Prepare URL
        HttpChannelRequest request = new HttpChannelRequest();
        // Requests the channel list from the portal's channels endpoint.
        request.setUrl(mPortalUrl + "/auth/rs/channels");

        // Prepare parameters
        Map<String, String> param = new HashMap<>();
        // Query parameters pass the caller's model and limit the results to subscribed TV
        // channels.
        param.put("model", model);
        param.put("subscribed", "true");
        param.put("type", "TV");

        RequestQueue queue = VolleyQueueSingleton.getInstance(mContext).getRequestQueue();
        GsonRequest gsonRequest = new GsonRequest(Request.Method.GET, request, HttpChannelResponse[].class, successListener, errorListener, param, user);
        queue.add(gsonRequest);
    }

    /**
     * Synchronized on this instance, so concurrent calls do not interleave the read and update of
     * the user row.
     */
    public synchronized void notifyChannelsUpdated() {
        User user = mUserService.getActiveUser();
        if (user != null) {
            // Stamps the current time, which isTimeToUpdateChannels compares against to hold off
            // the next refresh for a minute.
            user.setEpgUpdateTimestamp(System.currentTimeMillis());
            mUserService.update(user);
        }
    }

    /******************************************************************
     * Volley requests
     *******************************************************************/

    /**
     * Use this method to get Media URL
     * @param channel
     * @param player
     * @param sessionId
     * @param successListener
     * @param errorListener
     */
    public void getPlaybackInfo(Channel channel, FoMediaPlayer player, String sessionId, GsonRequest.SuccessListener<HttpPlaybackInfoChannelResponse, HttpPlaybackInfoChannelRequest> successListener, Response.ErrorListener errorListener){
        String urlPath ="/auth/rs/channels/%s/play";
        // The channel id fills the path, so channel 42 gives the portal URL followed by
        // /auth/rs/channels/42/play.
        String url = mPortalUrl + String.format(urlPath, channel.getChannelId());
        final User user = mUserService.getActiveUser();

        HttpPlaybackInfoChannelRequest request = new HttpPlaybackInfoChannelRequest();
        request.setUrl(url);
        RequestQueue queue = VolleyQueueSingleton.getInstance(mContext).getRequestQueue();
        // No query parameters are sent; the active user is passed with the request.
        GsonRequest volleyRequest = new GsonRequest(Request.Method.GET, request, HttpPlaybackInfoChannelResponse.class, successListener, errorListener, null, user);
        // The session id and the player version are sent as headers alongside the request.
        volleyRequest.addHeader("X-Playback-Session-Id", sessionId );
        volleyRequest.addHeader("X-Device-Model", player.getFoPlayerVersion());
        queue.add(volleyRequest);
    }

    /******************************************************************
     * Cursor based requests
     *******************************************************************/

    /**
     * Get channel object based on channel_id, with scaled logo dimensions.
     *
     * @param channelId Long representing channel_id to find channel for
     * @param height Value scaled for the channel logo
     * @param width Value scaled for the channel logo
     * @return Channel or null if not found
     */
    public Channel getChannelFromChannelId(long channelId, int height, int width) {
        String[] where = new String[1];
        where[0] = channelId + "";
        // Matches on the channel_id column, not the row id, with the id bound as a text argument.
        Cursor cursor = mContext.getContentResolver().query(ContentProviderContractChannels.CONTENT_URI, ContentProviderContractChannels.PROJECTION, "channel_id=?", where, null);
        cursor.moveToFirst();
        Channel channel = null;
        // A count of 0 leaves the result null instead of reading from an empty cursor.
        if (cursor.getCount() > 0) {
            // The requested logo height and width are scaled for the device through
            // Util.convertWithScale before the transformer uses them.
            channel = mChannelTransformer.cursorToChannel(cursor, Util.convertWithScale(mContext, height), Util.convertWithScale(mContext, width));
        }
        cursor.close();
        return channel;
    }

    /**
     * Get channel object based on channel_id.
     *
     * @param channelId Long representing channel_id to find channel for
     * @return Channel or null if not found
     */
    public Channel getChannelFromChannelId(long channelId) {
        String[] where = new String[1];
        where[0] = channelId + "";
        Cursor cursor = mContext.getContentResolver().query(ContentProviderContractChannels.CONTENT_URI, ContentProviderContractChannels.PROJECTION, "channel_id=?", where, null);
        cursor.moveToFirst();
        Channel channel = null;
        if (cursor.getCount() > 0) {
            channel = mChannelTransformer.cursorToChannel(cursor);
        }
        cursor.close();
        return channel;
    }

    /**
     * Get channel object based on database row id
     *
     * @param id
     * @return
     */
    public Channel getChannel(long id) {
        // Addresses the row by its _id appended to the content URI, so no selection is needed.
        Cursor cursor = mContext.getContentResolver().query(ContentUris.withAppendedId(ContentProviderContractChannels.CONTENT_URI, id), ContentProviderContractChannels.PROJECTION, null, null, null);
        cursor.moveToFirst();
        // Reads the first row without checking the count, so the id must exist.
        Channel channel = mChannelTransformer.cursorToChannel(cursor);
        cursor.close();

        return channel;
    }

    /**
     * Get favorite channel object
     *
     * @param id
     * @return
     */
    public Channel getFavoriteChannel(long id) {
        String[] arguments = new String[1];
        arguments[0] = "1";
        // Combines the row-id URI with the favorite filter, so only a row that has that _id and is
        // a favorite is returned.
        Cursor cursor = mContext.getContentResolver().query(ContentUris.withAppendedId(ContentProviderContractChannels.CONTENT_URI, id), ContentProviderContractChannels.PROJECTION, "visible_favorite=?", arguments, null);
        cursor.moveToFirst();
        Channel channel = mChannelTransformer.cursorToChannel(cursor);
        cursor.close();

        return channel;
    }

    /**
     * Get channel list cursor loader. Cursor loader is initialized by calling method.
     *
     * @return
     */
    public CursorLoader getChannelListCursorLoader() {
        // The returned loader has not been started; the caller registers and starts it.
        return new CursorLoader(mContext, ContentProviderContractChannels.CONTENT_URI, ContentProviderContractChannels.PROJECTION, null, null, "sort_order, _id");
    }

    /**
     * Get favorite channel list cursor loader.
     *
     * @return
     */
    public CursorLoader getFavoriteChannelListCursorLoader() {
        String[] arguments = new String[1];
        arguments[0] = "1";
        // Uses the same filter and order as the synchronous and asynchronous favorite queries, so
        // positions agree across all three.
        return new CursorLoader(mContext, ContentProviderContractChannels.CONTENT_URI, ContentProviderContractChannels.PROJECTION, "visible_favorite=?", arguments, "sort_order_favorites, sort_order, _id");
    }

    /**
     * Synchronous Get channel list cursor.
     *
     * @return
     */
    public Cursor getChannelListCursor() {
        return mContext.getContentResolver().query(ContentProviderContractChannels.CONTENT_URI, ContentProviderContractChannels.PROJECTION, null, null, "sort_order, _id");
    }

    /**
     * Synchronous Get favorite channel list cursor.
     *
     * @return
     */
    public Cursor getFavoriteChannelListCursor() {
        String[] arguments = new String[1];
        arguments[0] = "1";
        // The caller must close the returned cursor; getFavoriteChannelByPosition and
        // getPositionByChannel do so after use.
        return mContext.getContentResolver().query(ContentProviderContractChannels.CONTENT_URI, ContentProviderContractChannels.PROJECTION, "visible_favorite=?", arguments, "sort_order_favorites, sort_order, _id");
    }

    /**
     * Asynchronous. Get favorite channel list cursor.
     */
    public void getFavoriteChannelListCursor(final OnDbCursorQueryCallback callback) {
        // The handler runs the query off the calling thread and calls onQueryComplete with the
        // cursor when it finishes.
        AsyncQueryHandler handler = new AsyncQueryHandler(mContext.getContentResolver()) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                super.onQueryComplete(token, cookie, cursor);
                // A null callback is allowed; the query still runs, but no one receives the
                // cursor.
                if (callback != null) {
                    callback.onCursorLoaded(cursor);
                }
            }
        };

        String[] arguments = new String[1];
        arguments[0] = "1";
        // Token 0 and a null cookie are passed because the handler serves this single query.
        handler.startQuery(0, null, ContentProviderContractChannels.CONTENT_URI, ContentProviderContractChannels.PROJECTION, "visible_favorite=?", arguments, "sort_order_favorites, sort_order, _id");
    }

    /**
     * Asynchronous. Get channel list with the given sort order, or the default one if null.
     */
    public void getChannelListCursorAsync(final OnDbCursorQueryCallback callback, String condition) {
        AsyncQueryHandler handler = new AsyncQueryHandler(mContext.getContentResolver()) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                super.onQueryComplete(token, cookie, cursor);
                if (callback != null) {
                    callback.onCursorLoaded(cursor);
                }
            }
        };

        // The condition is used as the ORDER BY clause, not as a row filter; null falls back to
        // the default list order.
        String order = (condition == null) ? "sort_order, _id" : condition;
        // No selection is given, so every channel row is returned.
        handler.startQuery(0, null, ContentProviderContractChannels.CONTENT_URI, ContentProviderContractChannels.PROJECTION, null, null, order);
    }

     /******************************************************************
     * Content Provider methods
     *******************************************************************/


     /**
      * Get channel list cursor form ContentProvider.
      */
    public void getChannelListCursorAsync(final OnDbCursorQueryCallback callback) {
        getChannelListCursorAsync(callback, null);
    }

    /**
     * Remove all channels older than the input timestamp
     *
     * @param timstamp
     * @return
     */
    public int removeObsoleteChannels(long timstamp) {
        String ArgFilter = timstamp + "";
        String[] arg = new String[1];
        arg[0] = ArgFilter;

        // Deletes every channel row whose update_timestamp is below the given value and returns
        // the number of rows deleted.
        return mContext.getContentResolver().delete(ContentProviderContractChannels.CONTENT_URI, "update_timestamp<?", arg);
    }

    /**
     * Insert channel in database.
     *
     * @param channel
     * @return
     */
    public Channel insertChannel(Channel channel) {
        // Both flags are true, so the timestamp and parental-control fields are written on insert.
        ContentValues cv = mChannelTransformer.channelToContentValues(channel, true, true);
        Uri uri = mContext.getContentResolver().insert(ContentProviderContractChannels.CONTENT_URI, cv);
        // The new row id is read from the last path segment of the returned URI and stored on the
        // channel.
        channel.setId(Long.valueOf(uri.getLastPathSegment()));
        return channel;
    }

    /**
     * Update Channel object in database.
     *
     * @param channel
     * @param context
     * @param updateTimestamp
     * @param callback
     */
    public void updateChannelAsync(Channel channel, Context context, boolean updateTimestamp, final EpgController.OnChannelDbUpdateCallback callback) {
        // Uses the resolver of the context passed in rather than the service's own context.
        AsyncQueryHandler handler = new AsyncQueryHandler(context.getContentResolver()) {
            @Override
            protected void onUpdateComplete(int token, Object cookie, int result) {
                super.onUpdateComplete(token, cookie, result);
                if (callback != null) {
                    // Receives the number of rows the update changed, which is 0 if no row has
                    // that channel_id.
                    callback.onChannlUpdated(result);
                }
            }
        };

        // Parental-control fields are always written here; only the timestamp depends on the
        // caller's flag.
        ContentValues cv = mChannelTransformer.channelToContentValues(channel, updateTimestamp, true);
        String ArgFilter = channel.getChannelId() + "";
        String[] arg = new String[1];
        arg[0] = ArgFilter;
        // Rows are matched by channel_id, so one call updates every row that carries that channel
        // id.
        handler.startUpdate(0, null, ContentProviderContractChannels.CONTENT_URI, cv, "channel_id=?", arg);
    }

    /**
     * Update Channel object in database.
     *
     * @param channel
     */
    public int updateChannelSynchronous(Channel channel, boolean updateTimestamp, boolean parentalControl) {
        // Unlike the asynchronous update, the caller decides here whether parental-control fields
        // are written.
        ContentValues cv = mChannelTransformer.channelToContentValues(channel, updateTimestamp, parentalControl);
        String ArgFilter = channel.getChannelId() + "";
        String[] arg = new String[1];
        arg[0] = ArgFilter;
        return mContext.getContentResolver().update(ContentProviderContractChannels.CONTENT_URI, cv, "channel_id=?", arg);
    }

    /**
     * Update Channel parental control fields in database.
     *
     * @param channel
     */
    public int updateChannelParentalLockFlags(Channel channel) {
        // Writes only the lock-related values built by the transformer, so other channel columns
        // are left as they are.
        ContentValues cv = mChannelTransformer.channelLockToContentValues(channel);
        String ArgFilter = channel.getChannelId() + "";
        String[] arg = new String[1];
        arg[0] = ArgFilter;
        return mContext.getContentResolver().update(ContentProviderContractChannels.CONTENT_URI, cv, "channel_id=?", arg);
    }

    /**
     * Update Channel favorite fields in database.
     *
     * @param channel
     */
    public int updateChannelFavorite(Channel channel) {
        // Writes only the favorite-related values, matched by channel_id, and returns the count of
        // rows changed.
        ContentValues cv = mChannelTransformer.channelFavoritesToContentValues(channel);
        String ArgFilter = channel.getChannelId() + "";
        String[] arg = new String[1];
        arg[0] = ArgFilter;
        return mContext.getContentResolver().update(ContentProviderContractChannels.CONTENT_URI, cv, "channel_id=?", arg);
    }

    public int deleteAllChannels() {
        // A null selection deletes every row in the channels table; the return value is the count
        // removed.
        return mContext.getContentResolver().delete(ContentProviderContractChannels.CONTENT_URI, null, null);
    }    

    /**
     * Parse the single digit right before the last comma of a too-many-concurrent-streams
     * error message. Returns -1 if it cannot be parsed.
     *
     * @param errorMessage
     * @return
     */
    public int parseToManyConcurrentStreamsMessage(String errorMessage) {
        if (!(errorMessage == null) && errorMessage.length() > 0) {
            // Only the character just before the last comma is read, so "limit 3, reached" gives
            // 3.
            int posHit = errorMessage.lastIndexOf(",");
            // Position 0 is excluded because there is no character before a leading comma.
            if (posHit > 0) {
                try {
                    String digit = errorMessage.substring(posHit - 1, posHit);
                    // A character that is not a digit makes parseInt throw; the exception is
                    // swallowed and -1 is returned.
                    return Integer.parseInt(digit);
                } catch (Exception e) {

                }
            }
        }
        return -1;
    }

    public void updateChannelNowNextPrograms(final Channel channel) {
        final ProgramTransformer transformer = new ProgramTransformer();
        // Update channel programs (now and next)
        if(channel != null) {
            // Asks ProgramService for this channel's programs with 2 as the count argument and
            // processes the cursor in the callback.
            mProgramService.getChannelProgramListCursor(channel.getChannelId(), 2, mContext, new ProgramService.OnChannelProgramDbCursorQueryCallback() {
                @Override
                public void onProgram(Cursor cursor) {
                    Program program;

                    // Reset current program defaults
                    channel.setProgramNowStartTime(new Date(0));
                    channel.setProgramNowTitle("");

                    channel.setProgramNextStartTime(new Date(0));
                    channel.setProgramNextTitle("");

                    // Process cursor
                    int programNowCount = 0;

                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        program = transformer.cursorToProgram(cursor);
                        // Only items of type 1 are taken as programs
                        if (program.getItemType() == ContentProviderContractPrograms.TYPE_CONTENT) {
                            // The first content item becomes the now program and the second
                            // becomes next, and the loop ends after the second.
                            if (programNowCount == 0) {
                                channel.setProgramNowTitle(program.getTitle());
                                channel.setProgramNowStartTime(program.getStartTime());
                                channel.setProgramNowEndTime(program.getEndTime());
                                programNowCount++;
                            } else {
                                channel.setProgramNextTitle(program.getTitle());
                                channel.setProgramNextStartTime(program.getStartTime());
                                channel.setProgramNextEndTime(program.getEndTime());
                                break;
                            }
                        }
                        cursor.moveToNext();
                    }
                    cursor.close();

                    // Writes the new now and next fields without touching the update timestamp and
                    // with no completion callback.
                    updateChannelAsync(channel, mContext, false, null);
                }
            });
        }
    }

    public void loadChannelLocks(String model, GsonRequest.SuccessListener<HttpChannelLockResponse[], HttpChannelLockRequest> successListener, Response.ErrorListener errorListener){

        // Builds a new UserService for the lookup rather than using the one held in mUserService.
        UserService userService = new UserService(mContext);
        User user = userService.getActiveUser();

        // Prepare URL
        HttpChannelLockRequest request = new HttpChannelLockRequest();
        request.setUrl(mPortalUrl + "/auth/rs/locks");
        // The model is stored on the request object rather than sent as a query parameter.
        request.setFoMediaPlayer(model);
        // A GET request with no extra parameters; the response is parsed as an array of lock
        // entries.
        GsonRequest httpChannelLockRequest = new GsonRequest(Request.Method.GET, request, HttpChannelLockResponse[].class, successListener, errorListener, null, user);

        RequestQueue queue = VolleyQueueSingleton.getInstance(mContext).getRequestQueue();
        queue.add(httpChannelLockRequest);
    }

    public void setChannelLock(Channel channel, boolean locked, GsonRequest.SuccessListener<HttpChannelLockResponse, HttpChannelLockRequest> successListener, CustomErrorListener<Channel> errorListener){
        UserService userService = new UserService(mContext);
        User user = userService.getActiveUser();

        // Prepare URL and fields
        HttpChannelLockRequest request = new HttpChannelLockRequest();
        // The channel id, channel, and lock flag are set on the request object, which also serves
        // as the JSON body.
        request.setChannelId(channel.getChannelId());
        request.setChannel(channel);
        request.setLocked(locked);
        request.setUrl(mPortalUrl + "/auth/rs/locks");

        // POSTs to the same locks endpoint used for reading locks, with a channel-specific error
        // listener.
        GsonRequest httpChannelLockRequest = new GsonRequest(Request.Method.POST, request, HttpChannelLockResponse.class, successListener, errorListener, null, user);

        // Only fields marked with Gson's Expose annotation go into the body, so the other request
        // fields stay out of the JSON.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        httpChannelLockRequest.setBodyContentType("application/json");
        httpChannelLockRequest.addBody(gson.toJson(request));

        RequestQueue queue = VolleyQueueSingleton.getInstance(mContext).getRequestQueue();
        queue.add(httpChannelLockRequest);
    }

}
