/*
 * Runs the anonymous start against the test server through the services from the application's
 * injector. It signs up with one public clearance, logs in, writes a profile extension and reads
 * it back. The extension write has to follow the login, since it edits the current profile.
 */
package com.nordenia.stencil.core;

import com.google.inject.Injector;
import com.nordenia.leaplibrary.api.vo.SubscriberInfoVO;
import com.nordenia.leaplibrary.impl.MobileLibraryFactory;
import com.nordenia.leaplibrary.impl.ProfileServiceImpl;
import com.nordenia.leaplibrary.impl.entities.Extension;
import com.nordenia.leaplibrary.impl.entities.Profile;
import com.nordenia.stencil.lib.core.authenticator.AuthenticatorService;
import com.nordenia.stencil.lib.core.director.DirectorService;
import com.nordenia.testsupport.TestServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AuthenticatorServiceTest {

    private Injector injector;
    private AuthenticatorService authenticator;

    @Before
    public void setUp() {
        // The server must be running before any service makes a request.
        TestServer.start();
        injector = RoboGuice.getInjector(RuntimeEnvironment.getApplication());
        authenticator = injector.getInstance(AuthenticatorService.class);
    }

    /**
     * The splash's anonymous start: sign-up with the public clearance, login, a profile extension
     * kept on the server, and the purchase gate closed.
     */
    @Test
    public void anonymousSubscriberKeepsExtensionsAndIsUnpaid() throws Exception {
        // A single clearance: assign the Public realm at ring 0 with an expiry.
        JSONArray clearances = new JSONArray().put(new JSONObject().put("Action", "Assign").put("Realm", "Public").put("Ring", "0")
                .put("ExpiresAt", "2030-04-05T00:00:00"));
        // Returns the new subscriber's guid. The login below and the last-subscriber check both
        // use it.
        String guid = authenticator.anonymousSignup("000000", "ANONYMOUS", clearances);
        authenticator.anonymousLoginAndNotify(guid, "000000", true);

        assertTrue(authenticator.isLogged());
        // The director records who logged in last, and its anonymousId must be the guid just
        // created.
        SubscriberInfoVO last = injector.getInstance(DirectorService.class).getLastSubscriberLoggedIn();
        assertEquals(guid, last.anonymousId);
        assertTrue(authenticator.hasClearances());

        ProfileServiceImpl profiles = (ProfileServiceImpl) MobileLibraryFactory.getInstance().getProfileService();
        Profile profile = profiles.getCurrentProfile();
        // createExtension's result is cast to Extension because writeExtension takes that type.
        // updateProfile then sends the change to the server.
        profile.writeExtension((Extension) authenticator.createExtension("AnonymousPin", "String", "123456"));
        profiles.updateProfile(profile);
        // retrieveProfile fetches the profile again, so this checks the value the server stored
        // rather than the edited local object.
        assertEquals("123456", authenticator.getExtension(profiles.retrieveProfile(), "AnonymousPin").getValue());

        assertTrue(authenticator.validatePurchaseExpiration());
    }
}
