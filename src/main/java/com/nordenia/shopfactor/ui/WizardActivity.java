/*
 * Shows the wizard layout and adds no logic of its own beyond the base activity's onCreate.
 */
package com.nordenia.shopfactor.ui;

import android.os.Bundle;

import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.ui.fragment.BaseFragmentActivity;

public class WizardActivity extends BaseFragmentActivity {
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shopfactor__activity_wizard);
        
    }

}
