/*
 * Runs the checkout summary step: it reads the checkout JSON held by the navigation manager and
 * lists the order items under a heading row. It shows locally recalculated totals, then sends a
 * totals request through MessengerTask as "PPGetTotals". When a reply without an error arrives in
 * onResponse, setResponse writes the server's order ID and amounts into the shared totals. It then
 * stores the updated checkout back in the navigation manager as JSON and shows the total. Next
 * does nothing until that reply has been applied; Back pops the fragment back stack.
 */
package com.nordenia.shopfactor.checkout;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.networkbuilder.ui.tasks.MessengerTask;
import com.nordenia.networkbuilder.ui.tasks.TaskListener;
import com.nordenia.networkbuilder.util.TotalsHelper;
import com.nordenia.partyplanning.core.checkout.JsonExtraData;
import com.nordenia.partyplanning.core.checkout.entity.CheckOutPojo;
import com.nordenia.partyplanning.core.entity.responses.TotalsResponse;
import com.nordenia.partyplanning.ui.adapter.CartItemSummaryAdapter;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.core.provider.StencilContentUri;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.interfaces.CartItemsQuery;
import com.nordenia.stencil.lib.ui.fragment.BaseFragment;
import com.nordenia.stencil.lib.ui.fragment.BaseFragmentActivity;
import com.nordenia.stencil.lib.ui.fragment.MyAlertDialogFragment;
import com.nordenia.stencil.lib.ui.gallery3d.Gallery;
import com.nordenia.stencil.lib.ui.util.ActionBarCustomizationUtil;
import com.nordenia.stencil.lib.ui.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class SummaryFragment extends BaseFragment implements TaskListener {

    /**
     * Created in onViewCreated from the host activity; it supplies the checkout JSON this step
     * reads, takes the rewritten JSON after the server reply, and builds the next fragment.
     */
    private CheckoutNavegationManager navigationManager;

    /**
     * Owns the totals display; prepareJsons points its mTotals at the totals parsed from the
     * checkout JSON, and setResponse then changes that object in place.
     */
    private TotalsHelper mTotalsHelper = new TotalsHelper();

    private ListView initialOrderProductsList;

    private CartItemSummaryAdapter mOrderProductsAdapter;

    /**
     * Adapter rows: position 0 holds the heading string and the order items follow, which is why
     * the list element type is Object.
     */
    private List<Object> localOrderItems;

    /**
     * Parsed checkout state; setResponse sets its order ID and totals and serialises it back into
     * the navigation manager.
     */
    private CheckOutPojo mDataCheckOut;

    /**
     * Total on the totals button; it is filled and made visible only in setResponse.
     */
    private TextView ammountTextView;

    /** Set once the server's totals have arrived; the checkout goes on only then. */
    private boolean totalsChecked;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.shopfactor__fragment_checkout_summary, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs before prepareJsons, which calls updateTotals on this helper.
        mTotalsHelper.onViewCreated(view, savedInstanceState);

        ammountTextView = (TextView) view.findViewById(R.id.networkbuilder__myorder_totals_button_ammount);
        navigationManager = new CheckoutNavegationManager(getActivity());

        ActionBarCustomizationUtil.makeActionBar(navigationManager.getFragmentTitle(this),
                getString(R.string.stencil__next), 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only setResponse sets the flag, so taps before the reply, or after an
                        // error reply, are ignored.
                        if (!totalsChecked) return;
                        Fragment fragment = navigationManager.next(SummaryFragment.this);
                        // Any host that is not a BaseFragmentActivity is cast to Gallery to add
                        // the next fragment.
                        if (getActivity() instanceof BaseFragmentActivity) {
                            ((BaseFragmentActivity) getActivity()).addFragment(fragment);
                        } else {
                            ((Gallery) getActivity()).addFragment(fragment);
                        }
                    }
                }, getString(R.string.stencil__back), 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getFragmentManager().popBackStack();
                    }

                }, getActivity());

        /* Bind Form fields. */
        initialOrderProductsList = (ListView) view.findViewById(R.id.shopfactor__checkout_cart_list);

        // Must run after initialOrderProductsList is bound, because prepareJsons sets its adapter.
        String jsonData = navigationManager.getJsonData();

        // prepareJsons runs synchronously first, filling the list and local totals; its return
        // value is the request body, and the answer comes back through onResponse or onError.
        MessengerTask.execute(getActivity(), this, prepareJsons(jsonData),
                "PPGetTotals");

    }

    private String prepareJsons(String jsonData) {

        mDataCheckOut = gson.fromJson(jsonData, CheckOutPojo.class);

        // From here the helper and mDataCheckOut share one totals object, so calculate and later
        // updates show up in both.
        mTotalsHelper.mTotals = mDataCheckOut.totals;

        localOrderItems = new ArrayList<Object>();

        // Heading row at position 0, ahead of the items.
        localOrderItems.add(getString(R.string.cash_carry__cart_detail));
        localOrderItems.addAll(mDataCheckOut.order.OrderItems);

        // Local totals are recalculated and shown as ORDER_PUBLIC while the server request is
        // pending.
        mTotalsHelper.mTotals.calculate();

        mOrderProductsAdapter = new CartItemSummaryAdapter(getActivity(), localOrderItems);

        initialOrderProductsList.setAdapter(mOrderProductsAdapter);

        mTotalsHelper.updateTotals(TotalsHelper.ORDER_PUBLIC);

        // The request body is built from the whole parsed checkout state.
        return JsonExtraData.getJsonTotals(mDataCheckOut);
    }

    @Override
    public void onDialogShow(DialogFragment dialog) {
        showDialogOnTop(dialog);
    }

    @Override
    public void onDialogDismis(DialogFragment dialog) {
        dismissDialogOnTop(dialog);
    }

    @Override
    public void onResponse(String messageType, String msg) {

        // A reply with an Error is only shown in an alert; totalsChecked stays false, so Next
        // stays blocked.
        TotalsResponse response = gson.fromJson(msg, TotalsResponse.class);

        if (response.Error == null) {

            setResponse(response);

        } else {
            DialogFragment dialog = MyAlertDialogFragment.newInstance(getTargetFragment(), 1,
                    "Error", response.Error.Message, getString(android.R.string.ok),
                    null);
            showDialogOnTop(dialog);
        }
    }

    @Override
    public void onError(String messageType, Exception e) {
        e.printStackTrace();
    }

    private double getSubTotalOriginal(String cartId) {

        StencilContentUri mStencilProviderUri = new StencilContentUri(getActivity());

        /*Get Cart Items*/
        String mSelectionC = "cart_id=?";
        Cursor mCursorCartItems = getActivity().getContentResolver().query(
                mStencilProviderUri.getCartItemsUri(), CartItemsQuery.PROJECTION,
                mSelectionC, new String[] { cartId }, null);

        double subTotal = 0;

        if (mCursorCartItems != null) {
            while (mCursorCartItems.moveToNext()) {

                double mCursorCartItemsProductPrice = Double.parseDouble(mCursorCartItems
                        .getString(3));

                double mCursorCartItemsProductQuantity = Double.parseDouble(mCursorCartItems
                        .getString(2));

                subTotal += mCursorCartItemsProductPrice * mCursorCartItemsProductQuantity;
            }

            mCursorCartItems.close();
        }

        return subTotal;
    }

    /**
     * Copies the server's order ID, subtotal, tax, shipping and total into the shared totals,
     * refreshes the totals views, and saves the checkout as JSON for the next step. A TotalAmount
     * of 42.5 is shown as "$ " followed by NumberUtils.formatNumber(42.5, 2).
     */
    private void setResponse(TotalsResponse response) {

        if (response != null) {

            mDataCheckOut.order.OrderID = response.OrderId;
            mTotalsHelper.mTotals.orderSendOrderTotals.SubtotalAmount = response.SubtotalAmount;
            mTotalsHelper.mTotals.orderSendOrderTotals.TaxAmount = response.TaxAmount;
            mTotalsHelper.mTotals.orderSendOrderTotals.ShippingCost = response.ShipCost;
            mTotalsHelper.mTotals.orderSendOrderTotals.TotalAmount = response.TotalAmount;
            mTotalsHelper.updateTotals(TotalsHelper.ORDER_PUBLIC);

            // Keeps the serialised checkout carrying the helper's updated totals.
            mDataCheckOut.totals = mTotalsHelper.mTotals;
            navigationManager.setJsonData(gson.toJson(mDataCheckOut));

            ammountTextView.setText("$ " + NumberUtils.formatNumber(mDataCheckOut.totals.orderSendOrderTotals.TotalAmount, 2));

            ammountTextView.setVisibility(View.VISIBLE);
            // Set last, so Next works only once every value above is in place.
            totalsChecked = true;

        }

    }
}
