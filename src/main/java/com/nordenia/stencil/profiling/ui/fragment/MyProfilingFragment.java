/*
 * Shows the signed-in user's profiling classification as a label and icon, and sends a tap either
 * to a new ProfilingFragment or to the helper's own handler. Each onResume reloads the
 * ProfilingDetail JSON saved in the profile's profilingDetails extension. With none saved, a
 * default label and an icon for an empty classification appear. After navigating away, a
 * back-stack listener redraws the action bar and refreshes the view once the stack is empty again,
 * so a classification saved elsewhere shows without reopening this fragment.
 */
package com.nordenia.stencil.profiling.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.nordenia.leaplibrary.api.MobileLibraryManager;
import com.nordenia.leaplibrary.api.vo.ExtensionVO;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.leaplibrary.impl.entities.Profile;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.core.authenticator.AuthenticatorService;
import com.nordenia.stencil.lib.ui.activity.MainActivity;
import com.nordenia.stencil.lib.ui.fragment.BaseFragment;
import com.nordenia.stencil.lib.ui.util.ActionBarCustomizationUtil;
import com.nordenia.stencil.profiling.core.entity.ProfilingDetail;
import com.nordenia.stencil.profiling.core.interfaces.ProfilingInfoInterface;

public class MyProfilingFragment extends BaseFragment {

	@Inject
	private MobileLibraryManager mobileLibraryManager;

	@Inject
	private AuthenticatorService authenticatorModule;
	
	@Inject
	private ProfilingInfoInterface profilingInfoInterface;

	private ImageView mImgProfiling;
	private TextView mLabProfiling;
	private RelativeLayout mLayoutProfilingButton;
	/**
	 * Last details read by setProfiling; null when the profile holds none or reading failed.
	 */
	private ProfilingDetail profilingDetails;

	/**
	 * @return a new instance of MyProfilingFragment
	 * 
	 */
	public static MyProfilingFragment newInstance() {
		Bundle args = new Bundle();
		MyProfilingFragment fragment = new MyProfilingFragment();
		fragment.setArguments(args);
		return fragment;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(
				R.layout.stencil__fragment_my_profiling, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mImgProfiling = (ImageView) view
				.findViewById(R.id.img_profiling);
		mLabProfiling = (TextView) view
				.findViewById(R.id.lab_profiling);
		mLayoutProfilingButton = (RelativeLayout) view
				.findViewById(R.id.layout_profiling_button);
	}

	@Override
	public void onResume() {
		super.onResume();
		setProfiling();
	}

	/**
	 * To set the profiling parameters
	 */
	private void setProfiling() {

		// Read fresh on every call so a result saved by ProfilingFragment is picked up.
		profilingDetails = getProfilingDetails();

		// If no profiling has been made
		if (profilingDetails == null) {
			// No saved details: default label, an icon asked for with an empty classification, and
			// a tap that opens a fresh profiling flow.
			mLabProfiling
					.setText(R.string.profiling__default_profiling_type);
			mImgProfiling
					.setImageDrawable(profilingInfoInterface.getProfileClassificationIcon(
							getActivity(), ""));
			mLayoutProfilingButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goToProfilingFragment();
				}
			});
		} else {
			profilingInfoInterface
					.setPopupMenu(getActivity(), null, false);

			// Capitalizes only the first letter and keeps the rest as stored: "sweet" becomes
			// "Sweet", "SWEET" stays "SWEET". The Classification entry must be present and
			// non-empty for substring to work.
			final String classification = profilingDetails.profile
					.get(ProfilingInfoInterface.KEY_CLASSIFICATION);

			mLabProfiling
					.setText(classification.substring(0, 1).toUpperCase()
							+ classification.substring(1));

			mImgProfiling
					.setImageDrawable(profilingInfoInterface.getProfileClassificationIcon(
							getActivity(),
							profilingDetails.profile
									.get(ProfilingInfoInterface.KEY_CLASSIFICATION)));

			mLayoutProfilingButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					profilingInfoInterface.onProfilingButtonClick(v);
					addBackStack();
				}
			});
		}
	}

	/**
	 * Fetches the current profile, reads its profilingDetails extension and parses the value as
	 * ProfilingDetail; returns null when the extension is absent or when a LeapException is
	 * thrown, which is swallowed.
	 */
	private ProfilingDetail getProfilingDetails() {

		ProfilingDetail profilingDetails = null;

		try {

			Profile profile = mobileLibraryManager
					.getProfileService().getCurrentProfile();
			ExtensionVO profilingDetailsExtension = authenticatorModule
					.getExtension(profile,
							ProfilingInfoInterface.EXTENSIONKEY_PROFILING_DETAILS);
			if (profilingDetailsExtension != null) {
				profilingDetails = gson.fromJson(
						profilingDetailsExtension.getValue(),
						ProfilingDetail.class);
			}

		} catch (LeapException e) {

		}

		return profilingDetails;
	}

	/**
	 * Go to the Profiling Fragment
	 */
	private void goToProfilingFragment() {

		// Arguments false, false, false, null mean no view mode, no order, no enrollment and no
		// cart, so ProfilingFragment uses the current profile's email and saved details.
		ProfilingFragment profilingFragment = ProfilingFragment.newInstance(
				false, false, false, null);
		((MainActivity) getActivity()).addFragmentOnTop(profilingFragment);
		addBackStack();

	}

	private void addBackStack() {
		// The listener runs on every back-stack change but acts only when the stack becomes empty,
		// i.e. this root screen is showing again.
		getFragmentManager().addOnBackStackChangedListener(
				new FragmentManager.OnBackStackChangedListener() {

					public void onBackStackChanged() {
						// getFragmentManager returns null once this fragment is detached, so the
						// check keeps the listener from calling into it then.
						if (getFragmentManager() != null) {
							int backCount = getFragmentManager()
									.getBackStackEntryCount();
							if (backCount == 0) {
								// The title is put back before refreshing, since the profiling
								// screen replaces it with its own.
								drawActionBar();
								setProfiling();
							}
						}
					}
				});
	}

	private void drawActionBar() {
		final String title = getString(R.string.profiling__menu_item_profiling_type);
		ActionBarCustomizationUtil.makeActionBar(title, getActivity());
	}
}
