/*
 * Maps favorite lists between backend responses, Favorite objects, ContentValues and Cursor rows.
 * Backend arrays become Favorite objects. favoriteToContentValues builds a favorite row, and
 * favoriteChannelToContentValues and addFavoriteToChannelContentValues build rows that link a
 * channel to a favorite. The cursor methods read rows back. Booleans are stored as 1 or 0 and read
 * back by comparing with 1.
 */
package com.evlazo.android.fokusonlibrary.transformer;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.evlazo.android.fokusonlibrary.access.model.HttpFavoriteResponse;
import com.evlazo.android.fokusonlibrary.model.Favorite;

import java.util.ArrayList;
import java.util.List;

public class FavoritesTransformer {

    public FavoritesTransformer() {
    }

    /**
     * Convert the Response from the Backend to Favorite Class
     *
     * @param response HttpFavoriteResponse[]
     * @return List<Favorite>
     */
    public List<Favorite> httpFavoritesResponseListToFavoritesList(HttpFavoriteResponse[] response) {
        // A null response gives an empty list rather than null, so callers can iterate the result
        // directly.
        List<Favorite> favorites = new ArrayList<>();
        if (response != null) {
            for (HttpFavoriteResponse httpFavorite : response) {
                Favorite favorite = new Favorite();
                favorite.setChannelType(httpFavorite.getChannelType());
                favorite.setFavoriteListOrder(httpFavorite.getFavoriteListOrder());
                // The backend id goes into favoriteId. The local _id is set only when a favorite
                // is read from the database in cursorToFavorite.
                favorite.setFavoriteId(httpFavorite.getId());
                favorite.setName(httpFavorite.getName());
                favorite.setSelected(httpFavorite.isSelected());
                favorite.setSortOrder(httpFavorite.getSortOrder());
                favorites.add(favorite);
            }
        }
        return favorites;
    }

    /**
     * Returns the ContentValues for adding a FavoriteChannel to the DB
     *
     * @param channelId       stored in the channel_id column
     * @param sortOrder       sort order within the favorites
     * @param visibleFavorite whether the favorite is visible
     * @return ContentValues
     */
    public ContentValues addFavoriteToChannelContentValues(long channelId, int sortOrder, boolean visibleFavorite) {
        ContentValues cv = new ContentValues();
        cv.put("channel_id", channelId);
        cv.put("sort_order_favorites", sortOrder);
        cv.put("visible_favorite", (visibleFavorite ? 1 : 0));
        return cv;
    }

    /**
     * now is written as update_timestamp, so each call stamps the row with the caller's time.
     */
    public ContentValues favoriteToContentValues(Favorite favorite, long now) {
        ContentValues cv = new ContentValues();
        cv.put("channel_type", favorite.getChannelType());
        cv.put("favorite_id", favorite.getFavoriteId());
        cv.put("name", favorite.getName());
        cv.put("selected", (favorite.isSelected() ? 1 : 0));
        cv.put("update_timestamp", now);
        // The column name sort_oder is the one cursorToFavorite reads, so the two must change
        // together.
        cv.put("sort_oder", favorite.getSortOrder());
        return cv;
    }


    public ContentValues favoriteChannelToContentValues(long favoriteId, long channelId, int sortOrder, long now) {
        ContentValues cv = new ContentValues();
        cv.put("favorite_id", favoriteId);
        cv.put("channel_id", channelId);
        cv.put("sort_order", sortOrder);
        cv.put("update_timestamp", now);
        return cv;
    }

    /**
     * Returns the channel_id of the current row. It returns -1 when the cursor is null or past its
     * last row, so callers must treat -1 as "no result".
     */
    public long cursorToFavoriteChannelId(Cursor cursor) {
        long result = -1;
        if (cursor != null && !cursor.isAfterLast()) {
            int channelIndex = cursor.getColumnIndex("channel_id");
            result = cursor.getLong(channelIndex);
        }
        return result;
    }

    public Favorite cursorToFavorite(Cursor cursor) {
        // Unlike cursorToFavoriteChannelId, this method treats an unusable cursor as an error and
        // throws a NullPointerException with a message.
        if (cursor == null || cursor.isAfterLast())
            throw new NullPointerException("Cursor is null or empty");

        Favorite favorite = new Favorite();
        String result;

        // dumpCursor prints every row to standard output and leaves the cursor on its original
        // row, so the reads below are unaffected.
        DatabaseUtils.dumpCursor(cursor);

        result = cursor.getString(cursor.getColumnIndex("name"));
        favorite.setName(result);

        long idResult = cursor.getLong(cursor.getColumnIndex("_id"));
        favorite.setId(idResult);

        int selectResult = cursor.getInt(cursor.getColumnIndex("selected"));
        // Only a stored 1 counts as selected; 0 or any other integer gives false.
        boolean selected = (selectResult == 1);
        favorite.setSelected(selected);

        int sortOderResult = cursor.getInt(cursor.getColumnIndex("sort_oder"));
        favorite.setSortOrder(sortOderResult);

        long favIdResult = cursor.getLong(cursor.getColumnIndex("favorite_id"));
        favorite.setFavoriteId(favIdResult);

        result = cursor.getString(cursor.getColumnIndex("channel_type"));
        favorite.setChannelType(result);
        return favorite;
    }

}
