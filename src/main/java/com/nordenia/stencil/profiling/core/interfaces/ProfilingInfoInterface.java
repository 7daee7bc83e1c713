/*
 * Contract for the profiling helper that the fragments inject. It turns classification strings
 * into labels and icons, parses web page data into ProfilingDetail, builds URL parameters and
 * request JSON, and fixes the shared key strings.
 */
package com.nordenia.stencil.profiling.core.interfaces;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nordenia.stencil.profiling.core.entity.ProfilingDetail;
import com.nordenia.stencil.profiling.core.entity.responses.CustomProfileResponse;

public interface ProfilingInfoInterface {

	/**
	 * To get the classification of the user
	 */
	public String getProfileClassification(String imageClassification);

	public Drawable getProfileClassificationIcon(Context context,
			String imageClassification);

	public void setPopupMenu(final Context context,
			final String classificationType, final boolean isEnroll);

	public String getProfilingURLParameters(ProfilingDetail profilingDetails);

	public void onProfilingButtonClick(View v);

	public ProfilingDetail getProfilingDetails(String dataString);

	public String getCustomProfileJson(String dataString);

	public ProfilingDetail getProfilingDetal(
			CustomProfileResponse customProfileResponse, String userEmail);

	/**
	 * KEY_ASPIRATION and KEY_CLASSIFICATION name entries in ProfilingDetail.profile, spelled the
	 * same as the CustomProfileResponse fields.
	 */
	public static final String KEY_ASPIRATION = "Aspiration";

	public static final String KEY_CLASSIFICATION = "Classification";
	
	/**
	 * Type name passed to createExtension when the details JSON is saved under
	 * EXTENSIONKEY_PROFILING_DETAILS.
	 */
	public static final String TYPESTRING = "String";
	
	/**
	 * Extension key under which the profile keeps its ProfilingDetail as JSON.
	 */
	String EXTENSIONKEY_PROFILING_DETAILS = "profilingDetails";

	public static final String CLASSIFICATION_HYPERSENSITIVE = "HYPERSENSITIVE";
	public static final String CLASSIFICATION_SENSITIVE = "SENSITIVE";
	public static final String CLASSIFICATION_SWEET = "SWEET";
	public static final String CLASSIFICATION_TOLERANT = "TOLERANT";
}
