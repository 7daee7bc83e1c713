/*
 * Base checkout fragment holding state that callers read or set: a listener notified with a
 * message when payment finishes, a JSON payload string, and flags for valid info, address
 * validation and order editability, plus a helper that hides the soft keyboard.
 */
package com.nordenia.partyplanning.core.checkout;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.nordenia.stencil.lib.ui.fragment.BaseFragment;

public class BaseFragmentCheckOut extends BaseFragment {

    public OnFinishPaymentListener onFinishPaymentListener;
    public String jsonData = "";
    public boolean isValidInfo = false;
    public boolean needAddressValidation = false;
    public boolean isEditableOrder = true;

    public void setOnFinishPaymentListener(OnFinishPaymentListener onFinishPaymentListener) {
        this.onFinishPaymentListener = onFinishPaymentListener;
    }

    public boolean isValidInfo() {
        return isValidInfo;
    }

    public void validateInfo() {

    }

    public String getJsonData() {
        return jsonData;
    }

    /**
     * Hides the soft keyboard using the activity window's decor view token, so no particular
     * focused view needs to be known.
     */
    public void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }

    public interface OnFinishPaymentListener {
        void onFinishPayment(String message);
    }
}
