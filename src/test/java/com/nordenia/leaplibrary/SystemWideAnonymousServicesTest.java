/*
 * Signs up and logs in anonymous subscribers through SystemWideAnonymousServicesImpl, after the
 * test server is started and the library initialised. The id returned by signup feeds the login.
 * The current profile from the library's profile service then shows what the login stored.
 */
package com.nordenia.leaplibrary;

import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.leaplibrary.impl.MobileLibraryFactory;
import com.nordenia.leaplibrary.impl.SystemWideAnonymousServicesImpl;
import com.nordenia.leaplibrary.impl.entities.Profile;
import com.nordenia.testsupport.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The anonymous jobs, through SystemWideAnonymousServicesImpl against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SystemWideAnonymousServicesTest {

    private final SystemWideAnonymousServicesImpl anonymous = new SystemWideAnonymousServicesImpl();

    @Before
    public void setUp() {
        TestServer.start();
        MobileLibraryFactory.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void signupThenLoginWithTheReturnedId() throws Exception {
        String id = anonymous.signup("000000");
        // The id must be 22 characters of lower-case letters, digits, underscore or hyphen. The id
        // itself is the assertion message, so a mismatch shows the value received.
        assertTrue(id, id.matches("[a-z0-9_-]{22}"));

        anonymous.login(id, "NordeNia", "000000", false);
        Profile profile = MobileLibraryFactory.getInstance().getProfileService().getCurrentProfile();
        assertEquals("anonymous" + id, profile.username);
        assertEquals(id, profile.anonymousId);
        anonymous.logout();
    }

    @Test
    public void loginChecksAccountCodeThenId() {
        // Each row holds an id, an account code and the expected error code. The first two rows
        // give a 22-character id, so only the account code can fail: first empty, then containing
        // a space. The last two rows give a valid account code, so the id is refused: first empty,
        // then too short.
        String[][] cases = {
                {"abcdefghijklmnopqrstuv", "", "313"},
                {"abcdefghijklmnopqrstuv", "Norde Nia", "311"},
                {"", "NordeNia", "370"},
                {"short", "NordeNia", "369"},
        };
        for (String[] c : cases) {
            try {
                anonymous.login(c[0], c[1], "000000", false);
                fail("accepted " + String.join(",", c));
            } catch (LeapException e) {
                assertEquals(String.join(",", c), Integer.parseInt(c[2]), e.code);
            }
        }
    }
}
