/*
 * A numeric EditText whose input type masks the digits, with a length filter of PIN_LENGTH and a
 * text watcher that hands the text to the listener when it reaches that length. getPin and
 * clearPin read and empty the same text.
 */
package com.nordenia.stencil.lib.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

/**
 * A PIN field of PIN_LENGTH hidden digits that tells its listener when the last digit is typed.
 */
public class PinView extends EditText {

    public static final int PIN_LENGTH = 6;

    private OnFullPinListener onFullPinListener;

    public PinView(Context context) {
        super(context);
        init();
    }

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The filter applies to typing, pasting and setText alike, so the text never grows past
        // six characters and the watcher never sees a longer string.
        setFilters(new InputFilter[] { new InputFilter.LengthFilter(PIN_LENGTH) });
        setSingleLine();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This fires after each edit that leaves exactly six characters, including a
                // setText of a full PIN or a replaced digit, not only on the sixth keystroke;
                // clearPin leaves length 0 and fires nothing.
                if (s.length() == PIN_LENGTH && onFullPinListener != null) {
                    onFullPinListener.onFullPin(PinView.this, s.toString());
                }
            }
        });
    }

    public void setOnFullPinListener(OnFullPinListener listener) {
        this.onFullPinListener = listener;
    }

    public String getPin() {
        return getText().toString();
    }

    public void clearPin() {
        setText("");
    }

    public interface OnFullPinListener {
        void onFullPin(View v, String pin);
    }
}
