/*
 * Signs subscribers in and up through the leap library, keeps settings as profile extensions, and
 * reads and assigns clearances. Logins that go through notifyLogin start a background feed sync,
 * so they return before the feeds are fresh. The account and application codes are read from
 * string resources on every call, and the profile service is reached through a cast to
 * ProfileServiceImpl. The list of clearances drives getAccessLevel, getMemberType and the purchase
 * check, and getClearances turns a read failure into an empty list.
 */
package com.nordenia.stencil.lib.core.authenticator;

import android.app.Application;
import android.database.Cursor;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.nordenia.leaplibrary.api.MobileLibraryManager;
import com.nordenia.leaplibrary.api.vo.ClearanceLevelVOList;
import com.nordenia.leaplibrary.api.vo.ExtensionVO;
import com.nordenia.leaplibrary.api.vo.SettingVO;
import com.nordenia.leaplibrary.api.vo.SubscriberInfoVO;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.leaplibrary.impl.AccountHandlingServiceImpl;
import com.nordenia.leaplibrary.impl.LoginServiceImpl;
import com.nordenia.leaplibrary.impl.ProfileServiceImpl;
import com.nordenia.leaplibrary.impl.SignupServiceImpl;
import com.nordenia.leaplibrary.impl.communications.vo.LCClearanceLevelVO;
import com.nordenia.leaplibrary.impl.entities.Extension;
import com.nordenia.leaplibrary.impl.entities.Profile;
import com.nordenia.leaplibrary.commons.utils.GUID;
import com.nordenia.leaplibrary.commons.utils.ShortGUID;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.core.authenticator.callback.ReadMessagesToUserCallback;
import com.nordenia.stencil.lib.core.director.FeedSync;
import com.nordenia.stencil.lib.core.messages.MessagesService;
import com.nordenia.stencil.lib.core.messages.entity.Message;
import com.nordenia.stencil.lib.core.provider.StencilContentUri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * Sign-in, sign-up, profile extensions and clearances over the leap library. Named subscribers
 * are account subscribers of R.string.ACCOUNT_CODE ("<email>#<account>"); anonymous ones are
 * "anonymous<guid>#<account>".
 */
@Singleton
public class AuthenticatorServiceImpl implements AuthenticatorService {

    /** The realm of the clearance that a paid purchase gives. */
    static final String PURCHASE_REALM = "Purchase";

    /**
     * Source of the string resources and of the content resolver used by getDiscriminators.
     */
    private final Application application;
    private final MobileLibraryManager mobileLibraryManager;
    /**
     * Synced on a background thread after each notified login.
     */
    private final FeedSync feeds;
    /**
     * Read by getMessagesToUser to collect the unread texts.
     */
    private final MessagesService messagesService;
    /**
     * Held only in memory, so it is false again whenever the process starts anew.
     */
    private boolean disableDownload;

    @Inject
    public AuthenticatorServiceImpl(Application application, MobileLibraryManager mobileLibraryManager, FeedSync feeds,
                                    MessagesService messagesService) {
        this.application = application;
        this.mobileLibraryManager = mobileLibraryManager;
        this.feeds = feeds;
        this.messagesService = messagesService;
    }

    private String accountCode() {
        return application.getString(R.string.ACCOUNT_CODE);
    }

    private String applicationCode() {
        return application.getString(R.string.APPLICATION_CODE);
    }

    private ProfileServiceImpl profiles() {
        // The cast gives access to updateProfile, changePassword and the other calls used below;
        // any other implementation fails here with ClassCastException.
        return (ProfileServiceImpl) mobileLibraryManager.getProfileService();
    }

    /**
     * Shared guard: the methods that write the profile throw LeapException code 26 instead of
     * working on a null profile.
     */
    private Profile currentProfile() throws LeapException {
        Profile profile = profiles().getCurrentProfile();
        if (profile == null) {
            throw new LeapException(26, "No subscriber is logged in", "LeapMobileLibrary");
        }
        return profile;
    }

    /**
     * Returns true when the PIN is a temporary one that must be changed.
     */
    @Override
    public boolean login(String username, String password) throws LeapException {
        // Uses the configured activation code and remembers the PIN; if this throws, notifyLogin
        // is skipped and no feed sync starts.
        boolean changePin = new LoginServiceImpl().login(username, accountCode(), application.getString(R.string.ACTIVATION_CODE),
                password, true, SignupServiceImpl.SUBSCRIBER_TYPE_ACCOUNT_NAMED);
        notifyLogin();
        return changePin;
    }

