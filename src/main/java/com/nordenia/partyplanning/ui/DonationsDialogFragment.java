/*
 * Builds a dialog that shows the sum of an order's donations, takes one more donation amount and
 * an optional round-up, and hands the new order total back through OnDonationsAcceptedListener.
 * onCreateDialog reads the arguments, sums the existing donations and computes the round-up from
 * the total without them. The OK handler then adds the typed amount to that same list before
 * calling the listener. The listener must be set before OK is pressed; without it the dialog just
 * closes.
 */
package com.nordenia.partyplanning.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.nordenia.partyplanning.core.entity.Donation;
import com.nordenia.stencil.lib.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Adds a donation to an order and, if asked, rounds the order total up to the next whole amount.
 * Args: extraDonations (the donations so far), extraDonationsTotal (the total without them),
 * extraDonationsRoundUp, extraDonationsEditable; a read-only order only shows them.
 */
public class DonationsDialogFragment extends DialogFragment {

    public interface OnDonationsAcceptedListener {
        /**
         * newTotal includes the donations and the round-up, donation is the donations' sum alone,
         * and roundUpValue is zero when roundUp is false.
         */
        void onAcceptDonations(double newTotal, ArrayList<Donation> donations, double donation, boolean roundUp, double roundUpValue);
    }

    private OnDonationsAcceptedListener listener;

    public void setOnDonationsAcceptedListener(OnDonationsAcceptedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // A missing list becomes an empty one, so the sum below starts at zero and OK can still
        // add to it.
        final ArrayList<Donation> donations = args.getParcelableArrayList("extraDonations") == null
                ? new ArrayList<Donation>() : args.<Donation>getParcelableArrayList("extraDonations");
        final double total = args.getDouble("extraDonationsTotal");
        final boolean editable = args.getBoolean("extraDonationsEditable");
        double given = 0;
        for (Donation d : donations) {
            given += d.Amount;
        }
        // Copied into a final so the OK handler can read it.
        final double donated = given;
        // Taken from the total without donations: 12.30 gives 13 - 12.30 = 0.70, and a whole total
        // gives 0.
        final double roundUpValue = Math.ceil(total) - total;

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText amount = new EditText(getActivity());
        amount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        amount.setHint(R.string.party_planning__donation_amount);
        amount.setEnabled(editable);
        layout.addView(amount);
        final CheckBox roundUp = new CheckBox(getActivity());
        roundUp.setText(getString(R.string.party_planning__donation_round_up, String.format(Locale.US, "%.2f", roundUpValue)));
        roundUp.setChecked(args.getBoolean("extraDonationsRoundUp"));
        roundUp.setEnabled(editable);
        layout.addView(roundUp);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.party_planning__donations_title, String.format(Locale.US, "%.2f", donated)))
                .setView(layout)
                .setNegativeButton(R.string.stencil__cancel, null);
        // A read-only order gets only Cancel, so nothing is reported.
        if (editable) {
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    double added = 0d;
                    String text = amount.getText().toString().trim();
                    // An empty or non-positive amount adds no donation, but the round-up choice is
                    // still reported.
                    if (text.length() > 0 && Double.parseDouble(text) > 0) {
                        Donation donation = new Donation();
                        donation.Name = getString(R.string.party_planning__donation_name);
                        donation.Amount = Double.parseDouble(text);
                        donations.add(donation);
                        added = donation.Amount;
                    }
                    double round = roundUp.isChecked() ? roundUpValue : 0d;
                    // the listener takes the donations' sum, with or without the round-up
                    double donation = donated + added;
                    if (listener != null) {
                        // With total 12.30, existing donations of 2, an entry of 5 and round-up
                        // checked, newTotal is 12.30 + 2 + 5 + 0.70 = 20.00, donation is 7 and
                        // roundUpValue is 0.70.
                        listener.onAcceptDonations(total + donated + added + round, donations, donation, roundUp.isChecked(), round);
                    }
                }
            });
        }
        return builder.create();
    }
}
