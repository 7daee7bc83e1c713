/*
 * An EditText with a pluggable Validator and an optional clear button shown as its right-hand
 * compound drawable. validate() runs the rule on the current text and passes the message to
 * setError, so the field's own error popup shows it. The button's visibility is recomputed on
 * text, focus and enabled changes, and a tap in its area empties the text.
 */
package com.nordenia.stencil.lib.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.nordenia.stencil.lib.ui.widget.validator.Validator;

/**
 * An edit field that checks its text with a Validator and shows the rule's error on itself. While
 * it holds text and has the focus it shows a clear button at its end.
 */
public class PopupEditText extends EditText {

    private Validator validator;
    private Drawable clearButton;

    public PopupEditText(Context context) {
        super(context);
        init();
    }

    public PopupEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PopupEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // init runs from the constructors, before a subclass's own constructor body, so an
        // override of hasClearButton must not read fields of that subclass, which are not yet set.
        if (!hasClearButton()) {
            return;
        }
        clearButton = getContext().getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // The drawable is bounded at half its intrinsic size; setCompoundDrawables uses these
        // bounds, and the touch test reads their width.
        clearButton.setBounds(0, 0, clearButton.getIntrinsicWidth() / 2, clearButton.getIntrinsicHeight() / 2);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearButton();
            }
        });
    }

    /**
     * Subclasses that are not typed into return false.
     */
    protected boolean hasClearButton() {
        return true;
    }

    public void setValidator(Validator validator) {
        this.validator = validator;
    }

    /**
     * Checks the text; shows the error on the field, or clears it. A field without a rule is valid.
     */
    public boolean validate() {
        // A null message means valid, and setError(null) removes any error already shown.
        String error = validator == null ? null : validator.validate(getText().toString());
        setError(error);
        return error == null;
    }

    public void setPoputEditEnabled(boolean enabled) {
        setEnabled(enabled);
        // Focusability follows the enabled state, so a disabled field cannot take focus, which
        // also keeps the clear button hidden through hasFocus.
        setFocusable(enabled);
        setFocusableInTouchMode(enabled);
        updateClearButton();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearButton();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 is the right-hand drawable; the tap counts only while that slot holds the clear
        // button, that is, while it is shown.
        Drawable end = getCompoundDrawables()[2];
        // The hit area is the button's width just inside the right padding: with width 400,
        // padding 20 and a 32-pixel button, any x above 348 clears the text.
        if (clearButton != null && end == clearButton && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() > getWidth() - getPaddingRight() - clearButton.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void updateClearButton() {
        if (clearButton == null) {
            return;
        }
        Drawable[] drawables = getCompoundDrawables();
        boolean show = isEnabled() && hasFocus() && length() > 0;
        // The left, top and bottom drawables are passed back unchanged, so only the end slot
        // changes; a disabled, unfocused or empty field shows no button.
        setCompoundDrawables(drawables[0], drawables[1], show ? clearButton : null, drawables[3]);
    }
}