    @Override
    public boolean loginLocal(String username, String password) {
        // A LeapException becomes false and its cause is lost, while unchecked exceptions still
        // propagate; a successful call also starts the feed sync.
        try {
            login(username, password);
            return true;
        } catch (LeapException e) {
            return false;
        }
    }

    @Override
    public boolean isLogged() throws LeapException {
        return profiles().isLogged();
    }

    @Override
    public String getAccessLevel() {
        ClearanceLevelVOList clearances = getClearances();
        // Only the first clearance counts; an empty list gives null.
        return clearances == null || clearances.isEmpty() ? null : clearances.get(0).realm;
    }

    @Override
    public String getMemberType() {
        ClearanceLevelVOList clearances = getClearances();
        // Same choice as getAccessLevel, but it returns the ring of the first clearance.
        return clearances == null || clearances.isEmpty() ? null : clearances.get(0).ring;
    }

    @Override
    public boolean needValidateActivationCode() {
        // True only when the configured ACTIVATION_CODE string has no characters.
        return application.getString(R.string.ACTIVATION_CODE).length() == 0;
    }

    @Override
    public boolean validateActivationCode(String activationCode) throws LeapException {
        // Delegates to the communication hub's login service with this app's account code.
        return com.nordenia.leaplibrary.impl.communications.CommunicationHubSync.getInstance().getLCLoginService()
                .validateActivationCode(activationCode, accountCode());
    }

    @Override
    public String getActivationCode() {
        return application.getString(R.string.ACTIVATION_CODE);
    }

    /**
     * As called: first name, last name, PIN, e-mail, activation code, corporate id. The new
     * subscriber is logged in afterwards.
     */
    @Override
    public void signup(String name, String lastname, String pin, String email, String activationCode, String corporateId) throws LeapException {
        // The e-mail doubles as the user name, and the activation code given here is used rather
        // than the configured one.
        new SignupServiceImpl().signup(email, accountCode(), activationCode, applicationCode(), name, lastname, pin, null, null,
                corporateId, SignupServiceImpl.SUBSCRIBER_TYPE_ACCOUNT_NAMED, null);
    }

    @Override
    public void signupLogin(String username, String password) throws LeapException {
        // Goes through login, so the feed sync starts as well.
        login(username, password);
    }

    /**
     * As called: the PIN, the activation code and the clearances. Returns the new subscriber's
     * guid, which logs it in with anonymousLogin.
     */
    @Override
    public String anonymousSignup(String pin, String activationCode, JSONArray clearances) throws LeapException {
        // A random long modulo 2^32 lies between -(2^32-1) and 2^32-1, and Math.abs brings it into
        // 0..2^32-1. It then becomes a GUID, then a short GUID, lowercased with the default
        // locale.
        String guid = ShortGUID.convertGUIDToShortGUID(new GUID(Math.abs(new SecureRandom().nextLong() % 4294967296L)).toString())
                .toLowerCase(Locale.getDefault());
        String username = "anonymous" + guid;
        // The names are empty, the user name also fills the corporate id argument, and the
        // clearances are handed to the library with the signup.
        new SignupServiceImpl().signup(username, accountCode(), activationCode, applicationCode(), "", "", pin, null, null,
                username, SignupServiceImpl.SUBSCRIBER_TYPE_ACCOUNT_ANONYMOUS, clearances);
        // Only the guid is returned; anonymousLogin adds the "anonymous" prefix again.
        return guid;
    }

    @Override
    public String anonymousSignupAndLogin(String pin, String activationCode, JSONArray clearances) throws LeapException {
        String guid = anonymousSignup(pin, activationCode, clearances);
        // Logs in with the PIN remembered and starts the feed sync.
        anonymousLoginAndNotify(guid, pin, true);
        return guid;
    }

    @Override
    public boolean usernameInUse(String username) throws LeapException {
        // Looks only at named subscribers of this account.
        return new LoginServiceImpl().isEmailInUse(username, accountCode(), "", SignupServiceImpl.SUBSCRIBER_TYPE_ACCOUNT_NAMED);
    }

    @Override
    public void recoverPassword(String email) throws LeapException {
        new LoginServiceImpl().recoverPassword(email, accountCode(), "", SignupServiceImpl.SUBSCRIBER_TYPE_ACCOUNT_NAMED);
    }

