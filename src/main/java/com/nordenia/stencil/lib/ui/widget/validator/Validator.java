package com.nordenia.stencil.lib.ui.widget.validator;

import android.content.res.Resources;

/**
 * A rule for the text of a PopupEditText: validate returns the error to show, or null when the
 * text passes.
 */
public abstract class Validator {

    protected final Resources resources;

    protected Validator(Resources resources) {
        this.resources = resources;
    }

    public abstract String validate(String text);
}
