/*
 * Shows one cart's lines and total, fills the address field from the current profile, and on Send
 * hands the summary to a mail app through a mailto intent. The arguments supply cartId and
 * cartName, which onViewCreated reads before buildSummary queries cart_items and carts by that id.
 * The summary string is built once there and the same text becomes the mail body. The cart row is
 * updated and two back-stack entries are popped only after a mail activity has started. The
 * checkout button instead starts CheckoutActivity with the cart JSON taken from the same
 * arguments.
 */
package com.nordenia.stencil.lib.ui.dynamiccatalogs;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.nordenia.leaplibrary.api.MobileLibraryManager;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.shopfactor.checkout.CheckoutActivity;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.core.provider.StencilContentUri;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.interfaces.CartItemsQuery;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.interfaces.CartsQuery;
import com.nordenia.stencil.lib.ui.fragment.BaseFragment;

import java.util.Locale;

/**
 * Sends a cart: shows its lines and total, and mails them to the address typed. A sent cart is
 * marked sincronized=1, so it leaves the list of open carts.
 */
public class SendCartFragment extends BaseFragment {

    /**
     * Injected; here it only supplies the current profile's email address.
     */
    @Inject
    private MobileLibraryManager mobileLibraryManager;

    /**
     * Selection argument for both summary queries and for the update that marks the cart.
     */
    private String cartId;
    /**
     * Shown as the screen title and sent as the mail subject.
     */
    private String cartName;
    /**
     * Built once per view creation, so the mail body shows the cart as it was when the screen
     * opened.
     */
    private String summary;
    private EditText emailEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.stencil__fragment_send_cart, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Must be read before buildSummary runs, because it is that method's only selection
        // argument.
        cartId = args.getString("cartId");
        cartName = args.getString("cartName");

        summary = buildSummary();
        ((TextView) view.findViewById(R.id.stencil__send_cart_title)).setText(cartName);
        ((TextView) view.findViewById(R.id.stencil__send_cart_summary)).setText(summary);
        emailEdit = (EditText) view.findViewById(R.id.stencil__send_cart_email);
        // If the profile service throws LeapException, the trace is printed and the field stays
        // empty for the user to fill.
        try {
            emailEdit.setText(mobileLibraryManager.getProfileService().getCurrentProfile().email);
        } catch (LeapException e) {
            e.printStackTrace();
        }

        Button send = (Button) view.findViewById(R.id.stencil__send_cart_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCart();
            }
        });
        // The shopper's checkout gets the cart's data as CART_EXTRAS.
        view.findViewById(R.id.stencil__send_cart_checkout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The JSON is forwarded exactly as found in this fragment's arguments; if that
                // argument is absent, the extra is null.
                startActivity(new Intent(getActivity(), CheckoutActivity.class)
                        .putExtra(CheckoutActivity.EXTRA_CART_JSON, getArguments().getString(CheckoutActivity.EXTRA_CART_JSON)));
            }
        });
        view.findViewById(R.id.stencil__send_cart_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only this screen, whereas a successful send pops two entries.
                getFragmentManager().popBackStack();
            }
        });
    }

    /**
     * One line per cart item ("2 x Name (SKU) 10.50") and the cart total.
     */
    private String buildSummary() {
        StencilContentUri content = new StencilContentUri(getActivity());
        StringBuilder text = new StringBuilder();
        // Columns are read by position in CartItemsQuery.PROJECTION: 2 quantity, 1 product_name, 5
        // sku and 3 unit_price. The price is reformatted in Locale.US with two decimals, so "10.5"
        // becomes "10.50" and the separator is always a dot.
        Cursor items = getActivity().getContentResolver().query(content.getCartItemsUri(), CartItemsQuery.PROJECTION,
                "cart_id=?", new String[]{cartId}, null);
        while (items.moveToNext()) {
            text.append(items.getString(2)).append(" x ").append(items.getString(1))
                    .append(" (").append(items.getString(5)).append(") ")
                    .append(String.format(Locale.US, "%.2f", Double.parseDouble(items.getString(3)))).append('\n');
        }
        items.close();
        Cursor cart = getActivity().getContentResolver().query(content.getCartsUri(), CartsQuery.PROJECTION,
                "cart_id=?", new String[]{cartId}, null);
        // Only the first matching carts row is used, and its column 4 (total) is inserted as
        // stored. If no row matches, the summary ends without a total line.
        if (cart.moveToNext()) {
            text.append(getString(R.string.stencil__send_cart_total, cart.getString(4)));
        }
        cart.close();
        return text.toString();
    }

    private void sendCart() {
        String email = emailEdit.getText().toString().trim();
        // The trimmed text must match Android's EMAIL_ADDRESS pattern; otherwise the field shows
        // an error and the cart is neither sent nor marked.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailEdit.setError(getString(R.string.stencil__send_cart_email_invalid));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, cartName);
        intent.putExtra(Intent.EXTRA_TEXT, summary);
        try {
            // When no app handles mailto, the toast is shown and the method returns before the
            // update, so the cart stays open.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), R.string.stencil__send_cart_no_mail, Toast.LENGTH_SHORT).show();
            return;
        }
        ContentValues values = new ContentValues();
        // The mark is written as soon as the mail app is launched, not when a mail is actually
        // sent.
        values.put("sincronized", 1);
        getActivity().getContentResolver().update(new StencilContentUri(getActivity()).getCartsUri(), values,
                "cart_id=?", new String[]{cartId});
        // Back to the catalog: this screen and the cart it was opened from are closed.
        FragmentManager fm = getFragmentManager();
        // Each pop runs synchronously, so the second pop acts on the back stack as the first one
        // left it.
        fm.popBackStackImmediate();
        fm.popBackStackImmediate();
    }
}
