/*
 * Runs the EmptyValidator check first and, only when it passes, matches the trimmed text against
 * an address pattern; a mismatch returns the string for invalidMessage.
 */
package com.nordenia.stencil.lib.ui.widget.validator;

import android.content.res.Resources;

import java.util.regex.Pattern;

/**
 * The text must be an e-mail address: name@domain.tld.
 */
public class EmailValidator extends EmptyValidator {

    private static final Pattern EMAIL = Pattern.compile(
            "[A-Za-z0-9._%+\\-]+@[A-Za-z0-9](?:[A-Za-z0-9\\-]*[A-Za-z0-9])?(?:\\.[A-Za-z0-9](?:[A-Za-z0-9\\-]*[A-Za-z0-9])?)*\\.[A-Za-z]{2,}");

    private final int invalidMessage;

    public EmailValidator(Resources resources, int requiredMessage, int invalidMessage) {
        super(resources, requiredMessage);
        this.invalidMessage = invalidMessage;
    }

    @Override
    public String validate(String text) {
        String error = super.validate(text);
        // Trimming means leading or trailing spaces alone do not make an address invalid.
        if (error == null && !EMAIL.matcher(text.trim()).matches()) {
            error = resources.getString(invalidMessage);
        }
        return error;
    }
}
