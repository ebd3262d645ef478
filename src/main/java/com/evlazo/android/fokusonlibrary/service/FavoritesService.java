package com.evlazo.android.fokusonlibrary.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evlazo.android.fokusonlibrary.access.http.GsonRequest;
import com.evlazo.android.fokusonlibrary.access.http.VolleyQueueSingleton;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractFavoriteChannels;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractFavorites;
import com.evlazo.android.fokusonlibrary.access.model.HttpFavoriteRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpFavoriteResponse;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.Favorite;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.transformer.FavoritesTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the local favorites and favorite-channel tables in step with the portal. Each sync run
 * stamps every row it writes with one timestamp, and rows left with an older stamp are then
 * deleted.
 */
public class FavoritesService extends BaseService {

    private static final String TAG = FavoritesService.class.getSimpleName();
    private FavoritesTransformer mFavoritesTransformer;

    public FavoritesService() {
        mFavoritesTransformer = new FavoritesTransformer();
    }

    /**
     * This method will convert the favorites from portal to android format and store
     * or update the android database.
     *
     * @param httpFavoriteResponse response from portal
     * @param context  the current application context
     * @param favoriteListName Only insert this favorite. If null then insert all favorites
     */
    public synchronized void updateElseInsertHttpFavorites(HttpFavoriteResponse[] httpFavoriteResponse, Context context, String favoriteListName) {
        if (httpFavoriteResponse != null) {
            // One timestamp shared by every row written in this run. The obsolete-row deletes
            // below compare against it, so each row touched now survives and each row left
            // untouched is removed.
            long updateTimestamp = System.currentTimeMillis();
            List<Favorite> favorites = mFavoritesTransformer.httpFavoritesResponseListToFavoritesList(httpFavoriteResponse);
            for (Favorite favorite : favorites) {
                // The name match ignores case. When a single list is named, the rest are skipped,
                // yet they keep their old timestamp and the deletes below still remove them.
                if (favoriteListName != null && !favorite.getName().equalsIgnoreCase(favoriteListName)) {
                    continue;
                }
                // Update the favorite in the favorites table
                int affectedRows = updateFavorite(favorite, context, updateTimestamp);
                // Update first, then insert only on zero rows. This avoids a second row for the
                // same favorite_id across repeated syncs.
                if (affectedRows == 0) {
                    // If no rows were affected then no rows with the favorite_id existed in the 
                    // favorites table, so insert it
                    insertFavorite(favorite, context, updateTimestamp);
                }
            }

            // Remove all favorites and favorite channels with an older timestamp. They
            // are old and should be deleted
            removeObsoleteFavorites(updateTimestamp, context);
            // These deletes must run after all updates and inserts. Run earlier, they would remove
            // rows this sync is about to refresh.
            removeObsoleteFavoriteChannels(updateTimestamp, context);
        }
    }

    /**
     * Marks each channel visible or hidden for the favorites view and sets its favorite sort
     * order. The channels are changed in place and the same list is returned.
     */
    public List<Channel> getSortedFavoriteLists(List<Favorite> favorites, List<Channel> channels) {

        // A union of the channel ids from every selected list, in first-seen order. For example,
        // lists [5,3] and [3,9] give [5,3,9], so channel 9 gets order 2.
        ArrayList<Long> selectedFavorites = new ArrayList<>();

        boolean anyListSelected = false;

        if (favorites != null && favorites.size() > 0)
        {
            for (Favorite favorite : favorites)
            {
                if (favorite.isSelected())
                {
                    List<Long> channelIds = favorite.getFavoriteListOrder();
                    for (int f = 0; f < channelIds.size(); f++) {
                        long channelId = channelIds.get(f);
                        // A channel already in the list keeps the index from its first appearance.
                        // Later lists cannot move it.
                        if (!selectedFavorites.contains(channelId)) {
                            selectedFavorites.add(channelId);
                        }
                    }

                    anyListSelected = true;
                }
            }

            // Make all channels being part of selected sort order visible and all others invisible
            boolean anyChannelSortedAndVisible = false;
            for (Channel channel : channels) {
                // The index in the merged list becomes the channel's sort order. Ids not found
                // give -1 and are hidden.
                int favoriteOrderIndex = selectedFavorites.indexOf(channel.getChannelId());
                if (favoriteOrderIndex != -1) {
                    channel.setSortOrderFavorite(favoriteOrderIndex);
                    channel.setVisibleFavorite(true);
                    anyChannelSortedAndVisible = true;
                } else {
                    channel.setSortOrderFavorite(0);
                    channel.setVisibleFavorite(false);
                }
            }

            // If no list is selected OR no channel belongs to the selected lists,
            // make all channels visible
            if (!anyListSelected || !anyChannelSortedAndVisible) {
                for (Channel channel : channels) {
                    channel.setSortOrderFavorite(0);
                    channel.setVisibleFavorite(true);
                }
            }
        }
        // we have no favorites lists. Make all channels visible
        else {
            // A null or empty favorites list also shows every channel, with sort order 0.
            for (Channel channel : channels) {
                channel.setSortOrderFavorite(0);
                channel.setVisibleFavorite(true);
            }
        }

        return channels;
    }

