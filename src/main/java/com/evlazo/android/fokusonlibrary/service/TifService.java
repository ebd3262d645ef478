/*
 * Collects TV channels for every TV input the device reports. It asks TvInputManager for the
 * inputs and queries the TV provider's channel table once per input. Each row is turned into a
 * TifChannel by reading columns at fixed positions that follow PROJECTION. Interning is applied to
 * the package name, input id and type, and the display number is normalized to use a dash
 * delimiter.
 */
package com.evlazo.android.fokusonlibrary.service;

import android.content.Context;
import android.database.Cursor;
import android.media.tv.TvInputInfo;
import android.media.tv.TvInputManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.tvprovider.media.tv.TvContractCompat;

import com.evlazo.android.fokusonlibrary.model.TifChannel;

import java.util.ArrayList;
import java.util.List;

public class TifService {

    private static final String TAG = TifService.class.getSimpleName();

    private Context mContext;
    private TvInputManager mTvInputManager;

    /** Char for separating major and minor numbers of channels. */
    private static final char CHANNEL_NUMBER_DELIMITER = '-';

    /**
     * cursorToTifChannel reads columns by index 0 to 15 in this exact order, so reordering or
     * inserting entries shifts every field. The last entry, index 16, is requested but never read.
     */
    public static final String[] PROJECTION = {
            TvContractCompat.Channels._ID,
            TvContractCompat.Channels.COLUMN_PACKAGE_NAME,
            TvContractCompat.Channels.COLUMN_INPUT_ID,
            TvContractCompat.Channels.COLUMN_TYPE,
            TvContractCompat.Channels.COLUMN_DISPLAY_NUMBER,
            TvContractCompat.Channels.COLUMN_DISPLAY_NAME,
            TvContractCompat.Channels.COLUMN_DESCRIPTION,
            TvContractCompat.Channels.COLUMN_VIDEO_FORMAT,
            TvContractCompat.Channels.COLUMN_BROWSABLE,
            TvContractCompat.Channels.COLUMN_SEARCHABLE,
            TvContractCompat.Channels.COLUMN_LOCKED,
            TvContractCompat.Channels.COLUMN_APP_LINK_TEXT,
            TvContractCompat.Channels.COLUMN_APP_LINK_COLOR,
            TvContractCompat.Channels.COLUMN_APP_LINK_ICON_URI,
            TvContractCompat.Channels.COLUMN_APP_LINK_POSTER_ART_URI,
            TvContractCompat.Channels.COLUMN_APP_LINK_INTENT_URI,
            TvContractCompat.Channels.COLUMN_INTERNAL_PROVIDER_FLAG2
    };

    public TifService(Context context) {
        mContext = context;
        mTvInputManager = (TvInputManager) context.getSystemService(Context.TV_INPUT_SERVICE);
    }

    /**
     * Channels are concatenated input by input, in the order getTvInputList returns the inputs; an
     * input with no channels adds nothing.
     */
    public List<TifChannel> getTifChannels() {
        List<TifChannel> tifChannels = new ArrayList<>();

        List<TvInputInfo> inputs = mTvInputManager.getTvInputList();
        for (TvInputInfo input : inputs) {
            ArrayList<TifChannel> channelSubList = getChannelsForInput(input.getId());
            tifChannels.addAll(channelSubList);
        }

        return tifChannels;
    }

    private ArrayList<TifChannel> getChannelsForInput(String inputId) {

        // The URI limits the query to channels belonging to inputId.
        Cursor cursor = mContext.getContentResolver().query(TvContractCompat.buildChannelsUriForInput(inputId), PROJECTION, null, null, null, null);

        ArrayList<TifChannel> tifChannels = new ArrayList<>();
        // Logs the row count for each input at error level.
        Log.e(TAG, "MVA Cursor size: " + cursor.getCount());
        while(cursor.moveToNext()) {
            tifChannels.add(cursorToTifChannel(cursor));
        }
        cursor.close();

        return tifChannels;
    }

    /** Interns non-null strings so repeated values share one instance. */
    private static String intern(String original) {
        return (original == null) ? null : original.intern();
    }

    private TifChannel cursorToTifChannel(Cursor cursor) {
        TifChannel channel = new TifChannel();
        // Index 0 is _ID in PROJECTION; each following index matches the next PROJECTION entry.
        channel.setId(cursor.getLong(0));
        channel.setPackageName(intern(cursor.getString(1)));
        channel.setInputId(intern(cursor.getString(2)));
        channel.setType(intern(cursor.getString(3)));
        // For example, "5.1" is stored as "5-1".
        String no = normalizeDisplayNumber(cursor.getString(4));
        channel.setDisplayNumber(no);
        String name = cursor.getString(5);
        channel.setDisplayName(name);
        String description = cursor.getString(6);
        channel.setDescription(description);
        String videoFormat = cursor.getString(7);
        channel.setVideoFormat(videoFormat);
        // Each flag is true only when the stored integer is exactly 1; 0 or any other value gives
        // false.
        boolean browsable = cursor.getInt(8) == 1;
        channel.setBrowsable(browsable);
        boolean searchable = cursor.getInt(9) == 1;
        channel.setSearchable(searchable);
        boolean locked = cursor.getInt(10) == 1;
        channel.setLocked(locked);
        String appLinkText = cursor.getString(11);
        channel.setAppLinkText(appLinkText);
        int appLinkColor = cursor.getInt(12);
        channel.setAppLinkColor(appLinkColor);
        String appLinkIconUri = cursor.getString(13);
        channel.setAppLinkIconUri(appLinkIconUri);
        String appLinkPosterArtUri = cursor.getString(14);
        channel.setAppLinkPosterArtUri(appLinkPosterArtUri);
        String appLinkInent = cursor.getString(15);
        channel.setAppLinkIntentUri(appLinkInent);

        // Logs each channel's name, URI and input id at error level.
        Log.e(TAG, "MVA " + channel.getDisplayName() + " " + channel.getUri() + " " + channel.getInputId());

        return channel;
    }

    /**
     * Replaces the first '.', whitespace or dash character in the number with the
     * channel number delimiter. Other numbers are returned unchanged.
     */
    private static String normalizeDisplayNumber(String number) {
        // Null or empty numbers are returned as they are.
        if (TextUtils.isEmpty(number)) {
            return number;
        }
        int length =  number.length();
        for (int i = 0; i < length; i++) {
            char ch = number.charAt(i);
            // DASH_PUNCTUATION also covers Unicode dashes other than '-'.
            if(ch == '.' || Character.isWhitespace(ch) || Character.getType(ch) == Character.DASH_PUNCTUATION) {
                // Only the first matching character is replaced, so "1.2.3" becomes "1-2.3" and "7
                // 1" becomes "7-1"; a number with none of these characters, such as "42", is
                // returned unchanged.
                StringBuilder alternativeNumber = new StringBuilder(number);
                alternativeNumber.setCharAt(i, CHANNEL_NUMBER_DELIMITER);
                return alternativeNumber.toString();
            }
        }
        return number;
    }
}
