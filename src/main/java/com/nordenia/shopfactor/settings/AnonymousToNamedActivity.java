package com.nordenia.shopfactor.settings;

import android.app.Activity;
import android.os.Bundle;

import com.nordenia.stencil.lib.R;

/**
 * Only inflates its layout; any behaviour comes from what that layout contains.
 */
public class AnonymousToNamedActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.shopfactor__activity_anonymous_to_named);
    }

}
