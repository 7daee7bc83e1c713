/*
 * Implements ProfilingInfoInterface for the profiling screen in two ways. It matches
 * classification names case-insensitively against four constants, turning a match into a
 * lower-case page name or a ColorDrawable. It also converts profile answers between forms:
 * getProfilingDetails parses a comma string of name=value pairs into a ProfilingDetail,
 * getCustomProfileJson turns that result into CustomProfile JSON with Gson,
 * getProfilingURLParameters encodes a ProfilingDetail as a query string, and getProfilingDetal
 * rebuilds one from a server response. setPopupMenu must run before onProfilingButtonClick,
 * because the click builds its popup from the context and enroll flag stored there and casts that
 * context to MainActivity.
 */
package com.nordenia.stencil.profiling.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.google.gson.Gson;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.ui.activity.MainActivity;
import com.nordenia.stencil.profiling.core.entity.CustomProfile;
import com.nordenia.stencil.profiling.core.entity.Preference;
import com.nordenia.stencil.profiling.core.entity.ProfilingDetail;
import com.nordenia.stencil.profiling.core.entity.responses.CustomProfileResponse;
import com.nordenia.stencil.profiling.core.interfaces.ProfilingInfoInterface;
import com.nordenia.stencil.profiling.ui.fragment.ProfilingFragment;

import java.util.Map;

/**
 * The profiling page's answers travel as one comma string of name=value pairs, the pair "email"
 * holding the email. Classifications map to the page's detail pages by their lower-case names.
 */
public class ProfilingInfo implements ProfilingInfoInterface {

    /**
     * Parallel to CLASSIFICATION_COLORS: entry i of one belongs to entry i of the other, so both
     * arrays must keep the same order and length.
     */
    private static final String[] CLASSIFICATIONS = {CLASSIFICATION_HYPERSENSITIVE, CLASSIFICATION_SENSITIVE,
            CLASSIFICATION_SWEET, CLASSIFICATION_TOLERANT};
    private static final int[] CLASSIFICATION_COLORS = {Color.RED, 0xFFFF8800, 0xFFCC44AA, 0xFF33AA33};
    private static final String KEY_EMAIL = "email";

    private Context popupContext;
    private boolean popupIsEnroll;

    @Override
    public String getProfileClassification(String imageClassification) {
        // equalsIgnoreCase is false for null, so a null or unmatched input returns null; a match
        // returns the constant's own spelling lower-cased, whatever case the input had.
        for (String classification : CLASSIFICATIONS) {
            if (classification.equalsIgnoreCase(imageClassification))
                return classification.toLowerCase();
        }
        return null;
    }

    @Override
    public Drawable getProfileClassificationIcon(Context context, String imageClassification) {
        // Same case-insensitive lookup, by index into the colour table; a null or unknown
        // classification gets a gray drawable, so this method never returns null.
        for (int i = 0; i < CLASSIFICATIONS.length; i++) {
            if (CLASSIFICATIONS[i].equalsIgnoreCase(imageClassification))
                return new ColorDrawable(CLASSIFICATION_COLORS[i]);
        }
        return new ColorDrawable(Color.GRAY);
    }

    @Override
    public void setPopupMenu(Context context, String classificationType, boolean isEnroll) {
        // Only stores what the later button click needs; classificationType is not kept.
        popupContext = context;
        popupIsEnroll = isEnroll;
    }

    /** Offers to view the classification or to edit the answers; either opens the profiling page. */
    @Override
    public void onProfilingButtonClick(View v) {
        // Item ids 1 and 2 are view and edit; the listener passes true as the first argument of
        // newInstance only for id 1.
        PopupMenu popup = new PopupMenu(popupContext, v);
        popup.getMenu().add(0, 1, 0, R.string.profiling__popup_view);
        popup.getMenu().add(0, 2, 1, R.string.profiling__popup_edit);
        // Both choices open the same ProfilingFragment on top of the stored context, which
        // therefore has to be a MainActivity.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                ((MainActivity) popupContext).addFragmentOnTop(
                        ProfilingFragment.newInstance(item.getItemId() == 1, false, popupIsEnroll, null));
                return true;
            }
        });
        popup.show();
    }

    @Override
    public String getProfilingURLParameters(ProfilingDetail profilingDetails) {
        StringBuilder parameters = new StringBuilder(KEY_EMAIL).append('=').append(Uri.encode(profilingDetails.email));
        for (Map.Entry<String, String> preference : profilingDetails.preferences.entrySet()) {
            parameters.append('&').append(Uri.encode(preference.getKey())).append('=').append(Uri.encode(preference.getValue()));
        }
        return parameters.toString();
    }

    @Override
    public ProfilingDetail getProfilingDetails(String dataString) {
        ProfilingDetail detail = new ProfilingDetail();
        for (String pair : dataString.split(",")) {
            int equals = pair.indexOf('=');
            // A piece with no '=' at all, such as an empty piece from a trailing comma, is
            // skipped.
            if (equals < 0)
                continue;
            String name = pair.substring(0, equals).trim();
            String value = pair.substring(equals + 1).trim();
            // A repeated email keeps the last value, and a repeated preference name is replaced
            // through Map.put.
            if (name.equals(KEY_EMAIL))
                detail.email = value;
            else
                detail.preferences.put(name, value);
        }
        return detail;
    }

    @Override
    public String getCustomProfileJson(String dataString) {
        ProfilingDetail detail = getProfilingDetails(dataString);
        CustomProfile customProfile = new CustomProfile();
        // Set to an empty string rather than left null, so that Gson, which skips null fields by
        // default, still writes ProfileId into the JSON.
        customProfile.ProfileId = "";
        customProfile.Email = detail.email;
        for (Map.Entry<String, String> preference : detail.preferences.entrySet()) {
            customProfile.Preferences.add(new Preference(preference.getKey(), preference.getValue()));
        }
        return new Gson().toJson(customProfile);
    }

    @Override
    public ProfilingDetail getProfilingDetal(CustomProfileResponse customProfileResponse, String userEmail) {
        // Built from the server response instead of the comma string: the email comes from the
        // caller, because the response is not read for one.
        ProfilingDetail detail = new ProfilingDetail();
        detail.profileId = customProfileResponse.ProfileId;
        detail.email = userEmail;
        for (Preference preference : customProfileResponse.Preferences) {
            detail.preferences.put(preference.Name, preference.Value);
        }
        // The classification and aspiration from the response go into the profile map, kept apart
        // from the preference answers.
        detail.profile.put(KEY_CLASSIFICATION, customProfileResponse.Classification);
        detail.profile.put(KEY_ASPIRATION, customProfileResponse.Aspiration);
        return detail;
    }
}
