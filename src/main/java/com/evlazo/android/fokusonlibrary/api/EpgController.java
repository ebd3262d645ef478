package com.evlazo.android.fokusonlibrary.api;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evlazo.android.fokusonlibrary.access.http.CustomErrorListener;
import com.evlazo.android.fokusonlibrary.access.http.GsonRequest;
import com.evlazo.android.fokusonlibrary.access.http.NetworkStatus;
import com.evlazo.android.fokusonlibrary.access.http.VolleyService;
import com.evlazo.android.fokusonlibrary.access.model.HttpChannelLockRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpChannelLockResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpChannelRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpChannelResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpFavoriteRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpFavoriteResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpStationRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpStationResponse;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.ChannelLock;
import com.evlazo.android.fokusonlibrary.model.Favorite;
import com.evlazo.android.fokusonlibrary.model.Program;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.service.AsyncTaskThreadPool;
import com.evlazo.android.fokusonlibrary.service.ChannelService;
import com.evlazo.android.fokusonlibrary.service.FavoritesService;
import com.evlazo.android.fokusonlibrary.service.NpvrService;
import com.evlazo.android.fokusonlibrary.service.ProgramService;
import com.evlazo.android.fokusonlibrary.service.SettingService;
import com.evlazo.android.fokusonlibrary.service.UserService;
import com.evlazo.android.fokusonlibrary.transformer.ChannelTransformer;
import com.evlazo.android.fokusonlibrary.transformer.FavoritesTransformer;
import com.evlazo.android.fokusonlibrary.transformer.ProgramTransformer;
import com.evlazo.android.fokusonlibrary.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton reached through getInstance. Most collaborators are static fields that every
 * getInstance call replaces, so instance methods always use the services built from the most
 * recent context passed in.
 */
public class EpgController extends BaseController {

    private final static String TAG = "EpgController";
    /**
     * Created on the first getInstance call and returned unchanged by every later call.
     */
    private static EpgController sInstance = null;
    /**
     * Holds at most one listener; registering another replaces it, and the unregister method
     * simply sets it to null.
     */
    private OnEpgChannelLockListener mOnEpgChannelLockListener;
    private OnFavoritesListener mOnFavoritesListener;
    /**
     * This field and the service and transformer fields below are rebuilt on every getInstance
     * call, not only on the first.
     */
    private static ProgramService mProgramService;
    private static ChannelService mChannelService;
    private static SettingService mSettingService;
    private static UserService sUserService;
    private static ChannelTransformer mChannelTransformer;
    private static ProgramTransformer mProgramTransformer;
    private static FavoritesService mFavoritesService;
    /**
     * Setting snapshot taken at the last getInstance call; updateNowNextPrograms and
     * updateProgramParentalLocksSynchronously use it, while the background tasks read
     * mSettingService.getSetting() afresh.
     */
    private static Setting sConstructorSetting;
    /**
     * Lock states from the most recent successful channel-lock request, merged into channels by
     * AddChannelToDbAsyncTask. It starts as an empty array, so the merge loop does nothing until a
     * lock response has arrived, and it keeps the last response when later loads skip the lock
     * request.
     */
    private HttpChannelLockResponse[] mHttpChannelLockResponse = new HttpChannelLockResponse[0];
    /**
     * Keyed by listener hashCode, so two listeners with equal hash codes share one slot and the
     * later registration wins.
     */
    private static SparseArray<OnEpgLoaderListener> mOnEpgLoaderListeners;
    /**
     * This array and the two below share keys (the listener's hashCode): the listener, the channel
     * it registered for, and that channel's current program at registration time.
     */
    private static SparseArray<OnEpgParentalLockChangeListener> mOnEpgSessionChangeListeners;

    private static SparseArray<Channel> mOnEpgSessionChangeChannels;
    private static SparseArray<Program> mOnEpgSessionChangePrograms;
    /**
     * Channel for which a parental-lock session is open; any expiry check clears it once the
     * heartbeat is older than 120000 milliseconds.
     */
    private Channel mChannelUnlocked = null;
    /**
     * Zero means no heartbeat yet, so any expiry check treats the session as already expired.
     */
    private long mParentalControlHeartbeatTimestamp = 0;

    /**
     * Interface definition for callback to be invoked when a ChannelLock update
     * on the backend server has completed with or without success
     */
    public interface OnEpgChannelLockListener {
        /**
         * Callback method to be invoked when a ChannelLock update has completed
         *
         * @param status Returns NetworkStatus object containing status of finished Volley request
         */
        public void onEpgChannelLockUpdated(NetworkStatus status, Channel channel);
    }

    /**
     * Sets the context on every call. Only the first call creates the instance and the four
     * listener arrays; every call rebuilds the services and transformers with the current context
     * and re-reads the setting. Calling it again with a different context therefore changes which
     * context all later work uses.
     */
    public static EpgController getInstance(Context context) {
        setContext(context);

        if (sInstance == null) {
            sInstance = new EpgController();
            mOnEpgLoaderListeners = new SparseArray<EpgController.OnEpgLoaderListener>();
            mOnEpgSessionChangeChannels = new SparseArray<Channel>();
            mOnEpgSessionChangeListeners = new SparseArray<EpgController.OnEpgParentalLockChangeListener>();
            mOnEpgSessionChangePrograms = new SparseArray<Program>();
        }
        // Rebuilding here on each call means service objects created earlier are dropped and later
        // calls go through the new ones.
        mProgramService = new ProgramService(getContext());
        mChannelService = new ChannelService(getContext());
        mSettingService = new SettingService(getContext());
        // The transformer gets the setting as it is at this moment; changes to the setting made
        // later reach it only on the next getInstance call.
        mChannelTransformer = new ChannelTransformer(getContext(), mSettingService.getSetting());
        mProgramTransformer = new ProgramTransformer();
        sUserService = new UserService(getContext());
        mFavoritesService = new FavoritesService();
        sConstructorSetting = mSettingService.getSetting(); // cached setting
        return sInstance;
    }

    /**
     * Provides app logic a way to get informed whenever channels or programs has updated.
     *
     * @param listener Listener that will be invoked on data updated events
     */
    public void registerEpgLoaderListener(OnEpgLoaderListener listener) {
        // The listener must not be null, since its hashCode is read; registering the same listener
        // twice leaves one entry.
        mOnEpgLoaderListeners.put(listener.hashCode(), listener);
    }