    /**
     * As called: the new PIN and its confirmation, which must be equal.
     */
    @Override
    public void changePassword(String newPin, String confirmPin) throws LeapException {
        // Checked before the profile service is touched, so a mismatch leaves the PIN unchanged.
        if (!newPin.equals(confirmPin)) {
            throw new LeapException(303, application.getString(R.string.stencil__changepin_not_match), "LeapMobileLibrary");
        }
        profiles().changePassword(newPin);
    }

    @Override
    public void changePasswordAndEmail(String newPin, String confirmPin, String email) throws LeapException {
        // The PIN goes first, so a mismatch throws before the e-mail changes; if the profile
        // update below fails, the new PIN stays in force.
        changePassword(newPin, confirmPin);
        Profile profile = currentProfile();
        profile.email = email;
        profiles().updateProfile(profile);
    }

    @Override
    public void anonymousLogin(String guid, String pin, boolean rememberPin) throws LeapException {
        // Does not call notifyLogin, so no feed sync starts; anonymousLoginAndNotify adds that.
        new LoginServiceImpl().login("anonymous" + guid, accountCode(), "", pin, rememberPin,
                SignupServiceImpl.SUBSCRIBER_TYPE_ACCOUNT_ANONYMOUS);
    }

    @Override
    public void anonymousLoginAndNotify(String guid, String pin, boolean rememberPin) throws LeapException {
        anonymousLogin(guid, pin, rememberPin);
        notifyLogin();
    }

    /**
     * The user names of the named profiles kept on this device.
     */
    @Override
    public List<String> localUsers() throws LeapException {
        List<String> users = new ArrayList<String>();
        for (SubscriberInfoVO info : profiles().localProfileEmailList()) {
            // Anonymous profiles carry an anonymousId and are skipped, as are entries without an
            // e-mail.
            if (info.anonymousId == null && info.email != null) {
                users.add(info.email);
            }
        }
        return users;
    }

    @Override
    public String localProfile() throws LeapException {
        Profile profile = profiles().getCurrentProfile();
        // Gives null when nobody is signed in, where the methods using currentProfile throw.
        return profile == null ? null : profile.email;
    }

    @Override
    public SettingVO createSetting(String key, String value, String type) throws LeapException {
        SettingVO setting = new SettingVO();
        setting.key = key;
        setting.value = value;
        setting.type = type;
        return setting;
    }

    /**
     * Settings are kept as extensions of the current profile.
     */
    @Override
    public void writeSetting(SettingVO setting) throws LeapException {
        Profile profile = currentProfile();
        // The setting's key, type and value become the extension's name, type and value, scoped to
        // this application and account; updateProfile then saves the change.
        profile.writeExtension((Extension) createExtension(setting.key, setting.type, setting.value));
        profiles().updateProfile(profile);
    }

    @Override
    public SettingVO getSetting(String key) throws LeapException {
        ExtensionVO extension = getExtension(currentProfile(), key);
        // Null when the profile has no extension of that name for this application and account.
        if (extension == null) {
            return null;
        }
        return createSetting(key, extension.value, extension.type);
    }

    /**
     * As called: name, type, value. The extension belongs to this application and account.
     */
    @Override
    public ExtensionVO createExtension(String key, String type, String value) throws LeapException {
        return new Extension(key, type, value, applicationCode(), accountCode());
    }

    @Override
    public boolean hasClearances() throws LeapException {
        // Unlike getClearances, this lets a LeapException reach the caller.
        return !new AccountHandlingServiceImpl().getClearances().isEmpty();
    }

    @Override
    public ExtensionVO getExtension(Profile profile, String extensionName) {
        return profile.findExtension(extensionName, applicationCode(), accountCode());
    }

    @Override
    public ClearanceLevelVOList getClearances() {
        try {
            // A failed read gives an empty list, so callers see no clearances rather than an
            // error.
            return new AccountHandlingServiceImpl().getClearances();
        } catch (LeapException e) {
            return new ClearanceLevelVOList();
        }
    }

