/*
 * Masks a card number for display by replacing characters with 'X': either every character, or all
 * but the trailing digits allowed for the card type named by the first digit. getTransformation
 * wraps the source in a CharSequence that reads the source on each charAt call instead of copying
 * it.
 */
package com.nordenia.networkbuilder.ui.widget;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

public class AsteriskCardPasswordTransformationMethod extends PasswordTransformationMethod {

    private static final int PREFIX_AMEX = 3;
    private static final int PREFIX_VISA = 4;
    private static final int PREFIX_MASTER = 5;
    private static final int PREFIX_DESCOVER = 6;

    private boolean maskAll = false;

    public AsteriskCardPasswordTransformationMethod() {
        super();
    }

    public AsteriskCardPasswordTransformationMethod(boolean maskAll) {
        super();
        this.maskAll = maskAll;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new PasswordCharSequence(source, maskAll);
    }

    private class PasswordCharSequence implements CharSequence {
        private CharSequence mSource;
        private boolean maskAll = false;

        public PasswordCharSequence(CharSequence source, boolean maskAll) {
            mSource = source;
            this.maskAll = maskAll;
        }

        public char charAt(int index) {

            char result = 'X';

            if (!maskAll) {
                // Only the first character decides the visible tail. It must be a digit, because
                // parseInt throws NumberFormatException otherwise, and a first digit outside 3 to
                // 6 leaves every character as 'X'.
                int prefix = Integer.parseInt(String.valueOf(mSource.charAt(0)));

                // The first digit tells the card type, which decides how many trailing digits stay visible
                switch (prefix) {
                    case PREFIX_AMEX:
                        // For a 15-digit number starting with 3, indices 11 to 14 stay visible, so
                        // the last four digits show.
                        if (index >= 11) {
                            result = mSource.charAt(index);
                        }
                        break;
                    case PREFIX_DESCOVER:
                    case PREFIX_MASTER:
                    case PREFIX_VISA:
                        // For a 16-digit number starting with 4, 5 or 6, indices 12 to 15 show,
                        // again the last four digits.
                        if (index >= 12) {
                            result = mSource.charAt(index);
                        }
                        break;
                }
            }

            return result;
        }

        public int length() {
            return mSource.length();
        }

        public CharSequence subSequence(int start, int end) {
            return mSource.subSequence(start, end);
        }
    }
}
