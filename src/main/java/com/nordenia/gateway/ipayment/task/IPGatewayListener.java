/*
 * Callbacks through which IPGatewayTask shows and dismisses its progress dialog and delivers each
 * parsed reply.
 */
package com.nordenia.gateway.ipayment.task;

import android.support.v4.app.DialogFragment;

import com.nordenia.gateway.ipayment.entity.ResponseIPayment;

public interface IPGatewayListener {
	
	void onResponse(String typeMessage, ResponseIPayment responseRecurring);
	void onDialogShow(DialogFragment progress);
	void onDialogDismis(DialogFragment progress);
}
