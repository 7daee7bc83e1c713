/*
 * Shows the share menu and, on a tap, reads the share title, description, image URL, link and SMS
 * text from campaign data, then opens either the share fragment or the contact picker with them.
 * Both targets open only when the image URL and the link are non-empty, and any exception while
 * reading or launching is printed and ends the tap.
 */
package com.nordenia.share.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.inject.Inject;
import com.nordenia.leaplibrary.api.MobileLibraryManager;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.core.analytics.LFCampaignData;
import com.nordenia.stencil.lib.core.authenticator.AuthenticatorService;
import com.nordenia.stencil.lib.ui.activity.MainActivity;
import com.nordenia.stencil.lib.ui.facebook.SharedFacebookFragment;
import com.nordenia.stencil.lib.ui.fragment.BaseFragment;
import com.nordenia.stencil.lib.ui.util.ActionBarCustomizationUtil;

import org.json.JSONException;

public class ShareAppFragment extends BaseFragment implements View.OnClickListener {

    @Inject
    private LFCampaignData campaignData;
    @Inject
    private AuthenticatorService authenticatorService;
    @Inject
    private MobileLibraryManager mobileLibraryManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stencil__fragment_shareapp_menu, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The bar shows only the share title and no button.
        ActionBarCustomizationUtil.makeActionBar(getString(R.string.stencil__item_share), "", 0, null, getActivity());
        view.findViewById(R.id.stencil__share_facebook).setOnClickListener(this);
        view.findViewById(R.id.stencil__share_address_book).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();
        String facebookTitle = null;
        String facebookDesc = null;
        String facebookImageUrl = null;
        String facebookAttributionLink = null;
        String smsMessage = null;
        // Every value is read before the target is chosen, so a campaign key that fails to read
        // stops both buttons.
        try {
            facebookTitle = campaignData.getCampaignValue("FacebookTitle");
            facebookDesc = campaignData.getCampaignValue("FacebookDesc");
            facebookImageUrl = campaignData.getCampaignValue("FacebookImageUrl");
            facebookAttributionLink = campaignData.getCampaignValue("AttributionLink");
            String tempString = campaignData.getCampaignValue("MessageSms");
            // Removes each "%@" placeholder; the link is appended at the end further down, so
            // "Join me %@" becomes "Join me " followed by the link.
            smsMessage = tempString.replace("%@", "");
            if (facebookImageUrl.length() > 0 && facebookAttributionLink.length() > 0) {
                if (R.id.stencil__share_facebook == vId) {
                    // The cast requires this fragment to be hosted by MainActivity.
                    MainActivity act = (MainActivity) getActivity();
                    act.addFragment(SharedFacebookFragment.createInstance(
                            facebookTitle,
                            facebookDesc,
                            Uri.parse(facebookImageUrl),
                            Uri.parse(facebookAttributionLink)
                        )
                    );
                } else if (R.id.stencil__share_address_book == vId) {
                    Intent intent = new Intent(this.getActivity(), IndexTableActivity.class);
                    intent.putExtra(IndexTableActivity.EXTRA_DESCRIPTION, smsMessage + facebookAttributionLink);
                    // The image URL goes in as the image path; IndexTableActivity attaches it only
                    // when it names an existing local file and otherwise falls back to the feed's
                    // image.
                    intent.putExtra(IndexTableActivity.EXTRA_IMAGE_PATH, facebookImageUrl);
                    intent.putExtra(IndexTableActivity.EXTRA_TYPE, "image/png");
                    startActivity(intent);
                }
            }
        } catch (LeapException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
