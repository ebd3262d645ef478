/*
 * Converts channel data between three forms: Channel objects, ContentValues and cursor rows of the
 * channel content provider, and the HTTP channel-list response. The screen size is read once in
 * the constructor and, together with the portal base URL from the Setting, builds each channel's
 * icon URL, with each side capped at 640 pixels. Besides the full row writer there are partial
 * writers for lock state and favourites, so callers can update just those columns. Cursor reading
 * maps only the row at the current position, so moving the cursor is left to the caller.
 */
package com.evlazo.android.fokusonlibrary.transformer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.evlazo.android.fokusonlibrary.access.model.HttpChannelResponse;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.ChannelLock;
import com.evlazo.android.fokusonlibrary.model.Setting;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChannelTransformer {

    //region: static variables
    private static final String TAG = ChannelTransformer.class.getSimpleName();
    //endregion: static variables

    //region: MARK: Instance variable
    private Setting mSetting;
    /**
     * Display size in pixels, read once at construction and used for every icon URL built
     * afterwards.
     */
    private int mHeight, mWidth;
    //endregion: Instance variable

    //region: MARK: Constructor(s)
    public ChannelTransformer(Context context,Setting setting){

        WindowManager windowManager= (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        mWidth = size.x;
        mHeight = size.y;
        mSetting = setting;
    }
    //endregion: Constructor(s)

    //region MARK: transformation
    public ContentValues channelToContentValues(Channel channel, boolean withTimestamp, boolean withProgram){
        ContentValues contentValues = new ContentValues();

        contentValues.put("channel_id", channel.getChannelId());
        contentValues.put("channeltype", channel.getChannelType());
        contentValues.put("description", channel.getDescription());
        contentValues.put("epg_station_id",channel.getEpgStationId());
        contentValues.put("icon_ref", channel.getIconImageRef());
        contentValues.put("icon_ext", channel.getIconImageExt());
        contentValues.put("icon_id", channel.getIconImageId());
        contentValues.put("name", channel.getName());
        contentValues.put("operator_ref", channel.getOperatorRef());
        contentValues.put("visible_favorite", (channel.isVisibleFavorite()?1:0));
        contentValues.put("sort_order_favorites",channel.getSortOrderFavorite());
        contentValues.put("timeshiftable",(channel.isTimeshiftable()?1:0));
        // The end-hour value is stored in the unix_time_start_hour column, and cursorToChannel
        // reads it back from that same column into unixTimeEndHour.
        contentValues.put("unix_time_start_hour",channel.getUnixTimeEndHour());
        contentValues.put("parental_lock",(channel.isParentalLock()?1:0));

        if(withTimestamp){
            contentValues.put("update_timestamp", channel.getUpdateTimestamp());
        }

        contentValues.put("sort_order",channel.getSortOrderChannel());
        // The now and next slots are checked separately, and each needs its title, start and end
        // to be non-null. A channel with a current program but no next one still writes the first
        // three columns. Times are stored as epoch milliseconds.
        if(withProgram && channel.getProgramNowTitle()!=null && channel.getProgramNowEndTime()!= null && channel.getProgramNowStartTime()!=null) {
            contentValues.put("program_starttime_first",channel.getProgramNowStartTime().getTime());
            contentValues.put("program_endtime_first",channel.getProgramNowEndTime().getTime());
            contentValues.put("program_title_first", channel.getProgramNowTitle());
        }

        if(withProgram && channel.getProgramNextTitle()!=null && channel.getProgramNextEndTime()!= null && channel.getProgramNextStartTime()!=null) {
            contentValues.put("program_title_second", channel.getProgramNextTitle());
            contentValues.put("program_starttime_second",channel.getProgramNextStartTime().getTime());
            contentValues.put("program_endtime_second",channel.getProgramNextEndTime().getTime());
        }

        // The lock state is stored by enum name, and getChannelLock maps that text back.
        contentValues.put("channel_lock",channel.getChannelLock().name());

        return contentValues;
    }

    /**
     * Holds only the lock validation time and UI lock flag, so a lock check can update these
     * columns without touching the rest of the row.
     */
    public ContentValues channelLockToContentValues(Channel channel){
        ContentValues contentValues = new ContentValues();
        contentValues.put("channel_lock_validation_timestamp",channel.getChannelLockValidationTimestamp());
        contentValues.put("ui_parental_locked", (channel.isUiParentalLocked()?1:0));

        return contentValues;
    }

    /**
     * Holds only the favourite order and visibility, for partial updates.
     */
    public ContentValues channelFavoritesToContentValues(Channel channel){
        ContentValues contentValues = new ContentValues();
        contentValues.put("sort_order_favorites",channel.getSortOrderFavorite());
        contentValues.put("visible_favorite", (channel.isVisibleFavorite()?1:0));

        return contentValues;
    }

    /**
     * Uses the display size captured in the constructor.
     */
    public Channel cursorToChannel(Cursor cursor){
        return cursorToChannel(cursor,mHeight,mWidth);
    }

    public Channel cursorToChannel(Cursor cursor,int height,int width){
        Channel channel = null;

        // A null or exhausted cursor yields null; otherwise the current row is read without moving
        // the cursor.
        if(cursor!=null && !cursor.isAfterLast()) {
            channel = new Channel();
            channel.setChannelType(cursor.getString(cursor.getColumnIndex("channeltype")));
            channel.setDescription(cursor.getString(cursor.getColumnIndex("description")));
            channel.setEpgStationId(cursor.getLong(cursor.getColumnIndex("epg_station_id")));
            channel.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            channel.setIconImageRef(cursor.getString(cursor.getColumnIndex("icon_ref")));
            channel.setIconImageExt(cursor.getString(cursor.getColumnIndex("icon_ext")));
            channel.setIconImageId(cursor.getString(cursor.getColumnIndex("icon_id")));
            channel.setName(cursor.getString(cursor.getColumnIndex("name")));
            channel.setOperatorRef(cursor.getString(cursor.getColumnIndex("operator_ref")));
            channel.setChannelId(cursor.getLong(cursor.getColumnIndex("channel_id")));
            channel.setUpdateTimestamp(cursor.getLong(cursor.getColumnIndex("update_timestamp")));
            channel.setSortOrderChannel(cursor.getInt(cursor.getColumnIndex("sort_order")));
            // An integer flag counts as true only when it is exactly 1.
            channel.setVisibleFavorite(cursor.getInt(cursor.getColumnIndex("visible_favorite")) == 1);
            channel.setSortOrderFavorite(cursor.getInt(cursor.getColumnIndex("sort_order_favorites")));
            channel.setProgramNowStartTime(new Date(cursor.getLong(cursor.getColumnIndex("program_starttime_first"))));
            channel.setProgramNowEndTime(new Date(cursor.getLong(cursor.getColumnIndex("program_endtime_first"))));
            channel.setProgramNowTitle(cursor.getString(cursor.getColumnIndex("program_title_first")));

            channel.setProgramNextStartTime(new Date(cursor.getLong(cursor.getColumnIndex("program_starttime_second"))));
            channel.setProgramNextEndTime(new Date(cursor.getLong(cursor.getColumnIndex("program_endtime_second"))));
            channel.setProgramNextTitle(cursor.getString(cursor.getColumnIndex("program_title_second")));
            // The icon URL is not stored; it is rebuilt from the stored icon ref and the given
            // size.
            channel.setIconImageUrl(getImageIconUrl(channel,width,height));

            //Timeshift
            channel.setTimeshiftable(cursor.getInt(cursor.getColumnIndex("timeshiftable")) == 1);
            channel.setUnixTimeEndHour(cursor.getInt(cursor.getColumnIndex("unix_time_start_hour")));

            //Parental lock
            channel.setParentalLock(cursor.getInt(cursor.getColumnIndex("parental_lock")) == 1);
            channel.setUiParentalLocked(cursor.getInt(cursor.getColumnIndex("ui_parental_locked")) == 1);
            channel.setChannelLock(getChannelLock(cursor.getString(cursor.getColumnIndex("channel_lock"))));
            channel.setChannelLockValidationTimestamp(cursor.getLong(cursor.getColumnIndex("channel_lock_validation_timestamp")));
        }

        return channel;
    }

    /**
     * A channel's position in the array becomes its sort order, counting from 0, so the third
     * response gets 2. Program slots are reset to an empty title and Date(0), the lock validation
     * time is set to 0, and the UI lock is set to false.
     */
    public List<Channel> httpChannelListResponseToChannelList(HttpChannelResponse[] httpChannelResponses, long timestamp, long unixTimeEndHour) {

        List<Channel> channels = new ArrayList<>();
        int sortOrderChannel = 0;
        for (HttpChannelResponse httpChannelResponse : httpChannelResponses) {

            Channel channel = new Channel();
            channel.setChannelId(httpChannelResponse.getId());
            channel.setChannelType(httpChannelResponse.getChannelType());
            channel.setDescription(httpChannelResponse.getDescription());
            channel.setEpgStationId(httpChannelResponse.getEpgStationId());

            // Icon fields and the icon URL are set only when the response carries an icon image;
            // otherwise they stay at the Channel defaults.
            if(httpChannelResponse.getIconImage()!=null ) {

                channel.setIconImageExt(httpChannelResponse.getIconImage().getExt());
                channel.setIconImageId(httpChannelResponse.getIconImage().getId());
                channel.setIconImageRef(httpChannelResponse.getIconImage().getRef());
                channel.setIconImageUrl(getImageIconUrl(channel,mWidth,mHeight));
            }
            channel.setName(httpChannelResponse.getName());
            channel.setOperatorRef(httpChannelResponse.getOperatorRef());
            channel.setUpdateTimestamp(timestamp);
            channel.setProgramNowTitle("");
            channel.setProgramNowStartTime(new Date(0));
            channel.setProgramNowEndTime(new Date(0));
            channel.setProgramNowRecording(false);
            channel.setProgramNextTitle("");
            channel.setProgramNextEndTime(new Date(0));
            channel.setProgramNextStartTime(new Date(0));
            channel.setProgramNextRecording(false);
            channel.setSortOrderChannel(sortOrderChannel);
            channel.setTimeshiftable(httpChannelResponse.isTimeshiftable());
            channel.setUnixTimeEndHour(unixTimeEndHour);
            channel.setChannelLockValidationTimestamp(0);
            channel.setParentalLock(httpChannelResponse.isParentalLock());
            channel.setUiParentalLocked(false);
            channels.add(channel);
            sortOrderChannel++;
        }

        return channels;
    }
    //endregion: MARK: transformation

    //region: MARK: Getter
    private ChannelLock getChannelLock(String channelLockStr){
        // Both null and unrecognised text give UNDEFINED. Matching is exact and case-sensitive, so
        // "locked" also gives UNDEFINED.
        if(channelLockStr == null){
            return ChannelLock.UNDEFINED;
        }
        else if(channelLockStr.equals(ChannelLock.LOCKED.name())){
            return ChannelLock.LOCKED;
        }
        else if(channelLockStr.equals(ChannelLock.UNDEFINED.name())){
            return ChannelLock.UNDEFINED;
        }
        else if(channelLockStr.equals(ChannelLock.UNLOCKED.name())){
            return ChannelLock.UNLOCKED;
        }

        return ChannelLock.UNDEFINED;
    }

    private String getImageIconUrl(Channel channel, int width, int height){

        //make sure that the load image will not be bigger then the avaible in the backend
        if(width > 640){
            // Each side is capped on its own. A 1920x1080 screen gives 640x640, and 480x800 gives
            // 480x640, which builds base + "/res/" + ref + "_i480x640.png".
            width = 640;
        }

        if(height>640){
            height = 640;
        }
        return mSetting.getPortalClientUrl() + "/res/"+channel.getIconImageRef()+"_"+
                "i"+width+"x"+height+".png";
    }
    //endregion: MARK: Getter
}
