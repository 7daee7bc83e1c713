/*
 * Declares the account contract: remote and local login, named and anonymous sign-up, activation
 * codes, password and email changes, settings, profile extensions, clearance setup, messages to
 * the user, a download-disable flag and a request-access URL. Most methods declare the checked
 * LeapException. Getters and local checks such as loginLocal, getAccessLevel, getClearances and
 * isDisableDownload declare none, so callers catch it only where it is declared.
 */
package com.nordenia.stencil.lib.core.authenticator;

import com.nordenia.leaplibrary.api.vo.ClearanceLevelVOList;
import com.nordenia.leaplibrary.api.vo.ExtensionVO;
import com.nordenia.leaplibrary.api.vo.SettingVO;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.leaplibrary.impl.entities.Profile;
import com.nordenia.stencil.lib.core.authenticator.callback.ReadMessagesToUserCallback;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public interface AuthenticatorService {

    public boolean login(String username, String password) throws LeapException;

    public boolean loginLocal(String username, String password);

    public boolean isLogged() throws LeapException;

    public String getAccessLevel();

    public String getMemberType();

    public boolean needValidateActivationCode();

    public boolean validateActivationCode(String activationCode) throws LeapException;

    public String getActivationCode();

    public void signup(String username, String password, String name, String lastname, String email, String companyCode) throws LeapException;

    public void signupLogin(String username, String password) throws LeapException;

    /**
     * Unlike signup, which returns nothing, both anonymous sign-up variants return a String and
     * take extra optional data as a JSONArray.
     */
    public String anonymousSignup(String username, String password, JSONArray optionals) throws LeapException;

    public String anonymousSignupAndLogin(String username, String password, JSONArray optionals) throws LeapException;

    public boolean usernameInUse(String username) throws LeapException;

    public void recoverPassword(String email) throws LeapException;

    public void changePassword(String oldPassword, String newPassword) throws LeapException;

    public void changePasswordAndEmail(String oldPassword, String newPassword, String email) throws LeapException;

    public void anonymousLogin(String device_username, String device_password, boolean flag) throws LeapException;

    public void anonymousLoginAndNotify(String newUsername, String newPassword, boolean flag) throws LeapException;

    public List<String> localUsers() throws LeapException;

    public String localProfile() throws LeapException;

    /**
     * createSetting returns a SettingVO, which writeSetting then accepts, so a setting can be
     * built and written in two calls.
     */
    public SettingVO createSetting(String key, String value, String type) throws LeapException;

    public void writeSetting(SettingVO settingVOCreated) throws LeapException;

    public SettingVO getSetting(String key) throws LeapException;

    public ExtensionVO createExtension(String key, String value, String type) throws LeapException;

    public boolean hasClearances() throws LeapException;

    /**
     * Takes the Profile to read from explicitly and declares no checked exception.
     */
    public ExtensionVO getExtension(Profile profile, String extensionName);

    public ClearanceLevelVOList getClearances();

    public String getDiscriminators(String userLevel);

    /**
     * The three overloads differ in how grouping is given: none, one group with its value, or a
     * JSONArray of tag values. Each may also throw JSONException.
     */
    public void setupClearances(String accessLevel, String memberType) throws LeapException, JSONException;

    public void setupClearances(String userLevel, String memberType, String userGroup, String groupValue) throws LeapException, JSONException;

    public void setupClearances(String userLevel, String memberType, JSONArray tagValues) throws LeapException, JSONException;

    /**
     * Returns nothing; results reach the caller only through the ReadMessagesToUserCallback
     * listener.
     */
    public void getMessagesToUser(ReadMessagesToUserCallback listener);

    public boolean validatePurchaseExpiration();

    /**
     * Setter paired with isDisableDownload below.
     */
    public void setDisableDownload(boolean disable);

    public boolean isDisableDownload();

    public String getRequestAccessUrl();

    public void notifyLoginAutomatic();
}