    /**
     * Update favorite with the same favorite_id of the param favorite.
     *
     * @param context         the current application context
     * @param currentTimeMillis    favorites update timestamp
     * @return the amount of favorites updates
     */
    public int updateFavorite(Favorite favorite, Context context, long currentTimeMillis) {
        ContentValues contentValues = mFavoritesTransformer.favoriteToContentValues(favorite, currentTimeMillis);

        // Matches on the portal's favorite_id, not on the local row id.
        String[] selectionArguments = {"" + favorite.getFavoriteId()};
        int updatedFavoritesAffected = context.getContentResolver().update(ContentProviderContractFavorites.CONTENT_URI, contentValues,
                "favorite_id=?", selectionArguments);

        List<Long> channelIds = favorite.getFavoriteListOrder();
        // Channel rows are refreshed only when the favorite row existed. On zero rows the caller
        // inserts the favorite, and that insert writes the channel rows.
        if (updatedFavoritesAffected > 0 && channelIds != null) {
            // Now that favorite is updated; update or insert all favorite channels that
            // belong to the current favorite
            for (int f = 0; f < channelIds.size(); f++) {
                long channelId = channelIds.get(f);
                // The loop index f is the channel's position in the list. It is stored as
                // sort_order, which getFavorites later orders by.
                int rowsAffected = updateFavoriteChannels(favorite, channelId, context, f, currentTimeMillis);
                if (rowsAffected == 0) {
                    insertFavoriteChannel(favorite, channelId, context, f, currentTimeMillis);
                }

            }
        }

        return updatedFavoritesAffected;
    }

    /**
     * Insert new favorite into sql db.
     *
     * @param favorite   favorite
     * @param context  the current application context
     * @param currentTimeMillis favorites update timestamp
     */
    public Favorite insertFavorite(Favorite favorite, Context context, long currentTimeMillis) {
        ContentValues contentValues = mFavoritesTransformer.favoriteToContentValues(favorite, currentTimeMillis);
        Uri insertUri = context.getContentResolver().insert(ContentProviderContractFavorites.CONTENT_URI, contentValues);
        // The local row id is taken from the last segment of the URI returned by insert. If that
        // segment is not numeric, parsing throws.
        favorite.setId(Long.valueOf(insertUri.getLastPathSegment()));

        List<Long> channelIds = favorite.getFavoriteListOrder();
        // update or insert all favorite channels that belong to the current favorite
        for (int f = 0; f < channelIds.size(); f++) {
            long channelId = channelIds.get(f);
            int rowsAffected = updateFavoriteChannels(favorite, channelId, context, f, currentTimeMillis);
            if (rowsAffected == 0) {
                insertFavoriteChannel(favorite, channelId, context, f, currentTimeMillis);
            }

        }
        return favorite;
    }

    /**
     * Update favorite_channel with the same favorite_id and channel_id.
     *
     * @param favorite  Favorite to associate with
     * @param channelId Channel id
     * @param context Context
     * @param sortOrder the order in which the given channel should be in the favorites list
     * @param currentTimeMillis favorites update timestamp
     * @return the amount of rows updated
     */
    private int updateFavoriteChannels(Favorite favorite, long channelId, Context context, int sortOrder, long currentTimeMillis) {
        ContentValues contentValues = mFavoritesTransformer.favoriteChannelToContentValues(favorite.getFavoriteId(), channelId, sortOrder, currentTimeMillis);

        String[] selectionArguments = {"" + favorite.getFavoriteId(), "" + channelId};
        return context.getContentResolver().update(ContentProviderContractFavoriteChannels.CONTENT_URI, contentValues,
                "favorite_id=? AND channel_id=?",
                selectionArguments);
    }

    /**
     * Inserts a new favorite_channel into the favorite channel table.
     *
     * @param favorite  Favorite to associate with
     * @param channelId Channel id
     * @param context Context
     * @param sortOrder the order in which the given channel should be in the favorites list
     * @param currentTimeMillis favorites update timestamp
     */
    private void insertFavoriteChannel(Favorite favorite, long channelId, Context context, int sortOrder, long currentTimeMillis) {
        // What to insert
        ContentValues contentValues = mFavoritesTransformer.favoriteChannelToContentValues(favorite.getFavoriteId(), channelId, sortOrder, currentTimeMillis);
        context.getContentResolver().insert(ContentProviderContractFavoriteChannels.CONTENT_URI, contentValues);
    }

