/*
 * Builds the text of the totals panel and slides the panel away. The constructor inflates the
 * panel into this layout and prepares one slide-out animation. The close button starts that
 * animation, and the view is hidden and the close listener told only when it ends. setTotals picks
 * which order totals to print from the flow constant and shows the donations button only for the
 * two party flows.
 */
package com.nordenia.networkbuilder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenia.networkbuilder.core.common.entity.OrderTotal;
import com.nordenia.networkbuilder.core.enroll.entity.Totals;
import com.nordenia.networkbuilder.util.TotalsHelper;
import com.nordenia.stencil.lib.R;

import java.text.NumberFormat;

/**
 * The slide-up totals panel. It shows the totals of a flow: the initial and autoship orders when
 * enrolling, the order sent for a public order, the party order and its donations for a party,
 * else the initial order. Its close button slides it out and tells the listener.
 */
public class TotalsView extends LinearLayout {

    public interface TotalsViewListener {
        void onClose();
    }

    public interface OnDonationsClickListener {
        void OnDonationsClick();
    }

    /**
     * May stay null; the close is then simply not reported.
     */
    private TotalsViewListener totalsViewListener;
    private final TextView totalsText;
    private final Button donationsButton;

    public TotalsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.networkbuilder__view_totals, this, true);
        totalsText = (TextView) findViewById(R.id.networkbuilder__totals_text);
        donationsButton = (Button) findViewById(R.id.networkbuilder__totals_donations_button);
        final Animation slideOut = AnimationUtils.loadAnimation(context, R.anim.slide_out_down);
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding when the animation ends, not on click, lets the slide play before the
                // view is gone.
                setVisibility(View.GONE);
                if (totalsViewListener != null) {
                    totalsViewListener.onClose();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        findViewById(R.id.networkbuilder__totals_close_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startAnimation(slideOut);
            }
        });
    }

    public void setTotalsViewListener(TotalsViewListener listener) {
        totalsViewListener = listener;
    }

    public void setOnDonationsClickListener(final OnDonationsClickListener listener) {
        donationsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so pass a non-null one.
                listener.OnDonationsClick();
            }
        });
    }

    public void disableDonationsButton() {
        // setTotals changes only the button's visibility, so a disabled button stays disabled.
        donationsButton.setEnabled(false);
    }

    public void setTotals(Totals totals, int flow) {
        String text;
        boolean party = flow == TotalsHelper.PARTY || flow == TotalsHelper.PARTY_CLOSING;
        if (flow == TotalsHelper.ENROLL) {
            text = getContext().getString(R.string.stencil__enroll_initial_order_detail) + "\n"
                    + lines(totals.initialOrderTotals);
            // The autoship block is added only when its subtotal is above zero; a zero subtotal
            // prints the initial order alone.
            if (totals.autoshipOrderTotals.SubtotalAmount > 0) {
                text += "\n" + getContext().getString(R.string.stencil__enroll_autoship_order_detail)
                        + "\n" + lines(totals.autoshipOrderTotals);
            }
        } else if (flow == TotalsHelper.ORDER_PUBLIC) {
            text = lines(totals.orderSendOrderTotals);
        } else if (party) {
            text = lines(totals.partyOrderTotals) + "\n" + getContext().getString(
                    R.string.networkbuilder__totals_donations, money(totals.partyOrderTotals.Donations));
        } else {
            text = lines(totals.initialOrderTotals);
        }
        totalsText.setText(text);
        // Only PARTY and PARTY_CLOSING show the button; every other flow hides it.
        donationsButton.setVisibility(party ? View.VISIBLE : View.GONE);
    }

    private String lines(OrderTotal orderTotal) {
        // Five values go into the format resource in this order: subtotal, tax, shipping and total
        // as currency, then PV as a plain number in the default locale.
        return getContext().getString(R.string.networkbuilder__totals_lines,
                money(orderTotal.SubtotalAmount), money(orderTotal.TaxAmount),
                money(orderTotal.ShippingCost), money(orderTotal.TotalAmount),
                NumberFormat.getNumberInstance().format(orderTotal.TotalPV));
    }

    private static String money(double amount) {
        // Uses the device's default locale, so 12.5 prints as $12.50 under a US locale.
        return NumberFormat.getCurrencyInstance().format(amount);
    }
}
