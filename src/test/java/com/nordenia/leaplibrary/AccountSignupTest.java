/*
 * Checks sign-up into a named account against the in-process server. One sign-up with the right
 * activation code leaves the new subscriber as the current, logged-in profile, with the account's
 * code and the address as its corporate id. A second sign-up with a wrong code must throw a
 * LeapException with code 373.
 */
package com.nordenia.leaplibrary;

import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.leaplibrary.impl.MobileLibraryFactory;
import com.nordenia.leaplibrary.impl.SignupServiceImpl;
import com.nordenia.leaplibrary.impl.entities.Profile;
import com.nordenia.testsupport.TestServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Sign-up in an account: activation code checked, subscriber logged in and activated with its corporate id. */
@RunWith(RobolectricTestRunner.class)
public class AccountSignupTest {

    /**
     * The same account code that DynCatFlow uses for the catalog tests.
     */
    private static final String ACCOUNT = "c35f0d93-1907-4ab9-a0f9-a33c5d36d02c";

    @Before
    public void setUp() {
        // The server and the library factory are set up again before each test, and both happen
        // before any service is created.
        TestServer.start();
        MobileLibraryFactory.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void signupActivatesTheAccount() throws Exception {
        // A random suffix gives every run a new address.
        String email = "eva." + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        JSONArray clearances = new JSONArray("[{\"Action\":\"Assign\",\"Realm\":\"Public\",\"Ring\":\"0\",\"ExpiresAt\":\"2030-04-05T00:00:00.000Z\"}]");
        new SignupServiceImpl().signup(email, ACCOUNT, "DSA2016", "", "Eva", "Lind", "123456", null, null, email,
                SignupServiceImpl.SUBSCRIBER_TYPE_ACCOUNT_NAMED, clearances);

        Profile profile = MobileLibraryFactory.getInstance().getProfileService().getCurrentProfile();
        // The profile's username joins the address and the account code with '#'.
        assertEquals(email + "#" + ACCOUNT, profile.username);
        assertEquals(ACCOUNT, profile.subscribedAccounts.get(0).getAccountCode());
        assertEquals(email, profile.subscribedAccounts.get(0).getCorporateId());
        assertTrue(MobileLibraryFactory.getInstance().getProfileService().isLogged());

        try {
            // Prefixing x gives an unused address, so the wrong activation code is the only other
            // change from the first call. Reaching fail() means no exception was thrown.
            new SignupServiceImpl().signup("x" + email, ACCOUNT, "WRONG", "", "Eva", "Lind", "123456", null, null, email,
                    SignupServiceImpl.SUBSCRIBER_TYPE_ACCOUNT_NAMED, clearances);
            fail();
        } catch (LeapException e) {
            assertEquals(373, e.code);
        }
    }
}