    /**
     * Get the Cursor for the Default FavoriteList of the selection query
     *
     * @param context     the current application context
     * @param isSelection indicates if the default favoriteList selection should be with or without select qualifier
     * @return the Cursor for the Default FavoriteList
     */
    public Cursor getDefaultFavoriteListCursor(Context context, boolean isSelection) {
        Cursor cursor;

        if (isSelection) {
            // The name is matched against the literal "favourites". With isSelection, the query
            // also requires selected=1.
            String[] selectionArguments = {"favourites", "1"};
            cursor = context.getContentResolver().query(ContentProviderContractFavorites.CONTENT_URI, ContentProviderContractFavorites.PROJECTION,
                    "favorites.name=? AND favorites.selected=?",
                    selectionArguments, null);
        } else {
            String[] selectionArguments = {"favourites"};
            cursor = context.getContentResolver().query(ContentProviderContractFavorites.CONTENT_URI, ContentProviderContractFavorites.PROJECTION,
                    "favorites.name=?",
                    selectionArguments, null);
        }
        return cursor;
    }

    /**
     * This method will get the Favorites list from the database
     *
     * @param context         the current application context
     * @return The Favorites list
     */
    public List<Favorite> getFavorites(Context context) {
        Cursor cursor;
        List<Favorite> favorites = new ArrayList<>();

        // Returns every favorite. Each one gets its channel ids from a second query, ordered by
        // sort_order.
        cursor = context.getContentResolver().query(ContentProviderContractFavorites.CONTENT_URI, ContentProviderContractFavorites.PROJECTION,
                null, null, null);

        while (cursor.moveToNext())
        {

            // Append the favorite channel order index to the favorite entry
            Favorite favorite = mFavoritesTransformer.cursorToFavorite(cursor);
            String[] selectionArguments = {"" + favorite.getFavoriteId()};
            Cursor cursorFavoriteChannels = context.getContentResolver().query(ContentProviderContractFavoriteChannels.CONTENT_URI,
                    ContentProviderContractFavoriteChannels.PROJECTION, "favoritelists.favorite_id=?", selectionArguments, "sort_order");

            List<Long> channelIds = new ArrayList<>();
            while (cursorFavoriteChannels.moveToNext()) {
                long channelId = mFavoritesTransformer.cursorToFavoriteChannelId(cursorFavoriteChannels);
                // An id of -1 from the transformer is skipped, so such rows never enter the list
                // order.
                if (channelId != -1) {
                    channelIds.add(channelId);
                }
            }

            // Closed on every pass, so one cursor per favorite is not left open.
            cursorFavoriteChannels.close();
            favorite.setFavoriteListOrder(channelIds);
            favorites.add(favorite);
        }
        cursor.close();
        return favorites;
    }

    /**
     * Remove all old favorite lists where update_timestamp is older than the current timestamp.
     *
     * @param currentTimeMillis Timestamp for the current favorite update
     * @param context         the current application context
     * @return the amount of deleted favorites
     */
    private int removeObsoleteFavorites(long currentTimeMillis, Context context) {
        // A strict less-than, so rows stamped with the current sync time are kept.
        String selection = "update_timestamp<?";
        String[] selectionArgs = {"" + currentTimeMillis};

        return context.getContentResolver().delete(ContentProviderContractFavorites.CONTENT_URI, selection, selectionArgs);
    }

    /**
     * Remove all old favorite channels where update_timestamp is older than the current timestamp.
     *
     * @param context         the current application context
     * @param currentTimeMillis the current timestamp
     * @return the amount of deleted favorite channels
     */
    private int removeObsoleteFavoriteChannels(long currentTimeMillis, Context context) {
        String selection = "update_timestamp<?";
        String[] selectionArgs = {"" + currentTimeMillis};

        return context.getContentResolver().delete(ContentProviderContractFavoriteChannels.CONTENT_URI, selection, selectionArgs);
    }

    /**
     * Get user favorites.
     *
     * @param context         the current application context
     * @param player_version  the current player version
     * @param onRequestCompletedListener  the response listener.
     * @param errorListener   the error response listener.
     */
    public void getFavoriteList(Context context, String player_version,
                                GsonRequest.SuccessListener<HttpFavoriteResponse[], HttpFavoriteRequest> onRequestCompletedListener,
                                Response.ErrorListener errorListener) {

        SettingService settingService = new SettingService(context);
        User activeUser =  new UserService(context).getActiveUser();

        String portalClientUrl = settingService.getSetting().getPortalClientUrl();

        HttpFavoriteRequest request = new HttpFavoriteRequest();
        request.setFoPlayerVersion(player_version);

        // The %s is filled with an empty string, so the URL ends in "favoritelists/" and targets
        // the whole collection.
        String urlString = String.format("/auth/rs/profiles/active/favoritelists/%s", "");

        String baseUrl = portalClientUrl + urlString;

        request.setUrl(baseUrl);


        GsonRequest gsonRequest =
                new GsonRequest<>(
                        Request.Method.GET, request, HttpFavoriteResponse[].class,
                        onRequestCompletedListener, errorListener,
                        null, activeUser);

        VolleyQueueSingleton.getInstance(context).getRequestQueue().add(gsonRequest);
    }

