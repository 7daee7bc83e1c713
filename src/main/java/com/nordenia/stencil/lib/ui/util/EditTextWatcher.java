package com.nordenia.stencil.lib.ui.util;

import android.text.Editable;
import android.text.TextWatcher;

import com.nordenia.stencil.lib.ui.widget.PopupEditText;

/**
 * Validates the field again after every change, so its error shows or clears while typing.
 */
public class EditTextWatcher implements TextWatcher {

    private final PopupEditText editText;

    public EditTextWatcher(PopupEditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        editText.validate();
    }
}
