/*
 * Covers UserController against the backend behind BackendRule: login with device registration and
 * profile loading, re-validation, failed logins, logout, password reset, product subscriptions and
 * the age rating. Results arrive through registered listeners, so each test stores the latest
 * value in an AtomicReference or a list and awaits it. Accounts differ in how the backend answers:
 * one logs in normally, while another meets a full device list. Subscriptions are added per test
 * through BackendStandIn.subscribe before the controller loads them.
 */
package com.evlazo.android.fokusonlibrary.api;

import static com.evlazo.android.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evlazo.android.fokusonlibrary.access.http.NetworkStatus;
import com.evlazo.android.fokusonlibrary.model.Product;
import com.evlazo.android.fokusonlibrary.model.ProductType;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.model.UserAction;
import com.evlazo.android.fokusonlibrary.util.Util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class UserControllerTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void loginRegistersTheDeviceAndLoadsTheActiveProfile() throws Exception {
        User user = backend.login("anna", "anna-secret");

        assertEquals("C-1001", user.getCustomerNumber());
        // Registering the device during login yields a non-zero device id, which the validateLogin
        // check below compares against.
        assertNotEquals(0, user.getDeviceId());
        assertTrue(user.getAccessKey().startsWith("k"));
        assertEquals(7, user.getProfileId());
        assertEquals("help@example.org", user.getCustomSupportEmail());
        SettingController settings = SettingController.getInstance(backend.context);
        assertEquals(31502, settings.getSetting().getFokusOnVersion());
        assertTrue(settings.getSetting().getMacAddress().startsWith("02:00:00"));
        // updatedevice2 sends the manifest's version as the device's buildVersion
        assertEquals("3.29.3", Util.getAppVersion(backend.context));

        // validateLogin signs in again with the stored credentials and keeps the device.
        AtomicReference<NetworkStatus> status = new AtomicReference<>();
        UserController users = UserController.getInstance(backend.context);
        users.registerUserLoginListener((s, u) -> status.set(s));
        users.validateLogin(backend.player);
        // await yields the status the login listener stored, so a missing answer fails here
        // instead of comparing null.
        assertEquals(NetworkStatus.SUCCESS, await(status::get));
        assertEquals(user.getDeviceId(), users.getActiveUser().getDeviceId());
    }

    @Test
    public void aWrongPasswordLogsOutAndAsksForALogin() throws Exception {
        backend.login("anna", "anna-secret");
        UserController users = UserController.getInstance(backend.context);
        AtomicReference<UserAction> action = new AtomicReference<>();
        AtomicReference<NetworkStatus> status = new AtomicReference<>();
        users.registerUserActionListener(action::set);
        users.registerUserLoginListener((s, u) -> status.set(s));

        // A wrong password while logged in leads to three results: the action listener is asked
        // for a login, the login listener gets AUTH_FAILURE_ERROR, and the active user is dropped.
        users.login("anna", "wrong", true, backend.player);

        assertEquals(UserAction.LOGIN_REQUIRED, await(action::get));
        assertEquals(NetworkStatus.AUTH_FAILURE_ERROR, await(status::get));
        assertNull(users.getActiveUser());
    }

    @Test
    public void aFullDeviceListEndsInTooManyRegisteredDevices() throws Exception {
        UserController users = UserController.getInstance(backend.context);
        AtomicReference<UserAction> action = new AtomicReference<>();
        AtomicReference<NetworkStatus> status = new AtomicReference<>();
        users.registerUserActionListener(action::set);
        users.registerUserLoginListener((s, u) -> status.set(s));

        // This account's device list is full, so the login ends with a CONFLICT status and the
        // TOO_MANY_REGISTRED_DEVICES action instead of an active user.
        users.login("ben", "ben-secret", true, backend.player);

        assertEquals(UserAction.TOO_MANY_REGISTRED_DEVICES, await(action::get));
        assertEquals(NetworkStatus.CONFLICT, await(status::get));
    }

    @Test
    public void logoutForgetsTheDeviceAndClearsTheCachedChannels() throws Exception {
        BackendStandIn.subscribe("anna", "sub-basic");
        backend.login("anna", "anna-secret");
        // Channels are loaded first so the cached channel cursor is non-empty. Logout must then
        // empty that cache, forget the active user and reset the stored FokusOn version to 0.
        backend.loadChannels();
        EpgController epg = EpgController.getInstance(backend.context);
        assertTrue(BackendRule.count(epg.getChannelListCursor()) > 0);

        UserController.getInstance(backend.context).logout();

        assertNull(UserController.getInstance(backend.context).getActiveUser());
        assertEquals(0, BackendRule.count(epg.getChannelListCursor()));
        assertEquals(0, SettingController.getInstance(backend.context).getSetting().getFokusOnVersion());
    }

    @Test
    public void forgotPasswordReportsKnownAndUnknownAddresses() throws Exception {
        UserController users = UserController.getInstance(backend.context);
        List<String> answers = new ArrayList<>();
        users.registerOnForgotPasswordListener((status, email) -> answers.add(status + " " + email));

        // Each request is awaited before the next, so the answers line up with the addresses in
        // order. An unknown address yields SERVER_ERROR, and an address with a plus sign still
        // succeeds.
        users.forgotPassword("anna@example.org");
        await(() -> answers.size() == 1);
        users.forgotPassword("nobody@example.org");
        await(() -> answers.size() == 2);
        users.forgotPassword("ben+tv@example.org");
        await(() -> answers.size() == 3);

        assertEquals("SUCCESS anna@example.org", answers.get(0));
        assertEquals("SERVER_ERROR nobody@example.org", answers.get(1));
        assertEquals("SUCCESS ben+tv@example.org", answers.get(2));
    }

    @Test
    public void productSubscriptionsDecideWhichProductsAreAvailable() throws Exception {
        backend.login("anna", "anna-secret");
        UserController users = UserController.getInstance(backend.context);
        AtomicReference<List<Product>> products = new AtomicReference<>();
        users.registerUserProductsUpdatedListener(products::set);

        // The products listener receives the full product list on each load: one product with the
        // basic subscription, and two once the network-recording subscription is added.
        // isProductAvailable follows that list.
        BackendStandIn.subscribe("anna", "sub-basic");
        users.loadProductSubscriptions();
        assertEquals(1, await(products::get).size());
        assertFalse(users.isProductAvailable(ProductType.NETWORK_RECORDING));

        BackendStandIn.subscribe("anna", "sub-npvr");
        // Clearing the reference first makes the next await wait for the second load instead of
        // returning the first list at once.
        products.set(null);
        users.loadProductSubscriptions();

        assertEquals(2, await(products::get).size());
        assertTrue(users.isProductAvailable(ProductType.NETWORK_RECORDING));
        assertFalse(users.isProductAvailable(ProductType.XOD_SHOP));
    }

    @Test
    public void theAgeRatingIsStoredOnTheServerAndLocally() throws Exception {
        backend.login("anna", "anna-secret");
        UserController users = UserController.getInstance(backend.context);
        AtomicReference<NetworkStatus> status = new AtomicReference<>();
        users.registerOnUserAgeRatingListener(status::set);

        // The level is sent to the server; on SUCCESS it is also set on the active user.
        users.updateAgeRatingAgeLevel(12);

        assertEquals(NetworkStatus.SUCCESS, await(status::get));
        assertEquals(12, users.getActiveUser().getAgeRating());
        // The active profile, read again from the server, carries the new level.
        User user = users.getActiveUser();
        // The local level is zeroed and saved first, so the 12 read after loadActiveProfile can
        // only come from the server's copy of the profile.
        user.setAgeRating(0);
        users.updateUser(user);
        AtomicReference<Boolean> profile = new AtomicReference<>();
        users.registerOnUserProfileListener(() -> profile.set(true));
        users.loadActiveProfile();
        await(profile::get);
        assertEquals(12, users.getActiveUser().getAgeRating());
    }

    @Test
    public void aLogoutWhileTheAgeRatingIsSentStillHearsTheServersAnswer() throws Exception {
        backend.login("anna", "anna-secret");
        UserController users = UserController.getInstance(backend.context);
        AtomicReference<NetworkStatus> status = new AtomicReference<>();
        users.registerOnUserAgeRatingListener(status::set);

        // logout runs right after the request is sent. The age-rating listener must still receive
        // SUCCESS, while the active user is already gone.
        users.updateAgeRatingAgeLevel(12);
        users.logout();

        assertEquals(NetworkStatus.SUCCESS, await(status::get));
        assertNull(users.getActiveUser());
    }
}
