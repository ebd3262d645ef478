/*
 * A JUnit rule that gives each test a fresh library state and a local backend, plus helpers that
 * drive the controllers the way the app does. before() stops any running Volley queue and then
 * uses reflection to reset the non-final statics of the listed controllers. It then starts the
 * backend and saves its portal and router URLs in the stored setting; after() stops the backend.
 * login, loadChannels and loadPrograms each register a listener, make the call, wait for SUCCESS,
 * and unregister, so no listener stays behind for later calls.
 */
package com.evlazo.android.fokusonlibrary.api;

import static com.evlazo.android.TestSupport.await;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import com.evlazo.android.fokusonlibrary.access.http.NetworkStatus;
import com.evlazo.android.fokusonlibrary.access.http.VolleyQueueSingleton;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendStandIn;

/**
 * Starts the backend stand-in on a free loopback port, points the setting at it, and gives the
 * library's singletons a fresh start as a new process would.
 */
public class BackendRule extends ExternalResource {

    public final Context context = RuntimeEnvironment.getApplication();
    /** The player the app hands the library; only its version and DRM id are read. */
    public final FoMediaPlayer player = (FoMediaPlayer) Proxy.newProxyInstance(FoMediaPlayer.class.getClassLoader(),
            new Class<?>[]{FoMediaPlayer.class}, (proxy, method, args) ->
                    method.getName().equals("getFoPlayerVersion") ? "STB-1"
                            : method.getName().equals("getDrmUniqueIdentifier") ? "drm-42" : null);
    /**
     * Set by before() to the URL that the backend start returns.
     */
    public String portal;

    @Override
    protected void before() throws Throwable {
        // The static field is read through reflection, because calling getInstance would create a
        // queue just to stop it. The old queue is stopped before its field is cleared, so it
        // cannot keep sending requests.
        if (readStatic(VolleyQueueSingleton.class, "sInstance") != null) {
            VolleyQueueSingleton.getInstance(context).getRequestQueue().stop();
        }
        for (Class<?> c : new Class<?>[]{BaseController.class, VolleyQueueSingleton.class, UserController.class,
                EpgController.class, NpvrController.class, SettingController.class, StatisticsController.class,
                PlayerChannelController.class, PlayerRecordingController.class, HttpRestController.class}) {
            for (Field f : c.getDeclaredFields()) {
                // Only static non-final fields are reset: long fields go to 0L, boolean fields to
                // false, and every other type to null.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, f.getType() == long.class ? (Object) 0L : f.getType() == boolean.class ? false : null);
                }
            }
        }
        // Port 0 lets the system pick a free port, and the returned URL is what the setting is
        // pointed at.
        portal = BackendStandIn.start(0);
        SettingController settings = SettingController.getInstance(context);
        Setting setting = settings.getSetting();
        setting.setPortalClientUrl(portal);
        // The modified flag is saved together with the new URL.
        setting.setPortalClientUrlModified(true);
        setting.setRedirectRouterUrl(BackendStandIn.routerUrl());
        settings.update(setting);
    }

    @Override
    protected void after() {
        BackendStandIn.stop();
    }

    /**
     * Reads a private static field by name without running any of the class's accessors.
     */
    private static Object readStatic(Class<?> c, String name) throws ReflectiveOperationException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /** Logs the user in through UserController as the app does, and returns the active user. */
    public User login(String username, String password) throws Exception {
        AtomicReference<NetworkStatus> status = new AtomicReference<>();
        UserController users = UserController.getInstance(context);
        users.registerUserLoginListener((s, user) -> status.set(s));
        users.login(username, password, true, player);
        // await blocks until the listener has stored a status, and the login fails the test unless
        // that status is SUCCESS.
        assertEquals(NetworkStatus.SUCCESS, await(status::get));
        // The listener is removed so a later login cannot write into this call's reference.
        users.unRegisterUserLoginListener();
        return users.getActiveUser();
    }

    /** Loads the channels through EpgController as the app does. */
    public void loadChannels() throws Exception {
        EpgController epg = EpgController.getInstance(context);
        EpgLoads loads = new EpgLoads();
        epg.registerEpgLoaderListener(loads);
        // "STB-1" is the version the proxy player reports from getFoPlayerVersion.
        epg.loadChannels("STB-1", true);
        assertEquals(NetworkStatus.SUCCESS, await(loads.channels::get));
        epg.unRegisterEpgLoaderListener(loads);
    }

    /** Loads six hours of programmes of the channel from now, and returns the stored channel. */
    public Channel loadPrograms(long channelId) throws Exception {
        EpgController epg = EpgController.getInstance(context);
        EpgLoads loads = new EpgLoads();
        epg.registerEpgLoaderListener(loads);
        epg.loadChannelPrograms(epg.getChannelByChannelId(channelId), false, 0, 6);
        assertEquals(NetworkStatus.SUCCESS, await(loads.programs::get));
        epg.unRegisterEpgLoaderListener(loads);
        // The channel is fetched again after loading, so the caller sees the stored channel with
        // its programmes.
        return epg.getChannelByChannelId(channelId);
    }

    /**
     * Returns the row count and closes the cursor, so callers can pass a query result inline.
     */
    public static int count(Cursor cursor) {
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Separate references for the two results stop a channel load from satisfying a wait on
     * programmes, and the reverse. Each stays null until its callback runs.
     */
    public static class EpgLoads implements EpgController.OnEpgLoaderListener {
        public final AtomicReference<NetworkStatus> channels = new AtomicReference<>();
        public final AtomicReference<NetworkStatus> programs = new AtomicReference<>();

        @Override
        public void onEpgChannelsLoaded(NetworkStatus status) {
            channels.set(status);
        }

        @Override
        public void onEpgChannelProgramsLoaded(NetworkStatus status, Channel channel) {
            programs.set(status);
        }
    }
}
