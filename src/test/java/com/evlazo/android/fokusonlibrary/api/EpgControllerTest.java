/*
 * Exercises EpgController against the backend that BackendRule provides. Each test logs in and
 * loads the channel list, then checks what the controller has stored in its cursors and Channel
 * objects. Asynchronous results are observed through the controller's listener registrations and
 * TestSupport.await, which is given either a boolean condition or a value supplier. The @Before
 * subscription runs before any login, so channel loads see the basic and premium packages as
 * active.
 */
package com.evlazo.android.fokusonlibrary.api;

import static com.evlazo.android.TestSupport.await;
import static com.evlazo.android.fokusonlibrary.api.BackendRule.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.view.WindowManager;

import com.evlazo.android.fokusonlibrary.access.http.NetworkStatus;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.ChannelLock;
import com.evlazo.android.fokusonlibrary.service.ProgramService;
import com.evlazo.android.fokusonlibrary.transformer.FavoritesTransformer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class EpgControllerTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    /** The stand-in's accounts start unpaid: Anna buys the basic and premium channel packages. */
    @Before
    public void subscribe() {
        BackendStandIn.subscribe("anna", "sub-basic", "sub-premium");
    }

    /**
     * Reads channel_id from each row of the favourite-channel cursor in cursor order, so the
     * returned list also checks the favourites' ordering. The cursor is closed here because
     * callers only need the ids.
     */
    private List<Long> favouriteChannelIds(EpgController epg) {
        List<Long> ids = new ArrayList<>();
        Cursor c = epg.getFavoriteChannelListCursor();
        while (c.moveToNext()) ids.add(c.getLong(c.getColumnIndex("channel_id")));
        c.close();
        return ids;
    }

    @Test
    public void loadChannelsStoresTheSubscribedChannelsWithTheirLocksAndFavourites() throws Exception {
        backend.login("anna", "anna-secret");
        backend.loadChannels();
        EpgController epg = EpgController.getInstance(backend.context);

        // TV channels of active subscriptions only: not the radio, not the lapsed kids channel.
        assertEquals(3, count(epg.getChannelListCursor()));
        // Channel 102 comes back locked from the server, while 101 has no lock, so its value stays
        // UNDEFINED rather than an explicit unlocked state.
        assertEquals(ChannelLock.LOCKED, epg.getChannelByChannelId(102).getChannelLock());
        assertEquals(ChannelLock.UNDEFINED, epg.getChannelByChannelId(101).getChannelLock());
        // Favourites keep the order of the stored list, 103 before 101, not the order of the
        // channel ids.
        assertEquals(Arrays.asList(103L, 101L), favouriteChannelIds(epg));
        // The expected logo URL embeds the display size capped at 640 on each side. For example, a
        // 1920x1080 display gives logo-one_i640x640.png and a 480x320 display gives
        // logo-one_i480x320.png.
        Point size = new Point();
        ((WindowManager) backend.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        assertEquals(backend.portal + "/res/logo-one_i" + Math.min(size.x, 640) + "x" + Math.min(size.y, 640) + ".png",
                epg.getChannelByChannelId(101).getIconImageUrl());
    }

    @Test
    public void loadChannelProgramsStoresTheRequestedHoursAndFillsTheGapAfterThem() throws Exception {
        backend.login("anna", "anna-secret");
        backend.loadChannels();
        // Captured before programmes are loaded; every end-hour check below adds to this base
        // hour.
        long hour = new ProgramService(backend.context).getHoursFromUnixTimestamp();

        Channel channel = backend.loadPrograms(101);

        EpgController epg = EpgController.getInstance(backend.context);
        // The first load covers six hours from the base hour.
        assertEquals(hour + 6, channel.getUnixTimeEndHour());
        assertTrue(count(epg.getChannelProgramListCursorLoader(channel).loadInBackground()) >= 3);
        assertNotNull(epg.getCurrentProgram(channel));
        assertNotNull(epg.getChannelByChannelId(101).getProgramNowTitle());

        BackendRule.EpgLoads loads = new BackendRule.EpgLoads();
        epg.registerEpgLoaderListener(loads);
        // A second load with arguments 0 and 6 moves the channel's stored end hour from hour + 6
        // to hour + 11, as asserted after the await.
        epg.loadChannelPrograms(channel, true, 0, 6);
        assertEquals(NetworkStatus.SUCCESS, await(loads.programs::get));
        assertEquals(hour + 11, epg.getChannelByChannelId(101).getUnixTimeEndHour());

        // Another channel's load keeps this channel's busy item (item_type 3, sorted last).
        backend.loadPrograms(103);
        // Both channels are reloaded so the check covers a load of channel 103 after 101's.
        // Channel 101's trailing item of item_type 3, which sorts last, must still be there.
        epg.loadChannelPrograms(channel, true, 0, 6);
        epg.loadChannelPrograms(epg.getChannelByChannelId(103), true, 0, 6);
        Cursor c = epg.getChannelProgramListCursorLoader(channel).loadInBackground();
        assertTrue(c.moveToLast());
        assertEquals(3, c.getInt(c.getColumnIndex("item_type")));
        c.close();
    }

    @Test
    public void aChannelLockIsSavedOnTheServerAndKeptOverAReload() throws Exception {
        backend.login("anna", "anna-secret");
        backend.loadChannels();
        EpgController epg = EpgController.getInstance(backend.context);
        List<String> answers = new ArrayList<>();
        epg.registerEpgChannelLockListener((status, channel) -> answers.add(status + " " + channel.getChannelId()));

        // Each lock call is awaited before the next one, so the recorded answers have a fixed
        // order. The known channel succeeds.
        epg.setChannelLock(epg.getChannelByChannelId(101), true);
        await(() -> answers.size() == 1);
        Channel unknown = epg.getChannelByChannelId(103);
        // The object for channel 103 is given the id 999, which the server answers with
        // SERVER_ERROR.
        unknown.setChannelId(999);
        epg.setChannelLock(unknown, true);
        await(() -> answers.size() == 2);

        assertEquals(Arrays.asList("SUCCESS 101", "SERVER_ERROR 999"), answers);
        assertEquals(ChannelLock.LOCKED, epg.getChannelByChannelId(101).getChannelLock());
        // Reloading the channels must not reset the lock, because the server keeps it.
        backend.loadChannels();
        assertEquals(ChannelLock.LOCKED, epg.getChannelByChannelId(101).getChannelLock());
    }

    @Test
    public void theDefaultFavouriteListIsUpdatedOrCreatedOnTheServer() throws Exception {
        backend.login("anna", "anna-secret");
        backend.loadChannels();
        EpgController epg = EpgController.getInstance(backend.context);
        AtomicReference<NetworkStatus> saved = new AtomicReference<>();
        // Only the latest save status is kept, so the value must be reset before each later save.
        epg.registerOnFavoritesListener(saved::set);

        // Channels 102 and 101 are saved in that order. The expected PUT to list 31 shows that the
        // existing default list is updated in place.
        epg.saveDefaultFavoriteList(Arrays.asList(epg.getChannelByChannelId(102), epg.getChannelByChannelId(101)));

        assertEquals(NetworkStatus.SUCCESS, await(saved::get));
        await(() -> favouriteChannelIds(epg).equals(Arrays.asList(102L, 101L)));
        assertTrue(BackendStandIn.requests().contains("PUT /auth/rs/profiles/active/favoritelists/31"));

        // With no list stored, a new one is created.
        epg.invalidateProgramCache();
        // Cleared so that the await below waits for the second save's status, not the first.
        saved.set(null);
        epg.saveDefaultFavoriteList(Arrays.asList(epg.getChannelByChannelId(101)));
        assertEquals(NetworkStatus.SUCCESS, await(saved::get));
        Cursor c = epg.getDefaultFavoriteListCursor();
        assertTrue(c.moveToFirst());
        assertTrue(new FavoritesTransformer().cursorToFavorite(c).getFavoriteId() != 31);
        c.close();
    }

    @Test
    public void anUnlockSessionLiftsTheParentalLockOfItsChannelOnly() throws Exception {
        backend.login("anna", "anna-secret");
        backend.loadChannels();
        backend.loadPrograms(103);
        EpgController epg = EpgController.getInstance(backend.context);
        // Parental locks arrive asynchronously. The await below waits until channel 103, its
        // current programme and channel 102 are all locked.
        epg.syncParentalLocks();
        Channel three = epg.getChannelByChannelId(103);
        // The channel locks (102's) come in the chain after the channels' answer.
        await(() -> epg.isParentalLocked(three) && epg.getCurrentProgram(three).isUiParentalLocked()
                && epg.isParentalLocked(epg.getChannelByChannelId(102)));
        assertFalse(epg.isParentalLocked(epg.getChannelByChannelId(101)));
        AtomicReference<Channel> changed = new AtomicReference<>();
        // The listener is tied to channel 103 and holds only the last channel it was given.
        epg.registerOnEpgParentalLockChangeListener(epg.getChannelByChannelId(103), changed::set);

        epg.validateParentalLockSession(epg.getChannelByChannelId(103));

        // The first sync's own notice may still come first: wait for the unlocked channel, programmes included.
        await(() -> changed.get() != null && !changed.get().isUiParentalLocked()
                && !epg.isParentalLocked(epg.getChannelByChannelId(103)));
        assertTrue(epg.isParentalLocked(epg.getChannelByChannelId(102)));
    }
}