    /**
     * The buyer types of the catalog's products, '|'-separated, e.g. "Host|Guest".
     */
    @Override
    public String getDiscriminators(String catalogId) {
        Set<String> types = new LinkedHashSet<String>();
        // Reads the discriminator column of every product in the catalog; a null cursor gives an
        // empty string.
        Cursor cursor = application.getContentResolver().query(new StencilContentUri(application).getProductsUri(),
                new String[]{"products.discriminator"}, "products.catalogId=?", new String[]{catalogId}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String discriminator = cursor.getString(0);
                if (discriminator != null) {
                    // Splits on a literal '|' and drops empty pieces. The LinkedHashSet drops
                    // duplicates and keeps first-seen order, so rows "Host|Guest" and
                    // "Guest||Host" give "Host|Guest".
                    for (String type : discriminator.split("[|]")) {
                        if (type.length() > 0) {
                            types.add(type);
                        }
                    }
                }
            }
            cursor.close();
        }
        StringBuilder result = new StringBuilder();
        for (String type : types) {
            // The separator goes only between types, never first.
            result.append(result.length() > 0 ? "|" : "").append(type);
        }
        return result.toString();
    }

    /**
     * As called: the subscriber's id and name; gives the public clearance.
     */
    @Override
    public void setupClearances(String subscriberId, String name) throws LeapException, JSONException {
        // Delegates with realm "Public" and ring "0".
        setupClearances(subscriberId, name, "Public", "0");
    }

    /**
     * As called: the subscriber's id and name, the realm and the ring to assign.
     */
    @Override
    public void setupClearances(String subscriberId, String name, String realm, String ring) throws LeapException, JSONException {
        JSONArray clearances = new JSONArray();
        // One Assign action for the given realm and ring.
        clearances.put(new JSONObject().put("Action", "Assign").put("Realm", realm).put("Ring", ring));
        new AccountHandlingServiceImpl().assignClearances(clearances);
    }

    @Override
    public void setupClearances(String subscriberId, String name, JSONArray realms) throws LeapException, JSONException {
        JSONArray clearances = new JSONArray();
        for (int i = 0; i < realms.length(); i++) {
            // Every realm in the array gets ring "0".
            clearances.put(new JSONObject().put("Action", "Assign").put("Realm", realms.getString(i)).put("Ring", "0"));
        }
        new AccountHandlingServiceImpl().assignClearances(clearances);
    }

    /**
     * Hands the texts of the messages not read yet to the listener.
     */
    @Override
    public void getMessagesToUser(ReadMessagesToUserCallback listener) {
        List<String> texts = new ArrayList<String>();
        for (Message message : messagesService.getMessages()) {
            // The listener is called on the caller's thread, with an empty list when every message
            // is read.
            if (!message.isReaded()) {
                texts.add(message.getText());
            }
        }
        listener.messagesRead(texts);
    }

    /**
     * True (expired) unless the subscriber holds an assigned "Purchase" clearance whose ExpiresAt
     * lies in the future; also true when the clearances cannot be read.
     */
    @Override
    public boolean validatePurchaseExpiration() {
        // UTC and Locale.US make parsing independent of the device's time zone and language, so a
        // yyyy-MM-ddTHH:mm:ss value is read as UTC.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            for (LCClearanceLevelVO clearance : new AccountHandlingServiceImpl().getClearances()) {
                // The first Assign clearance in realm Purchase whose ExpiresAt lies in the future
                // ends the search with false; a clearance without ExpiresAt never counts as valid.
                if (PURCHASE_REALM.equals(clearance.realm) && "Assign".equals(clearance.action) && clearance.expiresAt != null
                        && iso.parse(clearance.expiresAt).getTime() > System.currentTimeMillis()) {
                    return false;
                }
            }
        } catch (LeapException e) {
            // A failed read, or an unparsable ExpiresAt on any Purchase Assign clearance, ends
            // with true, even if a later clearance would be valid.
            return true;
        } catch (ParseException e) {
            return true;
        }
        return true;
    }

    @Override
    public void setDisableDownload(boolean disable) {
        disableDownload = disable;
    }

    @Override
    public boolean isDisableDownload() {
        return disableDownload;
    }

    @Override
    public String getRequestAccessUrl() {
        // The server_url resource with "/purchase" appended.
        return application.getString(R.string.server_url) + "/purchase";
    }

    @Override
    public void notifyLoginAutomatic() {
        // Marks the profile service logged in before the feeds are synced.
        profiles().setLogged(true);
        notifyLogin();
    }

    /**
     * After a login the feeds of the subscriber are fetched again in the background.
     */
    private void notifyLogin() {
        // A new thread for each login; feed errors are only logged, so the caller never learns of
        // them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    feeds.sync();
                } catch (Exception e) {
                    android.util.Log.e("Authenticator", "feeds after login: " + e);
                }
            }
        }).start();
    }
}