    /**
     * Create favorite.
     *
     * @param name         the name of the favorite list
     * @param channelIds   the channel ids in list order
     * @param isSelected  Boolean indicates if the favorite is selected
     * @param sortOrder  the sort order
     * @param onRequestCompletedListener  the response listener.
     * @param errorListener   the error response listener.
     * @param context          the current context
     */
    public void createFavoriteList(String name, List<Long> channelIds,  boolean isSelected, int sortOrder,
                                   GsonRequest.SuccessListener<HttpFavoriteResponse, HttpFavoriteRequest> onRequestCompletedListener,
                                   Response.ErrorListener errorListener, Context context) {

        SettingService settingService = new SettingService(context);
        User activeUser =  new UserService(context).getActiveUser();

        String portalClientUrl = settingService.getSetting().getPortalClientUrl();


        HttpFavoriteRequest request = new HttpFavoriteRequest();
        String urlString = String.format("/auth/rs/profiles/active/favoritelists/%s", "");
        String baseUrl = portalClientUrl + urlString;

        request.setUrl(baseUrl);
        request.setName(name);
        request.setChannelType("TV");
        request.setSortOrder(sortOrder);
        request.setSelected(isSelected);
        request.setFavoriteListOrder(channelIds);

        GsonRequest gsonRequest =
                new GsonRequest<>(
                        Request.Method.POST, request, HttpFavoriteResponse.class,
                        onRequestCompletedListener, errorListener,
                        null, activeUser);

        // Only fields marked with Gson's @Expose are written to the body. A request field without
        // the annotation is left out.
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        gsonRequest.setBodyContentType("application/json");
        gsonRequest.addBody(gson.toJson(request));

        Log.e(TAG,"Body: "+ gson.toJson(request));

        VolleyQueueSingleton.getInstance(context).getRequestQueue().add(gsonRequest);
    }


    /**
     * Update a favorite.
     *
     * @param favoriteId  the id of the favorite to update
     * @param name         the name of the favorite list
     * @param channelIds   the channel ids in list order
     * @param isSelected  Boolean indicates if the favorite is selected
     * @param sortOrder  the sort order
     * @param onRequestCompletedListener  the response listener.
     * @param errorListener   the error response listener.
     * @param context          the current context
     */
    public void updateFavoriteList(long favoriteId,
                                   String name, List<Long> channelIds,
                                   boolean isSelected, int sortOrder,
                                   GsonRequest.SuccessListener<HttpFavoriteResponse, HttpFavoriteRequest> onRequestCompletedListener,
                                   Response.ErrorListener errorListener, Context context) {

        SettingService settingService = new SettingService(context);
        User activeUser =  new UserService(context).getActiveUser();

        String portalClientUrl = settingService.getSetting().getPortalClientUrl();


        HttpFavoriteRequest request = new HttpFavoriteRequest();
        // A PUT to the favorite's own path, built from favoriteId. Creating a list instead uses a
        // POST to the bare collection path.
        String urlString = String.format("/auth/rs/profiles/active/favoritelists/%s", "" + favoriteId);
        String baseUrl = portalClientUrl + urlString;

        request.setUrl(baseUrl);
        request.setName(name);
        request.setChannelType("TV");
        request.setSortOrder(sortOrder);
        request.setSelected(isSelected);
        request.setFavoriteListOrder(channelIds);

        GsonRequest gsonRequest =
                new GsonRequest<>(
                        Request.Method.PUT, request, HttpFavoriteResponse.class,
                        onRequestCompletedListener, errorListener,
                        null, activeUser);

        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        gsonRequest.setBodyContentType("application/json");
        gsonRequest.addBody(gson.toJson(request));
        Log.e(TAG,"Body: "+ gson.toJson(request));

        VolleyQueueSingleton.getInstance(context).getRequestQueue().add(gsonRequest);
    }

    /**
     * Delete all the favorites and favorites channels in the local database.
     *
     * @param context the current applicaton context
     */
    public void deleteAllFavorites(Context context) {
        // Two separate deletes, with no transaction between them.
        context.getContentResolver().delete(ContentProviderContractFavorites.CONTENT_URI, null, null);
        context.getContentResolver().delete(ContentProviderContractFavoriteChannels.CONTENT_URI, null, null);
    }
}
