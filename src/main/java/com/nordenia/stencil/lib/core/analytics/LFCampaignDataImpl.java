package com.nordenia.stencil.lib.core.analytics;

import com.google.inject.Inject;
import com.nordenia.leaplibrary.api.MobileLibraryManager;
import com.nordenia.leaplibrary.api.vo.ExtensionVO;
import com.nordenia.stencil.lib.core.authenticator.AuthenticatorService;

import org.json.JSONObject;

/**
 * The values of the campaign the subscriber came with, kept as the JSON of the profile
 * extension "CampaignData".
 */
public class LFCampaignDataImpl implements LFCampaignData {

    @Inject
    private MobileLibraryManager mobileLibraryManager;
    @Inject
    private AuthenticatorService authenticatorService;

    @Override
    public String getCampaignValue(String name) throws Exception {
        ExtensionVO campaign = authenticatorService.getExtension(mobileLibraryManager.getProfileService().getCurrentProfile(), "CampaignData");
        return new JSONObject(campaign.getValue()).getString(name);
    }
}
