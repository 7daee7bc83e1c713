/*
 * Shows the party order total and places the order as a single cash payment of that amount.
 * onViewCreated parses the checkout data, passes it on unchanged and enables submit only for an
 * editable order. The click fills submitOrder and sends it through MessengerTask as PPSubmitOrder,
 * with this fragment as listener. onResponse then either shows the returned message or records the
 * order id, locks the order, saves the data to the cart and tells the finish listener.
 */
package com.nordenia.partyplanning.core.checkout;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nordenia.networkbuilder.ui.tasks.MessengerTask;
import com.nordenia.networkbuilder.ui.tasks.TaskListener;
import com.nordenia.partyplanning.core.checkout.adapter.CheckOutCardInfoAdapter;
import com.nordenia.partyplanning.core.checkout.entity.CheckOutPojo;
import com.nordenia.partyplanning.core.entity.Card;
import com.nordenia.partyplanning.core.entity.Cash;
import com.nordenia.partyplanning.core.entity.Payment;
import com.nordenia.gateway.optimal.entity.Response;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.ui.fragment.MyAlertDialogFragment;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Last checkout step: the order total, paid in cash, is placed with PPSubmitOrder. The placed
 * order is stored on the cart, read-only, and the checkout closes.
 */
public class CheckOutPaymentFragment extends BaseFragmentCheckOut implements TaskListener {

    private final Gson gson = new Gson();
    private CheckOutPojo data;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.party_planning__fragment_checkout_payment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        data = gson.fromJson(getArguments().getString(CheckOutCartFragment.EXTRA_DATA), CheckOutPojo.class);
        isEditableOrder = data.editableOrder;
        jsonData = gson.toJson(data);
        // This step has no fields, so it always counts as valid.
        isValidInfo = true;
        final double amount = data.totals.partyOrderTotals.TotalAmount;
        ((TextView) view.findViewById(R.id.partyplanning__payment_amount)).setText(
                getString(R.string.stencil__currency_symbol) + String.format(Locale.US, " %.2f", amount));
        View submit = view.findViewById(R.id.partyplanning__payment_submit);
        submit.setEnabled(data.editableOrder);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cash is set to the whole total, and the card adapter and response list passed
                // below are empty.
                data.submitOrder.Payment = new Payment();
                data.submitOrder.Payment.Cash = new Cash();
                data.submitOrder.Payment.Cash.Amount = amount;
                data.submitOrder.CartId = data.cartId;
                data.submitOrder.OrderAmount = amount;
                MessengerTask.execute(getActivity(), CheckOutPaymentFragment.this, JsonExtraData.getSubmitOrder(data,
                        new CheckOutCardInfoAdapter(getActivity(), new ArrayList<Card>()), new ArrayList<Response>()),
                        "PPSubmitOrder");
            }
        });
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
        JsonObject reply = new JsonParser().parse(msg).getAsJsonObject();
        String message = reply.getAsJsonObject("Payment").getAsJsonObject("ResponseStatus").get("Message").getAsString();
        // A non-empty Payment.ResponseStatus.Message is shown as an alert and nothing is saved, so
        // the order stays editable.
        if (!message.isEmpty()) {
            showDialogOnTop(MyAlertDialogFragment.newInstance(getResources(), message));
            return;
        }
        data.order.OrderID = reply.get("OrderID").getAsString();
        data.totals.partyOrderTotals.OrderNumber = data.order.OrderID;
        // Cleared before serializing, so the copy stored on the cart opens read-only.
        data.editableOrder = false;
        jsonData = gson.toJson(data);
        new CartUtils(getActivity()).updateExtraData(data.cartId, jsonData);
        if (onFinishPaymentListener != null) {
            onFinishPaymentListener.onFinishPayment(data.order.OrderID);
        }
    }

    @Override
    public void onError(String messageType, Exception e) {
        // Shows the exception's message and leaves the order data unchanged.
        showDialogOnTop(MyAlertDialogFragment.newInstance(getResources(), e.getMessage()));
    }
}
