package com.evlazo.android.fokusonlibrary.api;

import static com.evlazo.android.fokusonlibrary.api.BackendRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.evlazo.android.fokusonlibrary.access.http.NetworkStatus;
import com.evlazo.android.fokusonlibrary.model.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserControllerTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void loginRegistersTheDeviceAndLoadsTheActiveProfile() throws Exception {
        User user = backend.login("anna", "anna-secret");

        assertEquals("C-1001", user.getCustomerNumber());
        assertNotEquals(0, user.getDeviceId());
        assertTrue(user.getAccessKey().startsWith("k"));
        assertEquals(7, user.getProfileId());
        assertEquals("help@example.org", user.getCustomSupportEmail());
        assertEquals(31502, SettingController.getInstance(backend.context).getSetting().getFokusOnVersion());
    }
}
