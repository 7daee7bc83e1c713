/*
 * Shows the cards saved as JSON in the current profile's AnonymousCreditCards extension and
 * deletes one when its row is tapped. All profile access runs in SaveCardsTask, off the main
 * thread. A load passes -1 and a delete passes the row position; either way the task returns the
 * resulting card list, which onPostExecute stores in cards and shows. A LeapException shows an
 * error dialog instead.
 */
package com.nordenia.shopfactor.settings;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.inject.Inject;
import com.nordenia.leaplibrary.api.MobileLibraryManager;
import com.nordenia.leaplibrary.api.vo.ExtensionVO;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.leaplibrary.impl.ProfileServiceImpl;
import com.nordenia.leaplibrary.impl.entities.Extension;
import com.nordenia.leaplibrary.impl.entities.Profile;
import com.nordenia.networkbuilder.core.common.entity.Card;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.core.authenticator.AuthenticatorService;
import com.nordenia.stencil.lib.ui.fragment.BaseFragment;
import com.nordenia.stencil.lib.ui.util.ActionBarCustomizationUtil;
import com.nordenia.stencil.lib.ui.util.CreditCardUtils;
import com.nordenia.stencil.lib.ui.widget.DialogError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The saved cards of the profile extension "AnonymousCreditCards": a tap on a card deletes it.
 */
public class PaymentMethodsFragment extends BaseFragment {

	private static final String EXTENSION_CARDS = "AnonymousCreditCards";

	@Inject
	private MobileLibraryManager mobileLibraryManager;
	@Inject
	private AuthenticatorService authenticatorModule;

	private ListView list;
	/**
	 * Replaced by each finished task; row positions in the list follow this order.
	 */
	private List<Card> cards = new ArrayList<Card>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.shopfactor__fragment_payment_methods, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ActionBarCustomizationUtil.makeActionBar(getString(R.string.shopfactor__settings_payment_methods), getActivity());
		list = (ListView) view.findViewById(R.id.shopfactor__payment_methods_list);
		list.setEmptyView(view.findViewById(R.id.shopfactor__payment_methods_empty));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Deletes at once, with no confirmation; the task re-reads the cards before
				// removing that index.
				new SaveCardsTask().execute(position);
			}
		});
		// -1 only reads the cards.
		new SaveCardsTask().execute(-1);
	}

	private void show() {
		List<String> labels = new ArrayList<String>();
		for (Card card : cards) {
			labels.add(CreditCardUtils.getCardTypeFromPropayType(card.Trademark) + " - " + card.NumberMasked);
		}
		list.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.item_dropdown_1_line, labels));
	}

	/** Reads the saved cards; with a position, deletes that card and writes the rest back to the profile. */
	private class SaveCardsTask extends AsyncTask<Integer, Void, List<Card>> {
		/**
		 * Set on the background thread and read in onPostExecute, where AsyncTask makes it
		 * visible.
		 */
		private Exception exception;

		@Override
		protected List<Card> doInBackground(Integer... params) {
			try {
				Profile profile = mobileLibraryManager.getProfileService().getCurrentProfile();
				ExtensionVO extension = authenticatorModule.getExtension(profile, EXTENSION_CARDS);
				List<Card> saved = new ArrayList<Card>();
				// No extension yields an empty list.
				if (extension != null) {
					saved.addAll(Arrays.asList(gson.fromJson(extension.getValue(), Card[].class)));
				}
				// A negative or out-of-range index skips the write, so only the read happens.
				if (params[0] >= 0 && params[0] < saved.size()) {
					saved.remove(params[0].intValue());
					// The remaining cards replace the extension's JSON, and then the profile is
					// saved.
					profile.writeExtension((Extension) authenticatorModule.createExtension(EXTENSION_CARDS, "String", gson.toJson(saved)));
					((ProfileServiceImpl) mobileLibraryManager.getProfileService()).updateProfile(profile);
				}
				return saved;
			} catch (LeapException e) {
				exception = e;
			}
			// Only reached after a LeapException, which onPostExecute reports.
			return null;
		}

		@Override
		protected void onPostExecute(List<Card> result) {
			if (exception != null) {
				DialogError.newInstance(getActivity(), exception.getMessage());
			} else if (isAdded()) {
				cards = result;
				show();
			}
		}
	}
}
