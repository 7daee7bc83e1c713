package com.nordenia.stencil.lib.ui.util;

import android.view.View;
import android.view.ViewGroup;

import com.nordenia.stencil.lib.ui.widget.PopupEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Validates groups of PopupEditText fields. Every field is validated, so every error shows; with
 * takeFocus the first invalid field gets the focus.
 */
public class ValidatorUtils {

    /**
     * The PopupEditText fields in the view tree, in layout order.
     */
    public static List<PopupEditText> getAllPopupEditTextFromView(View view) {
        List<PopupEditText> result = new ArrayList<PopupEditText>();
        collect(view, result);
        return result;
    }

    /**
     * Returns true when every field is valid (the form may go on).
     */
    public static boolean check(List<PopupEditText> fields, boolean takeFocus) {
        return firstInvalid(fields, takeFocus) == null;
    }

    /**
     * Returns true when a field has an error.
     */
    public static boolean check(PopupEditText[] fields, boolean takeFocus) {
        List<PopupEditText> list = new ArrayList<PopupEditText>();
        for (PopupEditText field : fields) {
            list.add(field);
        }
        return firstInvalid(list, takeFocus) != null;
    }

    private static PopupEditText firstInvalid(List<PopupEditText> fields, boolean takeFocus) {
        PopupEditText first = null;
        for (PopupEditText field : fields) {
            if (!field.validate() && first == null) {
                first = field;
            }
        }
        if (first != null && takeFocus) {
            first.requestFocus();
        }
        return first;
    }

    private static void collect(View view, List<PopupEditText> result) {
        if (view instanceof PopupEditText) {
            result.add((PopupEditText) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), result);
            }
        }
    }
}
