package com.nordenia.stencil.lib.ui.widget.validator;

import android.content.res.Resources;

import java.util.regex.Pattern;

/**
 * The text must be a person's name: letters (any alphabet), with spaces, apostrophes, dots and
 * hyphens between them.
 */
public class NameValidator extends EmptyValidator {

    private static final Pattern NAME = Pattern.compile("\\p{L}+(?:[ '.\\-]+\\p{L}+)*\\.?");

    private final int invalidMessage;

    public NameValidator(Resources resources, int requiredMessage, int invalidMessage) {
        super(resources, requiredMessage);
        this.invalidMessage = invalidMessage;
    }

    @Override
    public String validate(String text) {
        String error = super.validate(text);
        if (error == null && !NAME.matcher(text.trim()).matches()) {
            error = resources.getString(invalidMessage);
        }
        return error;
    }
}
