/*
 * Connects a totals panel (TotalsView) to a totals button and the button bar that holds it, inside
 * a fragment's root view. Tapping the button plays a slide-in animation. When it starts, the panel
 * becomes visible and is filled with mTotals for the current flow, and the button bar is hidden.
 * When the panel calls back through onClose, the bar returns. One of the onViewCreated overloads
 * must run before any tap, updateTotals or disableDonationsButton, because each of these reads
 * mTotalsView. checkOutInterface is optional and can be set at any time, since every use checks it
 * for null.
 */
package com.nordenia.networkbuilder.util;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.nordenia.networkbuilder.core.enroll.entity.Totals;
import com.nordenia.networkbuilder.ui.widget.TotalsView;
import com.nordenia.partyplanning.core.checkout.CheckOutInterface;
import com.nordenia.stencil.lib.R;

public class TotalsHelper implements TotalsView.TotalsViewListener {
    public static int AUTOSHIP = 1;
    public static int ENROLL = 2;
    public static int ORDER = 3;
    public static int PARTIAL_PAYMENT = 4;
    public static int ORDER_PUBLIC = 5;
    public static int PARTY = 6;
    public static int PARTY_CLOSING = 7;

    private TotalsView mTotalsView;
    private Button totalsBtn;
    public Totals mTotals;
    private Animation slideIn;
    private LinearLayout mTotalsLinear;
    /**
     * Last value given to updateTotals; it stays 0 until then, so a panel opened before any
     * updateTotals call gets flow 0.
     */
    private int flow;

    /**
     * Set to true only by the donations overload's animation start and cleared by onClose, so with
     * the other overloads it never becomes true.
     */
    public boolean isShowing = false;

    private CheckOutInterface checkOutInterface;

    public TotalsHelper(){
        // Created up front so the slide-in and updateTotals always pass a non-null Totals, unless
        // a caller replaces this public field.
        mTotals = new Totals();

    }

    public void setCheckOutInterface(CheckOutInterface checkOutInterface) {
        this.checkOutInterface = checkOutInterface;
    }

    /**
     * savedInstanceState is not read; unlike the other overloads, no click listener is put on the
     * panel itself.
     */
    public void onViewCreated(View rootView, Bundle savedInstanceState) {

        mTotalsView = (TotalsView) rootView.findViewById(R.id.networkbuilder__TotalsView);

        mTotalsView.setTotalsViewListener(this);

        totalsBtn =  (Button) rootView.findViewById(R.id.networkbuilder__myorder_totals_button);

        totalsBtn.setOnClickListener(totalsClickListener);

        slideIn =
                AnimationUtils.loadAnimation(rootView.getContext(), R.anim.slide_in_up);
        // Filling the panel at animation start, not when the button is wired, means it shows
        // whatever mTotals and flow hold at the moment it opens.
        slideIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mTotalsView.setVisibility(View.VISIBLE);
                mTotalsView.setTotals(mTotals, flow);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mTotalsLinear =  (LinearLayout) rootView.findViewById(R.id.networkbuilder__myorder_totals_button_layout);
    }

    /**
     * Registers this helper as TotalsViewListener so onClose can restore the button bar. Tapping
     * the panel turns error display back on through checkOutInterface.
     */
    public void onViewCreated(View rootView) {


        mTotalsView = (TotalsView) rootView.findViewById(R.id.networkbuilder__TotalsView);

        mTotalsView.setTotalsViewListener(this);

        mTotalsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkOutInterface != null){
                    checkOutInterface.clearError();
                    checkOutInterface.setShowError(true);
                }
            }
        });

        totalsBtn =  (Button) rootView.findViewById(R.id.networkbuilder__myorder_totals_button);

        totalsBtn.setOnClickListener(totalsClickListener);

        slideIn =
                AnimationUtils.loadAnimation(rootView.getContext(), R.anim.slide_in_up);
        slideIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mTotalsView.setVisibility(View.VISIBLE);
                mTotalsView.setTotals(mTotals, flow);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mTotalsLinear =  (LinearLayout) rootView.findViewById(R.id.networkbuilder__myorder_totals_button_layout);
    }

    /**
     * The donations listener is handed straight to the panel; mTotalsLinear is looked up before
     * the button here, and this overload is the one whose slide-in also marks isShowing.
     */
    public void onViewCreated(View rootView, TotalsView.OnDonationsClickListener mOnDonationsClickListener) {

        mTotalsView = (TotalsView) rootView.findViewById(R.id.networkbuilder__TotalsView);

        mTotalsView.setTotalsViewListener(this);

        mTotalsLinear =  (LinearLayout) rootView.findViewById(R.id.networkbuilder__myorder_totals_button_layout);

        mTotalsView.setOnDonationsClickListener(mOnDonationsClickListener);

        mTotalsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkOutInterface != null){
                    checkOutInterface.clearError();
                    checkOutInterface.setShowError(true);
                }
            }
        });

        totalsBtn =  (Button) rootView.findViewById(R.id.networkbuilder__myorder_totals_button);

        totalsBtn.setOnClickListener(totalsClickListener);

        slideIn =
                AnimationUtils.loadAnimation(rootView.getContext(), R.anim.slide_in_up);


        slideIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mTotalsView.setVisibility(View.VISIBLE);
                mTotalsView.setTotals(mTotals, flow);

                isShowing = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }



    /**
     * Built as a field initializer, before any onViewCreated call; it reads mTotalsView, slideIn
     * and mTotalsLinear only when tapped, so they must be set by then.
     */
    private View.OnClickListener totalsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(checkOutInterface != null){
                checkOutInterface.clearError();
                // Error display is switched off while the panel opens; a tap on the panel (where
                // that listener is set) switches it back on.
                checkOutInterface.setShowError(false);
            }

            // Only a GONE panel starts the animation, so taps while it is visible, or INVISIBLE,
            // do nothing.
            if (mTotalsView.getVisibility() == View.GONE) {

                mTotalsView.startAnimation(slideIn);
                // Null when the layout has no button-bar view; the panel still opens.
                if(mTotalsLinear != null)
                    mTotalsLinear.setVisibility(View.GONE);

            }
        }
    };



    public void updateTotals(int flow) {
        this.flow = flow;
        // Refreshes the panel at once, even while hidden, and stores flow so the next slide-in
        // uses the same value.
        mTotalsView.setTotals(mTotals, flow);
    }

    @Override
    public void onClose() {
        // Called by TotalsView through the listener registered in onViewCreated; it undoes the bar
        // hiding done by the button tap.
        if(mTotalsLinear != null)
            mTotalsLinear.setVisibility(View.VISIBLE);

        isShowing = false;
    }

    public void disableDonationsButton(){
        // Needs onViewCreated to have run first, otherwise mTotalsView is null.
        mTotalsView.disableDonationsButton();
    }



}
