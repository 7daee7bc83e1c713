/*
 * Exercises SystemWideNamedServicesImpl against the test server: sign-up, the email-in-use checks,
 * login with the PIN, logout, PIN recovery, reset through the secret question, and the order of
 * sign-up's input checks. setUp starts the server, initialises the library and makes a fresh email
 * for each test, so one test's sign-up never collides with another's. The server object is kept so
 * a test can read the PIN it last mailed to an address.
 */
package com.nordenia.leaplibrary;

import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.leaplibrary.impl.LoginServiceImpl;
import com.nordenia.leaplibrary.impl.MobileLibraryFactory;
import com.nordenia.leaplibrary.impl.SignupServiceImpl;
import com.nordenia.leaplibrary.impl.SystemWideNamedServicesImpl;
import com.nordenia.leaplibrary.impl.entities.Profile;
import com.nordenia.stubs.server.PlatformServer;
import com.nordenia.testsupport.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The system-wide named jobs, through SystemWideNamedServicesImpl against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SystemWideNamedServicesTest {

    private PlatformServer server;
    private final SystemWideNamedServicesImpl named = new SystemWideNamedServicesImpl();
    private String email;

    @Before
    public void setUp() {
        server = TestServer.start();
        MobileLibraryFactory.init(RuntimeEnvironment.getApplication());
        email = "Ana." + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }

    @Test
    public void signupLoginAndLogout() throws Exception {
        assertFalse(named.isEmailInUse(email));
        named.signup(email, "Ana", "Lopez", "123456", "First pet", "Rex");
        assertTrue(named.isEmailInUse(email));
        // existProfile is asked with the lower-cased address, which is the form profile.email
        // holds after login.
        assertTrue(named.existProfile(email.toLowerCase()));

        named.login(email, "NordeNia", "123456", true);
        Profile profile = MobileLibraryFactory.getInstance().getProfileService().getCurrentProfile();
        assertEquals(email.toLowerCase(), profile.email);
        assertEquals("Lopez", profile.lastName);
        assertTrue(profile.rememberPin);
        assertTrue(MobileLibraryFactory.getInstance().getProfileService().isLogged());

        named.logout();
        assertFalse(MobileLibraryFactory.getInstance().getProfileService().isLogged());
    }

    @Test
    public void wrongPinIsRefused() throws Exception {
        // A null question and a null answer are accepted, giving a sign-up without a secret
        // question.
        named.signup(email, "Ana", "Lopez", "123456", null, null);
        try {
            named.login(email, "NordeNia", "654321", false);
            fail();
        } catch (LeapException e) {
            assertEquals(PlatformServer.WRONG_PIN, e.code);
            assertFalse(MobileLibraryFactory.getInstance().getProfileService().isLogged());
        }
    }

    @Test
    public void duplicateSignupFailsWithCode6() throws Exception {
        named.signup(email, "Ana", "Lopez", "123456", null, null);
        try {
            // The same address in upper case still counts as a duplicate, so the in-use check
            // ignores case.
            named.signup(email.toUpperCase(), "Ana", "Lopez", "123456", null, null);
            fail();
        } catch (LeapException e) {
            assertEquals(6, e.code);
            assertEquals("LeapMobileLibrary", e.domain);
            assertEquals("This e-mail is already in use.", e.getMessage());
        }
    }

    @Test
    public void recoveredPinIsNewAndTemporary() throws Exception {
        named.signup(email, "Ana", "Lopez", "123456", null, null);
        named.recoverPassword(email);
        String pin = server.lastMailedPin(email);
        // The mailed PIN replaces 123456. It logs in through LoginServiceImpl directly, with the
        // system-wide named subscriber type and an empty third argument.
        assertTrue(new LoginServiceImpl().login(email, "NordeNia", "", pin, false, SignupServiceImpl.SUBSCRIBER_TYPE_SYSTEM_WIDE_NAMED));
        try {
            // An address with no profile gets error 26, and no PIN is mailed for it.
            named.recoverPassword("nobody." + email);
            fail();
        } catch (LeapException e) {
            assertEquals(26, e.code);
        }
    }

    @Test
    public void resetPinNeedsTheSecretAnswer() throws Exception {
        named.signup(email, "Ana", "Lopez", "123456", "First pet", "Rex");
        assertEquals("First pet", named.secretQuestion(email));
        try {
            named.resetPassword(email, "Tom");
            fail();
        } catch (LeapException e) {
            assertEquals(PlatformServer.WRONG_ANSWER, e.code);
        }
        // The stored answer is Rex, so the answer check ignores case. A correct answer mails a new
        // PIN, and the login that follows uses it.
        named.resetPassword(email, "rex");
        named.login(email, "NordeNia", server.lastMailedPin(email), false);
    }

    @Test
    public void signupChecksItsInputInOrder() {
        // Each row holds an email, first name, last name, PIN, question, answer and the expected
        // code. Every row has exactly one faulty input, so the code shows which check fired. A
        // question without an answer and an answer without a question are each refused with their
        // own code.
        String[][] cases = {
                {"", "Ana", "Lopez", "123456", null, null, "308"},
                {"ana", "Ana", "Lopez", "123456", null, null, "307"},
                {email, "", "Lopez", "123456", null, null, "306"},
                {email, "Ana!", "Lopez", "123456", null, null, "333"},
                {email, "Ana", "", "123456", null, null, "305"},
                {email, "Ana", "Lo;pez", "123456", null, null, "332"},
                {email, "Ana", "Lopez", "", null, null, "304"},
                {email, "Ana", "Lopez", "1 2", null, null, "303"},
                {email, "Ana", "Lopez", "123456", "Pet", "", "301"},
                {email, "Ana", "Lopez", "123456", "Pet?", "Rex", "334"},
                {email, "Ana", "Lopez", "123456", "", "Rex", "302"},
                {email, "Ana", "Lopez", "123456", "Pet", "Rex!", "325"},
        };
        for (String[] c : cases) {
            try {
                named.signup(c[0], c[1], c[2], c[3], c[4], c[5]);
                fail("accepted " + String.join(",", c));
            } catch (LeapException e) {
                assertEquals(String.join(",", c), Integer.parseInt(c[6]), e.code);
            }
        }
    }
}
