/*
 * Copies the current profile's first name, last name and e-mail into a MyData. It also writes a
 * MyDataInformation's three fields back onto that profile and saves it through the profile
 * service. Both paths throw LeapException code 26 when no profile is current.
 */
package com.nordenia.stencil.lib.core.account;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.nordenia.leaplibrary.api.MobileLibraryManager;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.leaplibrary.impl.ProfileServiceImpl;
import com.nordenia.leaplibrary.impl.entities.Profile;
import com.nordenia.stencil.lib.core.account.entity.MyData;
import com.nordenia.stencil.lib.core.account.entity.MyDataInformation;

/**
 * The names and e-mail of the current profile, read from and saved to the platform.
 */
@Singleton
public class AccountServiceImpl implements AccountService {

    private final MobileLibraryManager mobileLibraryManager;

    @Inject
    public AccountServiceImpl(MobileLibraryManager mobileLibraryManager) {
        this.mobileLibraryManager = mobileLibraryManager;
    }

    @Override
    public MyData getMyData() throws LeapException {
        Profile profile = mobileLibraryManager.getProfileService().getCurrentProfile();
        if (profile == null) {
            throw new LeapException(26, "No subscriber is logged in", "LeapMobileLibrary");
        }
        // A new object, so changing it does not touch the profile.
        MyData data = new MyData();
        data.firstName = profile.firstName;
        data.lastName = profile.lastName;
        data.email = profile.email;
        return data;
    }

    @Override
    public void updateMyInformationData(MyDataInformation information) throws LeapException {
        // Cast to ProfileServiceImpl, whose updateProfile saves the edited profile; any other
        // implementation fails here with ClassCastException.
        ProfileServiceImpl profileService = (ProfileServiceImpl) mobileLibraryManager.getProfileService();
        Profile profile = profileService.getCurrentProfile();
        if (profile == null) {
            throw new LeapException(26, "No subscriber is logged in", "LeapMobileLibrary");
        }
        // All three fields are overwritten, null included, so callers must pass the unchanged
        // values too.
        profile.firstName = information.firstName;
        profile.lastName = information.lastName;
        profile.email = information.email;
        profileService.updateProfile(profile);
    }
}