    public void unRegisterEpgLoaderListener(OnEpgLoaderListener listener) {
        if (listener != null) {
            // A null listener is ignored here, unlike in the register method.
            mOnEpgLoaderListeners.remove(listener.hashCode());
        }
    }

    /**
     * Provides app logic a way to get informed about ChannelLock related updates. Upon success
     * channels are then eventually locked/unlocked and put into the persistent data store
     *
     * @param listener Listener that will be invoked for Volley status info
     */
    public void registerEpgChannelLockListener(OnEpgChannelLockListener listener) {
        // Replaces any listener registered before.
        mOnEpgChannelLockListener = listener;
    }

    public void unRegisterEpgChannelLockListener() {
        mOnEpgChannelLockListener = null;
    }

    public void registerOnEpgParentalLockChangeListener(Channel channel, OnEpgParentalLockChangeListener listener) {
        // Stores a snapshot of the channel and its current program;
        // notifyParentalLockChangeListener later compares fresh database values against these
        // snapshots.
        mOnEpgSessionChangeListeners.put(listener.hashCode(), listener);
        mOnEpgSessionChangeChannels.put(listener.hashCode(), channel);
        mOnEpgSessionChangePrograms.put(listener.hashCode(), getCurrentProgram(channel));
    }

    public void unRegisterOnEpgParentalLockChangeListener(OnEpgParentalLockChangeListener listener) {
        mOnEpgSessionChangeListeners.remove(listener.hashCode());
        mOnEpgSessionChangeChannels.remove(listener.hashCode());
        mOnEpgSessionChangePrograms.remove(listener.hashCode());
    }

    public void registerOnFavoritesListener(OnFavoritesListener listener) {
        mOnFavoritesListener = listener;
    }

    public void unRegisterOnFavoritesListener() {
        mOnFavoritesListener = null;
    }

    public interface OnFavoritesListener {
        /**
         * Callback method to be invoked when favorites have been updated.
         *
         * @param status Returns NetworkStatus object containing status of finished Volley request
         */
        public void onFavoritesUpdated(NetworkStatus status);
    }

    /**
     * Callback invoked when EPG related backend access succeeds or fails.
     */
    public interface OnEpgLoaderListener {
        /**
         * Will be invoked when a channel process has completed with or without success.
         *
         * @param status Returns NetworkStatus object containing status of finished Volley request
         */
        public void onEpgChannelsLoaded(NetworkStatus status);

        /**
         * Will be invoked when a program/tv guide process has completed with or without success.
         */
        public void onEpgChannelProgramsLoaded(NetworkStatus status, Channel channel);
    }

    /**
     * Used upon completion of the various channel request methods.
     */
    public interface OnDbQueryCallback {
        public void onCursorLoaded(Cursor cursor);
    }

    public interface OnProgramDbQueryCallback {
        public void onProgram(Program program);
    }

    public interface OnChannelDbUpdateCallback {
        public void onChannlUpdated(int entriesInserted);
    }

    /**
     * Listener invoked when the parental lock state of a registered channel or its current program changes
     */
    public interface OnEpgParentalLockChangeListener {
        public void onEpgParentalLockChanged(Channel c);
    }

    /**
     * Loads channels from the backend when an update is due or forced, otherwise notifies the listeners right away.
     */
    public void loadChannels(String playerVersion, boolean forceChannelUpdate) {
        // Runs synchronously on the calling thread before any network work and walks every stored
        // channel row.
        updateNowNextPrograms();
        // The forced flag bypasses the update schedule kept by ChannelService.
        if (mChannelService.isTimeToUpdateChannels() || forceChannelUpdate) {
            long devVersion = mSettingService.getSetting().getFokusOnVersion();
            // At version 31500 or above the refresh becomes the chain locks, then favorites, then
            // channels; below it the channel request is sent directly and mHttpChannelLockResponse
            // keeps whatever it held before.
            if (devVersion >= 31500L) {
                loadChannelLocks(playerVersion);
            } else {
                mChannelService.loadChannels(playerVersion,
                        createChannelListSuccesListener(),
                        createChannelListErrorListener());
            }
        } else {
            // No refresh is due, so every listener is told SUCCESS immediately without any request
            // being sent.
            if (mOnEpgLoaderListeners != null) {
                int key;
                for (int i = 0; i < mOnEpgLoaderListeners.size(); i++) {
                    key = mOnEpgLoaderListeners.keyAt(i);
                    mOnEpgLoaderListeners.get(key).onEpgChannelsLoaded(NetworkStatus.SUCCESS);
                }
            }
        }
    }

    /**
     * The success callback does no database work itself; it hands the whole response array to a
     * background task.
     */
    private GsonRequest.SuccessListener<HttpChannelResponse[], HttpChannelRequest> createChannelListSuccesListener() {
        return new GsonRequest.SuccessListener<HttpChannelResponse[], HttpChannelRequest>() {
            @Override
            public void onResponse(HttpChannelResponse[] response, HttpChannelRequest requester) {
                // The array is passed as the varargs parameter, so doInBackground receives it
                // unchanged as params.
                new AddChannelToDbAsyncTask().executeOnExecutor(AsyncTaskThreadPool.FOKUSON_THREAD_EXECUTOR, response);
            }
        };
    }

