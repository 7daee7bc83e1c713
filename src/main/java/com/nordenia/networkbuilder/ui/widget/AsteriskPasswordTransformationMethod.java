/*
 * Masks the text of a password field with asterisks and can leave its last four characters
 * readable. The returned sequence reads the source on every call instead of copying it.
 */
package com.nordenia.networkbuilder.ui.widget;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/**
 * Masks every character with '*'; unless maskAll, the last four stay visible.
 */
public class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {

    private final boolean maskAll;

    public AsteriskPasswordTransformationMethod(boolean maskAll) {
        this.maskAll = maskAll;
    }

    @Override
    public CharSequence getTransformation(final CharSequence source, View view) {
        return new CharSequence() {
            @Override
            public int length() {
                return source.length();
            }

            @Override
            public char charAt(int index) {
                // With maskAll false and a 10-character source, indices 6 to 9 show, so
                // "1234567890" becomes "******7890". A source of four or fewer characters shows in
                // full, because every index is at least length minus four.
                return !maskAll && index >= source.length() - 4 ? source.charAt(index) : '*';
            }

            @Override
            public CharSequence subSequence(int start, int end) {
                StringBuilder sb = new StringBuilder();
                for (int i = start; i < end; i++) {
                    sb.append(charAt(i));
                }
                return sb;
            }

            @Override
            public String toString() {
                return subSequence(0, length()).toString();
            }
        };
    }
}
