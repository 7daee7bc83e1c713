/*
 * Returns the configured message when the text is null or empty after trim(), and null otherwise;
 * NameValidator calls it first and applies its pattern only when it passes.
 */
package com.nordenia.stencil.lib.ui.widget.validator;

import android.content.res.Resources;

/**
 * The text must not be empty or blank.
 */
public class EmptyValidator extends Validator {

    private final int requiredMessage;

    public EmptyValidator(Resources resources, int requiredMessage) {
        super(resources);
        this.requiredMessage = requiredMessage;
    }

    @Override
    public String validate(String text) {
        return text == null || text.trim().length() == 0 ? resources.getString(requiredMessage) : null;
    }
}
