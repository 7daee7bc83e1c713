/*
 * Shows the checkout cart summary: the ordered items and specials, the order totals, and a
 * donations dialog. When the view is created, the checkout data is read from the "extraData" JSON
 * argument. Editable orders ask the server for fresh totals ("PPGetTotals"), and onResponse then
 * updates item prices, the stored cart rows and the totals. Read-only orders show the totals
 * already saved in that data. mDataCheckOut is the state every method reads and writes, and
 * jsonData is serialized again from it after each change.
 */
package com.nordenia.partyplanning.core.checkout;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nordenia.networkbuilder.ui.tasks.MessengerTask;
import com.nordenia.networkbuilder.ui.tasks.TaskListener;
import com.nordenia.networkbuilder.ui.widget.TotalsView;
import com.nordenia.networkbuilder.util.TotalsHelper;
import com.nordenia.partyplanning.core.checkout.entity.CheckOutPojo;
import com.nordenia.partyplanning.core.entity.Donation;
import com.nordenia.partyplanning.core.entity.OrderItem;
import com.nordenia.partyplanning.core.entity.responses.TotalsResponse;
import com.nordenia.partyplanning.ui.DonationsDialogFragment;
import com.nordenia.partyplanning.ui.adapter.CartItemSummaryAdapter;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.core.provider.ContentUriCarts;
import com.nordenia.stencil.lib.core.provider.StencilContentUri;
import com.nordenia.stencil.lib.ui.fragment.MyAlertDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class CheckOutCartSummaryFragment extends BaseFragmentCheckOut implements TaskListener, TotalsView.OnDonationsClickListener,
        DonationsDialogFragment.OnDonationsAcceptedListener {

    private ListView mOrderProductsList;

    private TotalsHelper mTotalsHelper;

    private CartItemSummaryAdapter mOrderProductsAdapter;

    /**
     * Server total before any donation. onAcceptDonations adds the chosen donation to this base
     * each time, so accepting several times recomputes the total rather than piling donations up.
     */
    private double mTotalTemp = 0d;
    /**
     * Mixed list for the adapter: header strings followed by OrderItem objects, plus an optional
     * specials section. updateProducts skips every entry that is not an OrderItem.
     */
    private ArrayList<Object> localOrderItems;
    private CheckOutPojo mDataCheckOut;

    /**
     * The last donations dialog opened, kept so that onStop can dismiss it.
     */
    private DonationsDialogFragment donationsFragment;

    public CheckOutCartSummaryFragment() {
        mTotalsHelper = new TotalsHelper();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cashcarry__layout_check_out_summary, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTotalsHelper.onViewCreated(view, this);

        // Must be found before prepareRequest runs, because prepareRequest sets the adapter on it.
        mOrderProductsList = (ListView) view.findViewById(R.id.summary_initial_order_lv);

        // Without this argument nothing below runs and mDataCheckOut stays unset.
        String jsonDataExtra = getArguments().getString("extraData");


        if (jsonDataExtra != null) {

            mDataCheckOut = gson.fromJson(jsonDataExtra, CheckOutPojo.class);
            if (mDataCheckOut.editableOrder) {
                // Round-up is cleared before totals are requested; the donations dialog can set it
                // again through onAcceptDonations.
                mDataCheckOut.submitOrder.RoundUp = false;
                // prepareRequest fills the list and the totals view first, then returns the
                // request body; the reply arrives in onResponse.
                MessengerTask.execute(
                        getActivity(),
                        this,
                        prepareRequest(),
                        "PPGetTotals"
                );
            } else {
                // Read-only order: the totals saved with the checkout data are copied instead of
                // asking the server.
                mTotalsHelper.mTotals.partyOrderTotals.SubtotalAmount= mDataCheckOut.totals.partyOrderTotals.SubtotalAmount;
                mTotalsHelper.mTotals.partyOrderTotals.TaxAmount = mDataCheckOut.totals.partyOrderTotals.TaxAmount;
                mTotalsHelper.mTotals.partyOrderTotals.Discount = mDataCheckOut.totals.partyOrderTotals.Discount;
                mTotalsHelper.mTotals.partyOrderTotals.ShippingCost = mDataCheckOut.totals.partyOrderTotals.ShippingCost;
                mTotalsHelper.mTotals.partyOrderTotals.Donations = mDataCheckOut.totals.partyOrderTotals.Donations;
                // The displayed total comes from the saved orderSendOrderTotals, not from
                // partyOrderTotals.
                mTotalTemp = mDataCheckOut.totals.orderSendOrderTotals.TotalAmount;
                mTotalsHelper.mTotals.partyOrderTotals.TotalAmount = mTotalTemp;
                // Called here only to build the list, the adapter and the totals view; the
                // returned request string is not used.
                prepareRequest();
                // Saved totals need no server reply, so the step counts as valid right away.
                isValidInfo = true;
                jsonData = gson.toJson(mDataCheckOut);
            }

        }
    }

    private String prepareRequest() {

        // From here on the helper and mDataCheckOut share one totals object, so a write through
        // either reference changes both.
        mTotalsHelper.mTotals = mDataCheckOut.totals;

        localOrderItems = new ArrayList<>();
        // List layout: one header, all order items, and then, only if specials exist, a second
        // header and the specials.
        localOrderItems.add(getString(R.string.stencil__enroll_initial_order_detail));
        localOrderItems.addAll(mDataCheckOut.order.OrderItems);

        if (mDataCheckOut.order.Specials.size() > 0) {
            localOrderItems.add(getString(R.string.party_planning__closing_summary_specials_detail));
            localOrderItems.addAll(mDataCheckOut.order.Specials);
        }


        mTotalsHelper.mTotals.calculate();

        mOrderProductsAdapter = new CartItemSummaryAdapter(getActivity(), localOrderItems);
        mOrderProductsList.setAdapter(mOrderProductsAdapter);

        mTotalsHelper.mTotals.partyOrderTotals.SubtotalAmount= mDataCheckOut.totals.partyOrderTotals.SubtotalAmount;
        mTotalsHelper.mTotals.partyOrderTotals.TotalAmount = mDataCheckOut.totals.partyOrderTotals.TotalAmount;
        mTotalsHelper.updateTotals(TotalsHelper.PARTY);
        // The request body is built from the same checkout data by JsonExtraData.getJsonTotals.
        return JsonExtraData.getJsonTotals(mDataCheckOut);
    }

    private void setResponse(TotalsResponse response) {
        if (response != null) {
            mDataCheckOut.totals.partyOrderTotals.SubtotalAmount = response.SubtotalAmount;
            mDataCheckOut.totals.partyOrderTotals.TaxAmount = response.TaxAmount;
            mDataCheckOut.totals.partyOrderTotals.ShippingCost = response.ShipCost;
            mDataCheckOut.totals.partyOrderTotals.TotalAmount = response.TotalAmount;
            mDataCheckOut.totals.partyOrderTotals.Discount = response.Discount;
            // Fresh server totals carry no donation, so donations go back to zero and must be
            // chosen again in the dialog.
            mDataCheckOut.totals.partyOrderTotals.Donations = 0;
            mTotalsHelper.mTotals.partyOrderTotals.Donations = 0;
            mDataCheckOut.order.OrderID = response.OrderId;
            mDataCheckOut.totals.partyOrderTotals.OrderNumber = response.OrderId;
            mTotalsHelper.mTotals.partyOrderTotals.SubtotalAmount = response.SubtotalAmount;
            mTotalsHelper.mTotals.partyOrderTotals.TaxAmount = response.TaxAmount;
            mTotalsHelper.mTotals.partyOrderTotals.ShippingCost = response.ShipCost;
            mTotalsHelper.mTotals.partyOrderTotals.TotalAmount = response.TotalAmount;
            mTotalsHelper.mTotals.partyOrderTotals.Discount = response.Discount;
            // Base for later donation totals; for example, a 103.00 response total plus a 2.00
            // donation shows 105.00.
            mTotalTemp = response.TotalAmount;

            mTotalsHelper.updateTotals(TotalsHelper.PARTY);
            // Item prices are refreshed before the adapter reloads, so the list shows the server
            // values.
            updateProducts(localOrderItems, response.Items);
            mOrderProductsAdapter.reloadItems(localOrderItems);
            isValidInfo = true;
            jsonData = gson.toJson(mDataCheckOut);

            if (jsonData != null) {
                // The serialized checkout data is stored as the cart's extra data under cartId.
                new CartUtils(getActivity()).updateExtraData(mDataCheckOut.cartId, jsonData);
            }
        }
    }

    /**
     * Copies the server's Price, PV, QV, AvailQty and BkOdrQty onto local items that have the same
     * Sku. Every matching remote item is applied, so with duplicate Skus the last match wins.
     */
    public void updateProducts(List<Object> localOrderItems, List<OrderItem> ioItems) {
        for (Object item : localOrderItems) {
            if (item instanceof OrderItem) {
                OrderItem orderItem = (OrderItem) item;
                for (OrderItem remoteItem : ioItems) {
                    if (orderItem.Sku.equals(remoteItem.Sku)) {
                        orderItem.Price = remoteItem.Price;
                        orderItem.PV = remoteItem.PV;
                        orderItem.QV = remoteItem.QV;
                        orderItem.AvailQty = remoteItem.AvailQty;
                        orderItem.BkOdrQty = remoteItem.BkOdrQty;
                    }
                }
            }
        }
        // Second pass over the checkout order. Besides doing the same copy, each match updates the
        // cart item row in the provider and adds Price × Qty to the cart total.
        if (mDataCheckOut.order != null) {
            double total = 0.0;
            for (OrderItem localProduct : mDataCheckOut.order.OrderItems) {
                for (OrderItem remoteProduct : ioItems) {
                    if (localProduct.Sku.equals(remoteProduct.Sku)) {
                        localProduct.Price = remoteProduct.Price;
                        localProduct.PV = remoteProduct.PV;
                        localProduct.QV = remoteProduct.QV;
                        localProduct.AvailQty = remoteProduct.AvailQty;
                        localProduct.BkOdrQty = remoteProduct.BkOdrQty;

                        updateCartItem(mDataCheckOut.cartId, remoteProduct);

                        // Uses the server's Qty; for example, matches of 2 × 5.00 and 1 × 3.50
                        // give 13.50. Local items with no server match add nothing.
                        total += (remoteProduct.Price * remoteProduct.Qty);
                    }
                }
            }

            // The total is written even when nothing matched, in which case it is 0.0.
            updateCartTotal(mDataCheckOut.cartId, total);

            jsonData = gson.toJson(mDataCheckOut);
        }
    }

    private void updateCartItem(String cartId, OrderItem remoteProduct) {
        ContentUriCarts content = new ContentUriCarts(getActivity());
        ContentValues valuesItems = new ContentValues();
        // Updates every cart item row with this cart_id and sku, setting its back-order quantity
        // and unit price.
        valuesItems.put("backOrder", Integer.valueOf(remoteProduct.BkOdrQty));
        valuesItems.put("unit_price", Double.valueOf(remoteProduct.Price));
        getActivity().getContentResolver().update(content.getCartItemsUri(), valuesItems,
                "cart_id=? AND sku =?",
                new String[]{cartId,remoteProduct.Sku});
    }

    private void updateCartTotal(String cartId, double cartTotal) {
        StencilContentUri content = new StencilContentUri(getActivity());
        ContentValues valuesTotal = new ContentValues();
        // The total is stored as text, so 13.5 is saved as "13.5".
        valuesTotal.put("total", String.valueOf(cartTotal));
        getActivity().getContentResolver().update(content.getCartsUri(), valuesTotal,
                "cart_id=?",
                new String[]{cartId});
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
        // A reply carries either an Error object or the totals; only the error path marks the step
        // invalid.
        TotalsResponse totalsResponse = gson.fromJson(msg, TotalsResponse.class);

        if (totalsResponse.Error == null) {
            setResponse(totalsResponse);

        } else {
            DialogFragment dialog = MyAlertDialogFragment.newInstance(
                    getTargetFragment(), 1, "Error",
                    totalsResponse.Error.Message, getString(android.R.string.ok), null);

            showDialogOnTop(dialog);
            isValidInfo = false;
        }
    }

    @Override
    public void onError(String messageType, Exception e) {

    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismisses the donations dialog when the fragment stops, if one was opened.
        if (donationsFragment != null) {
            dismissDialogOnTop(donationsFragment);
        }
    }

    @Override
    public void OnDonationsClick() {
        donationsFragment = new DonationsDialogFragment();
        Bundle args = new Bundle();
        // Only editable orders register this fragment as the listener, so a read-only order's
        // dialog cannot change the donations here.
        if (mDataCheckOut.editableOrder){

            donationsFragment.setOnDonationsAcceptedListener(this);
            args.putParcelableArrayList("extraDonations", mDataCheckOut.submitOrder.Donations);
            // Passes the server total without donations as the base.
            args.putDouble("extraDonationsTotal", mTotalTemp);
            args.putBoolean("extraDonationsRoundUp", mDataCheckOut.submitOrder.RoundUp);
            args.putBoolean("extraDonationsEditable",mDataCheckOut.editableOrder);

        } else {

            args.putParcelableArrayList("extraDonations", mDataCheckOut.submitOrder.Donations);
            // Read-only orders pass the saved donation and a base total rebuilt from its parts,
            // for example 100 + 8 + 5 - 10 = 103.
            args.putDouble("extraDonationsValue", mDataCheckOut.totals.partyOrderTotals.Donations);
            args.putDouble("extraDonationsTotal", mDataCheckOut.totals.partyOrderTotals.SubtotalAmount +
                    mDataCheckOut.totals.partyOrderTotals.TaxAmount +
                    mDataCheckOut.totals.partyOrderTotals.ShippingCost -
                    mDataCheckOut.totals.partyOrderTotals.Discount);
            args.putBoolean("extraDonationsRoundUp", mDataCheckOut.submitOrder.RoundUp);
            args.putBoolean("extraDonationsEditable",mDataCheckOut.editableOrder);
        }
        donationsFragment.setArguments(args);
        showDialogOnTop(donationsFragment);
    }

    @Override
    public void onAcceptDonations(double newTotal, ArrayList<Donation> donations, double donation, boolean roundUp, double roundUpValue) {
        // Read-only orders are ignored. With round-up the total is base + roundUpValue + donation,
        // for example 103 + 0.50 + 2 = 105.50; without it the total is 103 + 2 = 105.
        if (mDataCheckOut.editableOrder) {
            mDataCheckOut.submitOrder.RoundUp = roundUp;
            mDataCheckOut.submitOrder.Donations = donations;
            if (roundUp) {
                mDataCheckOut.totals.partyOrderTotals.Donations = donation;
                mTotalsHelper.mTotals.partyOrderTotals.Donations = mDataCheckOut.totals.partyOrderTotals.Donations;
                mTotalsHelper.mTotals.partyOrderTotals.TotalAmount = mTotalTemp + roundUpValue + donation;
                mTotalsHelper.updateTotals(TotalsHelper.PARTY);
            } else {
                mDataCheckOut.totals.partyOrderTotals.Donations = donation;
                mTotalsHelper.mTotals.partyOrderTotals.Donations = mDataCheckOut.totals.partyOrderTotals.Donations;
                mTotalsHelper.mTotals.partyOrderTotals.TotalAmount = mTotalTemp + mDataCheckOut.totals.partyOrderTotals.Donations;
                mTotalsHelper.updateTotals(TotalsHelper.PARTY);
            }

            jsonData = gson.toJson(mDataCheckOut);
        }
    }

    @Override
    public void validateInfo() {
        super.validateInfo();
        // Serializes again after the base validation, so jsonData reflects the latest state of
        // mDataCheckOut.
        jsonData = gson.toJson(mDataCheckOut);
    }
}
