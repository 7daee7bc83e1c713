package com.nordenia.networkbuilder.core.enroll;

import android.content.Context;

import com.nordenia.networkbuilder.core.common.NavegationManager;
import com.nordenia.stencil.lib.R;

/**
 * Steps of the enrollment wizard; its state is the EnrollPojo JSON.
 */
public class EnrollmentNavegationManager extends NavegationManager {

    public EnrollmentNavegationManager(Context context) {
        super(context, R.array.networkbuilder_enroll_fragments,
                R.array.networkbuilder_enroll_fragments_titles, "networkbuilder_enroll_jsondata");
    }
}
