/*
 * Maps error codes to string resource ids, filled once by the private constructor of an eagerly
 * built single instance. getString reads the text through the library context, so that context
 * must be set before any lookup.
 */
package com.nordenia.leaplibrary.impl;

import android.content.Context;
import android.util.SparseIntArray;

import com.nordenia.leaplibrary.R;

/** Turns an error code of the library or the platform server into its text. */
public class LocalizedStringBase {

	private static final LocalizedStringBase instance = new LocalizedStringBase();

	/**
	 * get returns 0 for a missing code, and 0 is never a valid resource id, so getString treats 0
	 * as no text.
	 */
	private final SparseIntArray texts = new SparseIntArray();

	public static LocalizedStringBase getInstance() {
		return instance;
	}

	private LocalizedStringBase() {
		texts.put(0, R.string.LFDK_ERROR__UNKWNOW_ERROR);
		texts.put(6, R.string.LFDK_ERROR__EMAIL_IN_USE);
		texts.put(26, R.string.LFDK_ERROR__SUBSCRIBER_NOT_FOUND);
		texts.put(301, R.string.LFDK_ERROR__SECRET_ANSWER);
		texts.put(302, R.string.LFDK_ERROR__SECRET_QUESTION);
		texts.put(303, R.string.LFDK_ERROR__PIN_FORMAT_NOT_CORRECT);
		texts.put(304, R.string.LFDK_ERROR__PIN_REQUIRED);
		texts.put(305, R.string.LFDK_ERROR__LAST_NAME_REQUIRED);
		texts.put(306, R.string.LFDK_ERROR__FIRST_NAME_REQUIRED);
		texts.put(307, R.string.LFDK_ERROR__EMAIL_FORMAT_NOT_CORRECT);
		texts.put(308, R.string.LFDK_ERROR__EMAIL_REQUIRED);
		texts.put(311, R.string.LFDK_ERROR__ACCOUNTCODE_FORMAT_NOT_CORRECT);
		texts.put(313, R.string.LFDK_ERROR__ACCOUNTCODE_REQUIRED);
		texts.put(318, R.string.LFDK_ERROR__NO_INTERNET_CONNECTION);
		texts.put(325, R.string.LFDK_ERROR__SECRET_ANSWER_NOT_CORRECT);
		texts.put(332, R.string.LFDK_ERROR__LASTNAME_FORMAT_NOT_CORRECT);
		texts.put(333, R.string.LFDK_ERROR__FIRSTNAME_FORMAT_NOT_CORRECT);
		texts.put(334, R.string.LFDK_ERROR__SECRET_QUESTION_FORMAT_NOT_CORRECT);
		texts.put(335, R.string.LFDK_ERROR__SIGNUP_ONGOING_REQUEST);
		texts.put(367, R.string.LFDK_ERROR__CANNOT_LOGIN_POISONPILL_EXECUTED);
		texts.put(369, R.string.LFDK_ERROR__GUID_FORMAT_NOT_CORRECT);
		texts.put(370, R.string.LFDK_ERROR__GUID_REQUIRED);
		texts.put(373, R.string.LFDK_ERROR__ACTIVATION_CODE_NOT_VALID);
		texts.put(374, R.string.LFDK_ERROR__SIGNUP_NOT_COMPLETED);
	}

	/**
	 * The text of the code; for a code with no text of its own, the given text (a server's
	 * message), or else the text of the unknown error.
	 */
	public String getString(int code, String otherwise) {
		int id = texts.get(code);
		// For example, code 6 always gives its own text; code 999 with "Timeout" gives "Timeout";
		// code 999 with null or "" gives the text of code 0.
		if (id == 0) {
			if (otherwise != null && otherwise.length() > 0) return otherwise;
			id = texts.get(0);
		}
		// The text follows the context's current configuration, since each lookup resolves the
		// resource again.
		Context context = MobileLibraryFactory.getInstance().getContext();
		return context.getString(id);
	}
}
