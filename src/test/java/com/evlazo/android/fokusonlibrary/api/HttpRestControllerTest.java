/*
 * Checks HttpRestController's two request paths against the backend. Plain requests deliver their
 * answers either to a registered listener or to a per-call one. Authenticated requests need a
 * logged-in user. Each listener call is recorded as status, tag and body in answers, and the tests
 * await the list's size before comparing strings.
 */
package com.evlazo.android.fokusonlibrary.api;

import static com.evlazo.android.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.android.volley.Request;
import com.evlazo.android.fokusonlibrary.model.UserMissingException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpRestControllerTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    /**
     * Shared by the listeners within one test. JUnit builds a new instance for each test, so the
     * list starts empty every time.
     */
    private final List<String> answers = new ArrayList<>();

    @Test
    public void aPlainRequestHandsBackTheBodyWithItsTag() throws Exception {
        HttpRestController rest = HttpRestController.getInstance(backend.context);
        rest.registerOnHttpRestListener((body, status, tag) -> answers.add(status + " " + tag + " " + body));
        HashMap<String, String> params = new HashMap<>();
        params.put("key", "customer.can.overwrite.parental.lock");

        // The key parameter asks for a single setting. Its answer reaches the listener registered
        // above, tagged settings.
        rest.httpRequest(backend.portal + "/rs/system/settings", Request.Method.GET, params, "settings");
        await(() -> answers.size() == 1);
        // An unknown path yields SERVER_ERROR with an empty body, delivered to this per-call
        // listener rather than the registered one.
        rest.httpRequest(backend.portal + "/rs/nothing", Request.Method.GET, null, "missing",
                (body, status, tag) -> answers.add(status + " " + tag + " " + body));
        await(() -> answers.size() == 2);

        assertEquals("SUCCESS settings {\"customer.can.overwrite.parental.lock\":true}", answers.get(0));
        assertEquals("SERVER_ERROR missing ", answers.get(1));
    }

    @Test
    public void anAuthenticatedRequestSendsTheActiveUsersCredentials() throws Exception {
        HttpRestController rest = HttpRestController.getInstance(backend.context);
        // Before login there is no active user, so the call throws instead of sending a request.
        assertThrows(UserMissingException.class, () -> rest.httpRequestAuthenticated(backend.portal + "/auth/rs/customer/auth",
                Request.Method.GET, null, "auth", (body, status, tag) -> answers.add(body)));
        backend.login("anna", "anna-secret");

        rest.httpRequestAuthenticated(backend.portal + "/auth/rs/customer/auth", Request.Method.GET, null, "auth",
                (body, status, tag) -> answers.add(status + " " + tag + " " + body));

        await(() -> answers.size() == 1);
        assertEquals("SUCCESS auth {\"customerNumber\":\"C-1001\",\"username\":\"anna\"}", answers.get(0));
    }
}