    private Response.ErrorListener createChannelListErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Each registered listener receives the status that VolleyService derives from the
                // error.
                if (mOnEpgLoaderListeners != null) {
                    int key;
                    for (int i = 0; i < mOnEpgLoaderListeners.size(); i++) {
                        key = mOnEpgLoaderListeners.keyAt(i);
                        mOnEpgLoaderListeners.get(key).onEpgChannelsLoaded(VolleyService.getVolleyErrorNetworkStatus(error));
                    }
                }
            }
        };
    }


    /**
     * Background step of the channel chain: transforms the response, applies lock states, writes
     * the favorite-sorted channels, removes obsolete rows, then refreshes now/next programs and
     * notifies listeners on the UI thread.
     */
    private class AddChannelToDbAsyncTask extends AsyncTask<HttpChannelResponse, Void, Void> {
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground starts.
            mChannelService.notifyChannelsUpdated();
        }

        @Override
        protected Void doInBackground(HttpChannelResponse... params) {
            // Cancellation is checked once at the start; a cancel request arriving after this
            // point does not stop the writes.
            if (!isCancelled()) {
                synchronized (this) {
                    long updateTimestamp = System.currentTimeMillis();
                    long fokusOnVersion = 0;
                    // One timestamp is taken for the whole run; the same value is later passed to
                    // removeObsoleteChannels as the reference for this update. The version
                    // argument passed here is zero.
                    List<Channel> mChannels = mChannelTransformer.httpChannelListResponseToChannelList(params, updateTimestamp, fokusOnVersion);

                    // Iterate through all channels to check for locked channels
                    for (HttpChannelLockResponse channelLock : mHttpChannelLockResponse) {
                        for (Channel channel : mChannels) {
                            if (channel.getChannelId() == channelLock.getChannelId()) {
                                channel.setChannelLock(channelLock.isLocked() ? ChannelLock.LOCKED : ChannelLock.UNLOCKED);
                                break;
                            }
                        }
                    }

                    // Favorites are read from the local database; on the lock-first path the
                    // favorites success listener has just written them.
                    FavoritesService favoriteService = new FavoritesService();
                    List<Favorite> favorites = favoriteService.getFavorites(getContext());
                    // Only the channels in the list returned by getSortedFavoriteLists are written
                    // by the loop below.
                    List<Channel> sortedFavoriteChannels = favoriteService.getSortedFavoriteLists(favorites, mChannels);
                    for (Channel channel : sortedFavoriteChannels) {
                        // Update and insert the channels into database
                        if (mChannelService.updateChannelSynchronous(channel, true, false) == 0) {
                            mChannelService.insertChannel(channel);
                        }
                    }
                    // Remove channels from a previous update
                    Log.d(TAG, "Removed channels: " + mChannelService.removeObsoleteChannels(updateTimestamp));
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after the writes, so listeners see refreshed now/next data
            // when they are told SUCCESS.
            updateNowNextPrograms();
            if (mOnEpgLoaderListeners != null) {
                int key;
                for (int i = 0; i < mOnEpgLoaderListeners.size(); i++) {
                    key = mOnEpgLoaderListeners.keyAt(i);
                    mOnEpgLoaderListeners.get(key).onEpgChannelsLoaded(NetworkStatus.SUCCESS);
                }
            }
        }
    }

    /**
     * Lookups by position, uid or guide id are thin delegates to ChannelService; getChannel takes
     * the value returned by Channel.getId, as notifyParentalLockChangeListener uses it.
     */
    public Channel getFavoriteChannelByPosition(int position) {
        return mChannelService.getFavoriteChannelByPosition(position);
    }

    /**
     * Get the position of a favorite by supplying a channel
     */
    public int getPositionByChannel(Channel channel) {
        return mChannelService.getPositionByChannel(channel);
    }

    public Channel getChannel(long channelUid) {
        return mChannelService.getChannel(channelUid);
    }

    public Channel getFavoriteChannel(long channelId) {
        return mChannelService.getFavoriteChannel(channelId);
    }

    /**
     * Returns a Channel obtained from a real TV channel identity. Use cases of when information is needed about a channel
     * from a TV source. For instance, the current channel id on DVBT.
     *
     * @param channelId  Channel id, used in the guide.
     * @param sourceType eg DVBT, DVBS, etc
     * @param sourceId   When more sources of the same type exist, a source must be provided.
     */
    public Channel getChannelByChannelId(long channelId, int sourceType, int sourceId) {
        return mChannelService.getChannelFromChannelId(channelId, sourceType, sourceId);
    }

    public Channel getChannelByChannelId(long channelId) {
        return mChannelService.getChannelFromChannelId(channelId);
    }

    /**
     * Will return a channel list cursor loader.
     */
    public CursorLoader getChannelListCursorLoader() {
        // The loader comes straight from ChannelService; this class adds nothing to it.
        return mChannelService.getChannelListCursorLoader();
    }

    public CursorLoader getFavoriteChannelListCursorLoader() {
        return mChannelService.getFavoriteChannelListCursorLoader();
    }

    public Cursor getChannelListCursor() {
        // Synchronous query; the caller owns the cursor and must close it.
        return mChannelService.getChannelListCursor();
    }


    /**
     * Returns a cursor containing only favorites
     */
    public void getFavoriteChannelListCursor(final OnDbQueryCallback cb) {
        // The result is forwarded only when cb is non-null; this wrapper does not close the
        // cursor, so the receiver owns it.
        mChannelService.getFavoriteChannelListCursor(
                new ChannelService.OnDbCursorQueryCallback() {
                    @Override
                    public void onCursorLoaded(Cursor cursor) {
                        if (cb != null) {
                            cb.onCursorLoaded(cursor);
                        }
                    }
                });
    }

    public Cursor getFavoriteChannelListCursor() {
        // Synchronous counterpart of the callback version above; the caller must close the
        // returned cursor.
        return mChannelService.getFavoriteChannelListCursor();
    }


    /**
     * Loads a channel list cursor asynchronously and passes it to the callback.
     */
    public void getChannelListCursor(final OnDbQueryCallback cb) {
        // Asynchronous query; with a null cb the cursor is dropped without being closed here.
        mChannelService.getChannelListCursorAsync(new ChannelService.OnDbCursorQueryCallback() {
            @Override
            public void onCursorLoaded(Cursor cursor) {
                if (cb != null) {
                    cb.onCursorLoaded(cursor);
                }
            }
        });
    }

    public void getChannelListCursor(final OnDbQueryCallback cb, String searchSelection) {
        // Same as the version above, with the selection string handed through to ChannelService.
        mChannelService.getChannelListCursorAsync(new ChannelService.OnDbCursorQueryCallback() {
            @Override
            public void onCursorLoaded(Cursor cursor) {
                if (cb != null) {
                    cb.onCursorLoaded(cursor);
                }
            }
        }, searchSelection);
    }


    /**
     * Reads every channel row on the calling thread and asks ChannelService to refresh that
     * channel's now/next programs. It uses sConstructorSetting rather than a fresh setting. It is
     * called both from loadChannels and from AddChannelToDbAsyncTask.onPostExecute.
     */
    protected void updateNowNextPrograms() {
        ChannelTransformer channelTransformer = new ChannelTransformer(getContext(), sConstructorSetting);
        // The cursor starts before the first row, so the loop below visits every row and does
        // nothing on an empty table.
        Cursor cursor = getChannelListCursor();
        Channel channel;
        while (cursor.moveToNext()) {
            channel = channelTransformer.cursorToChannel(cursor);
            mChannelService.updateChannelNowNextPrograms(channel);
        }
        cursor.close();
    }

    /**
     * For each registered listener, reloads its channel by id and that channel's current program
     * and compares their UI parental-lock flags with the stored snapshots. On a difference it
     * stores the new snapshots and calls back with the fresh channel. Example: snapshot channel
     * unlocked, database now locked, so the callback fires with the locked channel.
     */
    protected void notifyParentalLockChangeListener() {
        if (mOnEpgSessionChangeListeners != null) {
            int key;
            for (int i = 0; i < mOnEpgSessionChangeListeners.size(); i++) {
                key = mOnEpgSessionChangeListeners.keyAt(i);
                OnEpgParentalLockChangeListener cb = mOnEpgSessionChangeListeners.get(key);
                Channel oldChannel = mOnEpgSessionChangeChannels.get(key);
                // Reloads by the stored channel's id, so the comparison uses the database state
                // written by the sync tasks.
                Channel currentChannel = getChannel(oldChannel.getId());

                Program oldProgram = mOnEpgSessionChangePrograms.get(key);
                Program currentProgram = getCurrentProgram(oldChannel);

                // Each pair is compared only when both of its sides are non-null; otherwise that
                // pair cannot trigger a change.
                if ((oldChannel != null && currentChannel != null &&
                        oldChannel.isUiParentalLocked() != currentChannel.isUiParentalLocked()) ||
                        (currentProgram != null && oldProgram != null &&
                                currentProgram.isUiParentalLocked() != oldProgram.isUiParentalLocked())
                        ) {
                    mOnEpgSessionChangeChannels.setValueAt(i, currentChannel);
                    mOnEpgSessionChangePrograms.setValueAt(i, currentProgram);
                    cb.onEpgParentalLockChanged(currentChannel);
                } else if (currentProgram == null) {
                    cb.onEpgParentalLockChanged(currentChannel);
                }
            }
        }
    }


    /**
     * Opens a parental session for the given channel, restarts the 120000 millisecond window and
     * recomputes locks for that channel, or for all channels when null is passed. Passing null
     * also clears any open session.
     */
    public void validateParentalLockSession(Channel channelUnlocked) {
        mChannelUnlocked = channelUnlocked;
        updateParentalControlHeartbeatTimestamp();
        if (channelUnlocked != null) {
            syncParentalLocks(channelUnlocked);
        } else {
            syncParentalLocks();
        }
    }

    /**
     * Checks expiry first and clears mChannelUnlocked as a side effect, then matches by guide
     * channel id. Example: heartbeat at 0 and a check at 120001 clears the session and returns
     * false; a check at exactly 120000 still passes because the comparison is strict.
     */
    public boolean isParentalLockSessionValid(Channel forChannel) {
        if ((mParentalControlHeartbeatTimestamp + 120000) < System.currentTimeMillis()) {
            mChannelUnlocked = null;
        }

        return (mChannelUnlocked != null &&
                mChannelUnlocked.getChannelId() == forChannel.getChannelId());
    }

    public void updateParentalControlHeartbeatTimestamp() {
        mParentalControlHeartbeatTimestamp = System.currentTimeMillis();
    }

    /**
     * Should be used on all relevant channels in the database
     */
    public void syncParentalLocks() {
        // Expires a stale session before the task starts, so the task's per-channel checks see it
        // closed.
        if ((mParentalControlHeartbeatTimestamp + 120000) < System.currentTimeMillis()) {
            mChannelUnlocked = null;
        }
        // Runs in the background; listeners learn the outcome later through
        // notifyParentalLockChangeListener in onPostExecute.
        new SyncParentalLocksAllChannelsTask().executeOnExecutor(AsyncTaskThreadPool.FOKUSON_THREAD_EXECUTOR);
    }

    /**
     * Will update all program locks related to a channel
     *
     * @param channel Channel to be updated
     */
    public void syncParentalLocks(Channel channel) {
        if ((mParentalControlHeartbeatTimestamp + 120000) < System.currentTimeMillis()) {
            mChannelUnlocked = null;
        }

        new SyncParentalLocksSingleChannelTask().executeOnExecutor(AsyncTaskThreadPool.FOKUSON_THREAD_EXECUTOR, channel);
    }


    /**
     * Recomputes the UI parental-lock flag of every stored channel, writes it, then updates that
     * channel's program flags; notifies parental listeners afterwards on the UI thread.
     */
    private class SyncParentalLocksAllChannelsTask extends AsyncTask<Object, Void, Void> {

        @Override
        protected Void doInBackground(Object... objs) {
            if (!isCancelled()) {
                // The active user and the overwrite permission are read once per run and used for
                // every channel.
                User user = sUserService.getActiveUser();
                SettingController setCmd = SettingController.getInstance(getContext());
                boolean allowParentalLockOverwrite = setCmd.loadCanOverwriteParentalLocks();
                Setting setting = mSettingService.getSetting();
                Cursor c = mChannelService.getChannelListCursor();
                Channel channel;
                while (c.moveToNext()) {
                    channel = mChannelTransformer.cursorToChannel(c);
                    if (channel != null) {
                        // Locks apply only at version 31500 or above and without a valid session
                        // for this channel; otherwise the channel is unlocked. Example: parental
                        // lock set, overwrite allowed and ChannelLock UNLOCKED gives unlocked; the
                        // same channel with overwrite not allowed gives locked.
                        if (setting.getFokusOnVersion() >= 31500L &&
                                !isParentalLockSessionValid(channel)) {
                            // Unlocked parental lock session isn't valid
                            if (channel.isParentalLock()) {
                                // Overwriteable Parental Lock
                                if (allowParentalLockOverwrite) {
                                    // User can set lock
                                    if (channel.getChannelLock() == ChannelLock.LOCKED) {
                                        // ChannelLock is set, lock channel
                                        channel.setUiParentalLocked(true);
                                    } else if (channel.getChannelLock() == ChannelLock.UNLOCKED) {
                                        // ChannelLock is set, unlock channel
                                        channel.setUiParentalLocked(false);
                                    } else {
                                        // ChannelLock is undefined, lock if the channel has a parental lock, otherwise unlock
                                        if (channel.isParentalLock()) {
                                            channel.setUiParentalLocked(true);
                                        } else {
                                            channel.setUiParentalLocked(false);
                                        }
                                    }
                                } else {
                                    // User can not override, so lock channel
                                    channel.setUiParentalLocked(true);
                                }
                            } else {
                                // Not Forced Parental Lock
                                if (channel.getChannelLock() == ChannelLock.LOCKED) {
                                    // ChannelLock is set, lock channel
                                    channel.setUiParentalLocked(true);
                                } else {
                                    // ChannelLock is default or unlocked, so unlock channel
                                    channel.setUiParentalLocked(false);
                                }
                            }
                        } else {
                            // Channel was unlocked
                            channel.setUiParentalLocked(false);
                        }
                        // The channel flag is written before the programs are processed, because
                        // updateProgramParentalLock locks every program of a channel whose UI flag
                        // is set.
                        mChannelService.updateChannelParentalLockFlags(channel);
                        updateProgramParentalLocksSynchronously(channel, user);
                    }
                }
                // Closed only after every row has been processed; an exception inside the loop
                // would leave it open.
                c.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after the database writes.
            EpgController.this.notifyParentalLockChangeListener();
        }
    }

    /**
     * Same lock rules as the all-channels task, applied to one channel.
     */
    private class SyncParentalLocksSingleChannelTask extends AsyncTask<Channel, Void, Void> {

        @Override
        protected Void doInBackground(Channel... objs) {
            if (!isCancelled()) {
                Channel channel = objs[0];
                Setting setting = mSettingService.getSetting();
                SettingController setCmd = SettingController.getInstance(getContext());
                boolean allowParentalLockOverwrite = setCmd.loadCanOverwriteParentalLocks();
                // The passed channel is used only for its id; the decision uses the stored row,
                // and when that row is missing nothing is written, though listeners are still
                // notified afterwards.
                channel = EpgController.this.getChannel(channel.getId());
                if (channel != null) {
                    User user = sUserService.getActiveUser();
                    if (setting.getFokusOnVersion() >= 31500L &&
                            !isParentalLockSessionValid(channel)) {
                        // Unlocked parental lock session isn't valid
                        if (channel.isParentalLock()) {
                            // Overwriteable Parental Lock
                            if (allowParentalLockOverwrite) {
                                // User can set lock
                                if (channel.getChannelLock() == ChannelLock.LOCKED) {
                                    // ChannelLock is set, lock channel
                                    channel.setUiParentalLocked(true);
                                } else if (channel.getChannelLock() == ChannelLock.UNLOCKED) {
                                    // ChannelLock is set, unlock channel
                                    channel.setUiParentalLocked(false);
                                } else {
                                    // ChannelLock is undefined, lock if the channel has a parental lock, otherwise unlock
                                    if (channel.isParentalLock()) {
                                        channel.setUiParentalLocked(true);
                                    } else {
                                        channel.setUiParentalLocked(false);
                                    }
                                }
                            } else {
                                // User can not override, so lock channel
                                channel.setUiParentalLocked(true);
                            }
                        } else {
                            // Not Forced Parental Lock
                            if (channel.getChannelLock() == ChannelLock.LOCKED) {
                                // ChannelLock is set, lock channel
                                channel.setUiParentalLocked(true);
                            } else {
                                // ChannelLock is default or unlocked, so unlock channel
                                channel.setUiParentalLocked(false);
                            }
                        }
                    } else {
                        // Channel was unlocked
                        channel.setUiParentalLocked(false);
                    }
                    mChannelService.updateChannelParentalLockFlags(channel);
                    updateProgramParentalLocksSynchronously(channel, user);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            EpgController.this.notifyParentalLockChangeListener();
        }
    }


    /**
     * Updates the parental lock flags of all stored programs of the channel.
     */
    private void updateProgramParentalLocksSynchronously(Channel channel, User user) {
        // Locks on the controller itself, so concurrent sync tasks on the shared executor update
        // program flags one channel at a time.
        synchronized (this) {
            // Selects the stored programs by the channel's guide id.
            Cursor c = mProgramService.getChannlProgramListCursor(channel.getChannelId(), 0, true);
            Program program;
            while (c.moveToNext()) {
                program = mProgramTransformer.cursorToProgram(c);
                // Uses the setting cached by getInstance, while AddChannelProgramsToDbAsyncTask
                // passes a freshly read setting.
                updateProgramParentalLock(user, channel, program, sConstructorSetting);
            }
            c.close();
        }
    }

    /**
     * With no active user nothing changes. A valid session or a version below 31500 unlocks the
     * program. Otherwise a locked channel locks it, and for an unlocked channel the user's age
     * rating decides. A database write happens only when the flag actually changes.
     */
    private void updateProgramParentalLock(User user, Channel channel, Program program, Setting setting) {
        if (user != null) {
            if (isParentalLockSessionValid(channel) ||
                    setting.getFokusOnVersion() < 31500L) {
                if (program.isUiParentalLocked()) {
                    program.setUiParentalLocked(false);
                    mProgramService.updateProgramParentLockFlags(program);
                }
            } else {
                if (channel.isUiParentalLocked()) {
                    if (!program.isUiParentalLocked()) {
                        program.setUiParentalLocked(true);
                        mProgramService.updateProgramParentLockFlags(program);
                    }
                } else {
                    // A rating of 0 never locks by age. Example: rating 12 with minimum age 16
                    // locks, rating 18 with minimum age 16 unlocks, and rating 12 with minimum age
                    // 0 also locks, since a program without an age is treated as locked for any
                    // rated user.
                    if (program.getMinimumAge() == 0 && user.getAgeRating() != 0) {
                        if (!program.isUiParentalLocked()) {
                            program.setUiParentalLocked(true);
                            mProgramService.updateProgramParentLockFlags(program);
                        }
                    } else if (user.getAgeRating() < program.getMinimumAge() && user.getAgeRating() != 0) {
                        if (!program.isUiParentalLocked()) {
                            program.setUiParentalLocked(true);
                            mProgramService.updateProgramParentLockFlags(program);
                        }
                    } else {
                        if (program.isUiParentalLocked()) {
                            program.setUiParentalLocked(false);
                            mProgramService.updateProgramParentLockFlags(program);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true if the channel or its current program is parental locked
     */
    public boolean isParentalLocked(Channel channel) {
        // The current program is looked up from the passed channel before the channel is reloaded,
        // so a missing row still leaves the program check in force.
        Program currentProgram = getCurrentProgram(channel);
        channel = getChannel(channel.getId());
        if (channel != null && channel.isUiParentalLocked()) {
            return true;
        }
        if (currentProgram != null && currentProgram.isUiParentalLocked()) {
            return true;
        }
        return false;
    }

    /**
     * Loads channel programs and persists them into the database
     */
    public void loadChannelPrograms(Channel channel, boolean fillGap, int programLimit, int networkTimeoutLimit) {
        // Ended programs are deleted first, so the last program found below is one that has not
        // ended yet, if any.
        mProgramService.removeProgramsPassedEndtimeSynchronously();
        Program lastProgram = mProgramService.getLastProgram(channel.getChannelId());
        long endTimeHour;

        // Assume there are programs in database
        if (lastProgram != null && fillGap) {
            mProgramService.insertProgramBusyItem(channel.getChannelId());
            long unixTimeEndHour = channel.getUnixTimeEndHour();
            if (unixTimeEndHour == 0) {
                // With no stored end hour, the hour is derived from the last program's start time.
                long lastProgramEndTime = lastProgram.getStartTime().getTime();
                endTimeHour = mProgramService.getHoursFromUnixTimestamp(lastProgramEndTime);
            } else {
                // Continue from where it was last aborted
                endTimeHour = unixTimeEndHour - 1;
            }
            mProgramService.loadChannelListPrograms(
                    channel,
                    createChannelProgramsSuccesListener(),
                    createChannelProgramErrorListener(channel),
                    endTimeHour,
                    lastProgram.getUpdateTimestamp(),
                    networkTimeoutLimit,
                    programLimit);
        } else {
            // Fresh load from the current hour, with the current time as the update timestamp.
            long startTimeHour = mProgramService.getHoursFromUnixTimestamp();
            mProgramService.loadChannelListPrograms(
                    channel,
                    createChannelProgramsSuccesListener(),
                    createChannelProgramErrorListener(channel),
                    startTimeHour,
                    System.currentTimeMillis(),
                    networkTimeoutLimit,
                    programLimit);
        }
    }

    private GsonRequest.SuccessListener<HttpStationResponse[], HttpStationRequest> createChannelProgramsSuccesListener() {
        return new GsonRequest.SuccessListener<HttpStationResponse[], HttpStationRequest>() {
            @Override
            public void onResponse(HttpStationResponse[] response, HttpStationRequest requester) {
                // Passes the response and the request as two separate Object arguments; the task
                // casts them back by position, 0 then 1.
                new AddChannelProgramsToDbAsyncTask().executeOnExecutor(AsyncTaskThreadPool.FOKUSON_THREAD_EXECUTOR,
                        response,
                        requester);
            }
        };
    }

    /**
     * The error listener keeps the channel so the error callback knows which channel failed: it
     * removes ended programs and the channel's pagination item, then reports the error status to
     * every registered listener.
     */
    private CustomErrorListener<Channel> createChannelProgramErrorListener(Channel channel) {
        return new CustomErrorListener<Channel>(
                new CustomErrorListener.OnCustomErrorListener<Channel>() {
                    @Override
                    public void onError(VolleyError error, Channel channel) {
                        mProgramService.removeProgramsPassedEndtimeSynchronously();
                        mProgramService.removeProgramPaginationItem(channel.getChannelId());
                        if (mOnEpgLoaderListeners != null && mOnEpgLoaderListeners.size() > 0) {
                            for (int i = 0; i < mOnEpgLoaderListeners.size(); i++) {
                                int key = mOnEpgLoaderListeners.keyAt(i);
                                mOnEpgLoaderListeners.get(key).onEpgChannelProgramsLoaded(VolleyService.getVolleyErrorNetworkStatus(error), channel);
                            }
                        }
                    }
                },
                channel);
    }


    /**
     * Deletes all cached programs, recordings and favorites.
     */
    public void invalidateProgramCache() {
        // The epg update timestamp is reset only on the user object returned here, and only when a
        // user is active.
        User user = sUserService.getActiveUser();
        if (user != null) {
            user.setEpgUpdateTimestamp(0);
        }
        // Then deletes every program, recording and favorite, whether or not a user was found.
        mProgramService.deleteAllPrograms();
        NpvrService npvrcmd = new NpvrService(getContext());
        npvrcmd.deleteAllRecordings();
        FavoritesService favoritesCmd = new FavoritesService();
        favoritesCmd.deleteAllFavorites(getContext());
    }

    /**
     * Background step of a program load: converts the response, writes programs with recording and
     * parental flags, prunes old rows and pagination, and returns the channel for onPostExecute,
     * or null.
     */
    private class AddChannelProgramsToDbAsyncTask extends AsyncTask<Object, Void, Channel> {

        @Override
        protected Channel doInBackground(Object... params) {
            if (!isCancelled()) {
                synchronized (params) {
                    User user = sUserService.getActiveUser();
                    Setting setting = mSettingService.getSetting();
                    // Casts by position; the order is fixed by
                    // createChannelProgramsSuccesListener.
                    HttpStationResponse[] response = (HttpStationResponse[]) params[0];
                    HttpStationRequest requester = (HttpStationRequest) params[1];
                    int programLimit = requester.getProgramLimit();
                    long updateTimestamp = requester.getUpdateTimestamp();

                    final List<Program> programs = mProgramTransformer.httpStationResponseListToProgramList(response, updateTimestamp);
                    Channel channel = mChannelService.getChannelFromChannelId(requester.getChannelId());

                    // Ensure only limited number of programs are inserted after current time
                    List<Program> tunedPrograms = programLimit > 0 ? createLimitedProgramListAfterEndTime(programs, programLimit) : programs;

                    if (tunedPrograms.size() > 0) {
                        for (Program program : tunedPrograms) {
                            program.setEpgStationId(requester.getEpgStationId());
                            program.setChannelId(requester.getChannelId());

                            NpvrService npvrService = new NpvrService(getContext());
                            // Marks the program as recorded when NpvrService finds a recording
                            // attached to it.
                            program.setRecording(npvrService.hasProgramAttachedRecording(program));


                            // Update first, insert when no row was affected.
                            if (mProgramService.updateProgram(program) == 0) {
                                mProgramService.insertProgram(program);
                            }

                            // The channel lookup by guide id can be null; then the program keeps
                            // whatever parental flag it already had.
                            if (channel != null) {
                                updateProgramParentalLock(user, channel, program, setting);
                            }
                        }

                        // After writing, programs unknown for this update timestamp and channel
                        // are removed, ended programs are removed and a pagination item is added;
                        // an empty response removes the pagination item instead.
                        mProgramService.removeUnknownPrograms(updateTimestamp, requester.getChannelId());
                        mProgramService.removeProgramsPassedEndtimeSynchronously();
                        mProgramService.insertProgramPaginationItem(requester.getChannelId());
                    } else {
                        mProgramService.removeProgramPaginationItem(requester.getChannelId());
                    }

                    if (channel != null) {
                        // Without pagination, the requested end time is stored on the channel;
                        // loadChannelPrograms resumes from it minus one on the next gap fill.
                        if (programLimit <= 0) {
                            // No pagination conducted, store the end hour on the channel
                            channel.setUnixTimeEndHour(requester.getUnixTimeEndTime());
                            mChannelService.updateChannelSynchronous(channel, false, true);
                        }
                    }
                    // May be null when the channel is not stored, which makes onPostExecute skip
                    // all of its steps.
                    return channel;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Channel channel) {
            // Runs only when a channel was found and at least one loader listener exists. The lock
            // sync it starts runs on another task, so listeners are told SUCCESS before that sync
            // has finished.
            if (channel != null && mOnEpgLoaderListeners != null && mOnEpgLoaderListeners.size() > 0) {
                syncParentalLocks(channel);
                int key;
                for (int i = 0; i < mOnEpgLoaderListeners.size(); i++) {
                    key = mOnEpgLoaderListeners.keyAt(i);
                    mOnEpgLoaderListeners.get(key).onEpgChannelProgramsLoaded(NetworkStatus.SUCCESS, channel);
                }
                mChannelService.updateChannelNowNextPrograms(channel);

            }
        }
    }


    /**
     * Returns at most programLimit programs that have not ended yet
     */
    private List<Program> createLimitedProgramListAfterEndTime(List<Program> programList, int programLimit) {
        // Keeps the input order, takes only programs whose end time is after the zone-adjusted
        // now, and stops once the limit is reached. Example: limit 2 and programs [ended, A, B, C]
        // give [A, B]. Its caller only calls it with a positive limit.
        List<Program> limitedProgramList = new ArrayList<Program>();
        for (Program program : programList) {
            if (program.getEndTime().getTime() > Util.getUnixTimestampWithTimeZoneOffset()) {
                limitedProgramList.add(program);
                if (limitedProgramList.size() >= programLimit) {
                    break;
                }
            }
        }
        return limitedProgramList;
    }

    /**
     * Will return a cursorLoader containing a program list belonging to a specific channel.
     */
    public CursorLoader getChannelProgramListCursorLoader(Channel channel) {
        return mProgramService.getChannelProgramListCursorLoader(channel.getChannelId(), -1);
    }


    public void removeProgramsPassedEndtime(boolean async) {
        if (async) {
            // The asynchronous deletion's count is ignored.
            mProgramService.removeProgramsPassedEndtimeAsynchronously(new ProgramService.OnProgramsDeleteCompleteCallback() {
                @Override
                public void onProgramDeleteComplete(int count) {
                    // Do nothing
                }
            });
        } else {
            // Runs on the calling thread.
            mProgramService.removeProgramsPassedEndtimeSynchronously();
        }
    }

    public void getCurrentProgram(Channel channel, OnProgramDbQueryCallback cb) {
        mProgramService.getCurrentProgram(channel, cb);
    }

    /**
     * Gets the current program running on the channel
     * @return a Program instance, possibly NULL.
     */
    public Program getCurrentProgram(Channel channel) {
        return mProgramService.getCurrentProgram(channel);
    }

    public Program getProgram(long programId) {
        // Negative ids return null without a query.
        return programId > -1 ? mProgramService.getProgram(programId) : null;
    }

    /**********************************************
     * CHANNEL LOCK
     **********************************************/

    private void loadChannelLocks(String playerVersion) {
        // First link of the lock-first refresh chain used at version 31500 and above.
        mChannelService.loadChannelLocks(playerVersion,
                createChannelLockSuccessListener(),
                createChannelLockFailureListener());
    }

    private GsonRequest.SuccessListener<HttpChannelLockResponse[], HttpChannelLockRequest> createChannelLockSuccessListener() {
        return new GsonRequest.SuccessListener<HttpChannelLockResponse[], HttpChannelLockRequest>() {
            @Override
            public void onResponse(HttpChannelLockResponse[] response, HttpChannelLockRequest requester) {
                // Keeps the lock states for AddChannelToDbAsyncTask, then continues the chain with
                // the favorites request using the player version stored on the request.
                mHttpChannelLockResponse = response;
                loadFavoriteLists(requester.getFoMediaPlayer());
            }
        };
    }

    private Response.ErrorListener createChannelLockFailureListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure here ends the chain; the favorites and channel requests are not sent.
                if (mOnEpgLoaderListeners != null) {
                    int key;
                    for (int i = 0; i < mOnEpgLoaderListeners.size(); i++) {
                        key = mOnEpgLoaderListeners.keyAt(i);
                        mOnEpgLoaderListeners.get(key).onEpgChannelsLoaded(VolleyService.getVolleyErrorNetworkStatus(error));
                    }
                }
            }
        };
    }

    /** Lock or unlock the {@link Channel}
     @param channel The {@link Channel} to lock/unlock.
     @param lockChannel Boolean used to determine whether this channel should be locked or unlocked.
     */
    public void setChannelLock(Channel channel, boolean lockChannel) {
        // Sends the lock change; the local channel row changes only in the success listener, and
        // the error listener reports the failure with the channel given here.
        mChannelService.setChannelLock(channel,
                lockChannel,
                createChannelLockUpdateSuccessListener(),
                createChannelLockUpdateFailureListener(channel));
    }

    private GsonRequest.SuccessListener<HttpChannelLockResponse, HttpChannelLockRequest> createChannelLockUpdateSuccessListener() {
        return new GsonRequest.SuccessListener<HttpChannelLockResponse, HttpChannelLockRequest>() {
            @Override
            public void onResponse(HttpChannelLockResponse response, HttpChannelLockRequest requestData) {
                // The channel comes from the request object, so the object passed to
                // setChannelLock is the one updated and reported.
                Channel channel = requestData.getChannel();
                if (requestData.isLocked()) {
                    channel.setChannelLock(ChannelLock.LOCKED);
                } else {
                    channel.setChannelLock(ChannelLock.UNLOCKED);
                }

                // Persists the new lock state before the listener is told SUCCESS.
                mChannelService.updateChannelSynchronous(channel, false, false);

                if (mOnEpgChannelLockListener != null) {
                    mOnEpgChannelLockListener.onEpgChannelLockUpdated(NetworkStatus.SUCCESS, channel);
                }
            }
        };
    }

    private CustomErrorListener<Channel> createChannelLockUpdateFailureListener(Channel channel) {
        return new CustomErrorListener<Channel>(
                new CustomErrorListener.OnCustomErrorListener<Channel>() {
                    @Override
                    public void onError(VolleyError error, Channel channel) {
                        if (mOnEpgChannelLockListener != null) {
                            // Reports the error status together with the channel captured when the
                            // listener was created.
                            mOnEpgChannelLockListener.onEpgChannelLockUpdated(VolleyService.getVolleyErrorNetworkStatus(error), channel);
                        }
                    }
                },
                channel);
    }


    /**********************************************
     * FAVORITES
     **********************************************/

    public void loadFavoriteLists(String playerVersion) {
        // Public entry to the favorites step; its success continues into the channel request, so
        // calling it directly also refreshes channels.
        FavoritesService favoriteService = new FavoritesService();
        favoriteService.getFavoriteList(getContext(),
                playerVersion,
                createGetFavoriteListSuccessListener(),
                createGetFavoriteListFailureListener());
    }

    private GsonRequest.SuccessListener<HttpFavoriteResponse[], HttpFavoriteRequest> createGetFavoriteListSuccessListener() {
        return new GsonRequest.SuccessListener<HttpFavoriteResponse[], HttpFavoriteRequest>() {
            @Override
            public void onResponse(HttpFavoriteResponse[] response, HttpFavoriteRequest requestData) {
                FavoritesService favoriteService = new FavoritesService();
                // Favorites are written under the name "favourites" before the channel request is
                // sent, so AddChannelToDbAsyncTask reads the updated list.
                favoriteService.updateElseInsertHttpFavorites(response, getContext(), "favourites");
                mChannelService.loadChannels(
                        requestData.getFoPlayerVersion(),
                        createChannelListSuccesListener(),
                        createChannelListErrorListener());
            }
        };
    }

    private Response.ErrorListener createGetFavoriteListFailureListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are logged and passed to the loader listeners as a channel-load status,
                // since this step belongs to the channel refresh chain.
                Log.e(TAG, "onFavorites error listener invoked " + error.getLocalizedMessage() + " " + error.getMessage());
                if (mOnEpgLoaderListeners != null) {
                    int key;
                    for (int i = 0; i < mOnEpgLoaderListeners.size(); i++) {
                        key = mOnEpgLoaderListeners.keyAt(i);
                        mOnEpgLoaderListeners.get(key).onEpgChannelsLoaded(VolleyService.getVolleyErrorNetworkStatus(error));
                    }
                }
            }
        };
    }


    public Cursor getDefaultFavoriteListCursor() {
        // Returns a new cursor; the caller must close it.
        return new FavoritesService().getDefaultFavoriteListCursor(getContext(), true);
    }

    /**
     * Will store the ordered channelId list as the default favorite list on the backend server
     *
     * @param channels A list of channels whose ids are stored in the favorite list
     */
    public void saveDefaultFavoriteList(List<Channel> channels) {
        // Sends the channels' guide ids in list order as the default favorite list: it updates the
        // existing list by its backend id when one is stored locally, otherwise it creates one.
        FavoritesService favService = new FavoritesService();
        FavoritesTransformer favTransformer = new FavoritesTransformer();
        List<Long> favList = new ArrayList<Long>();
        for (Channel channel : channels) {
            favList.add(channel.getChannelId());
        }

        Cursor c = favService.getDefaultFavoriteListCursor(getContext(), false);
        // Only the first row is used when more than one is stored.
        if (c.getCount() > 0) {
            // Update
            c.moveToFirst();
            long favoriteBackendId = favTransformer.cursorToFavorite(c).getFavoriteId();
            favService.updateFavoriteList(
                    favoriteBackendId,
                    "favourites",
                    favList,
                    true, 0,
                    createNewFavoriteListSuccessListener(),
                    createNewFavoriteListFailureListener(),
                    getContext());
        } else {
            // Insert
            favService.createFavoriteList(
                    "favourites",
                    favList,
                    true, 0,
                    createNewFavoriteListSuccessListener(),
                    createNewFavoriteListFailureListener(),
                    getContext());
        }
        // Closed right after the request is issued; the listeners do not use this cursor.
        c.close();
    }

    private GsonRequest.SuccessListener<HttpFavoriteResponse, HttpFavoriteRequest> createNewFavoriteListSuccessListener() {
        return new GsonRequest.SuccessListener<HttpFavoriteResponse, HttpFavoriteRequest>() {
            @Override
            public void onResponse(HttpFavoriteResponse response, HttpFavoriteRequest requestData) {
                // Wraps the single response into an array so the same update-else-insert method as
                // the list download can be used.
                HttpFavoriteResponse[] httpFavResponses = new HttpFavoriteResponse[1];
                httpFavResponses[0] = response;
                mFavoritesService.updateElseInsertHttpFavorites(httpFavResponses, getContext(), "favourites");

                // Asynchronous: this callback rebuilds the channel list, updates the favorite
                // state of the channels in the sorted favorite list, and closes the cursor itself.
                getChannelListCursor(new OnDbQueryCallback() {
                    @Override
                    public void onCursorLoaded(Cursor c) {
                        List<Channel> channels = new ArrayList<Channel>();
                        while (c.moveToNext()) {
                            channels.add(mChannelTransformer.cursorToChannel(c));
                        }
                        c.close();

                        List<Favorite> favorites = mFavoritesService.getFavorites(getContext());
                        List<Channel> sortedFavoriteChannels = mFavoritesService.getSortedFavoriteLists(favorites, channels);
                        for (Channel channel : sortedFavoriteChannels) {
                            // Update the favorite state of the channels in the database
                            mChannelService.updateChannelFavorite(channel);
                        }
                    }
                });

                // Called right after the asynchronous query is started, so the listener can run
                // before the channel favorite flags are written.
                if (mOnFavoritesListener != null) {
                    mOnFavoritesListener.onFavoritesUpdated(NetworkStatus.SUCCESS);
                }

            }
        };
    }

    private Response.ErrorListener createNewFavoriteListFailureListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the favorites listener is told about this failure; loader listeners are not
                // notified.
                Log.e(TAG, "onFavorites new list error listener invoked " + error.getLocalizedMessage() + " " + error.getMessage());
                if (mOnFavoritesListener != null) {
                    mOnFavoritesListener.onFavoritesUpdated(VolleyService.getVolleyErrorNetworkStatus(error));
                }
            }
        };
    }

}
