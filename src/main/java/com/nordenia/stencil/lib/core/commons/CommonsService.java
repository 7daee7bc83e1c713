/*
 * Declares shared lookups for image paths, settings, login icon and background, enrollment terms,
 * rewards and reconciliation, along with feed observer registration.
 */
package com.nordenia.stencil.lib.core.commons;

import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.stencil.lib.core.commons.entity.Reward;
import com.nordenia.stencil.lib.core.commons.entity.Setting;

import java.util.List;
import java.util.Observer;

public interface CommonsService {

    public String getImagePath(String imageUri, String imageExt);

    public List<Setting> getSettings();

    public String getLoginIcon(String initial);

    public String getLoginBackground(String initial);

    public String getEnrollTermsConditions(String email_or_url);

    public List<Reward> getRewards(String filter);

    /**
     * The overload without a filter sits beside getRewards(String), which takes a filter string.
     */
    public List<Reward> getRewards();

    /**
     * Observers are plain java.util.Observer objects, and each registration is paired with
     * unregisterFeedsObserver.
     */
    public void registerFeedsObserver(Observer observer);

    public void unregisterFeedsObserver(Observer observer);

    public boolean hasRewards();

    public void reconciliate() throws LeapException ;
}
