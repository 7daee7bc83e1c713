/*
 * Shows the summary step of an order wizard. The order is read as JSON from the navigation
 * manager, the item list and totals panel are filled from it, and a messenger task asks for server
 * totals: "PPGetTotals" when Utils.hasPP is true, otherwise "CalculateOrder". Replies arrive in
 * onResponse, which routes them by message type to handlers that replace the items, refresh the
 * totals and clear isValidData on failure. Next saves the data and opens the following step, or
 * submits the order when there is none. The submit reply resets the wizard state.
 */
package com.nordenia.networkbuilder.ui.myorder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.nordenia.leaplibrary.api.MobileLibraryManager;
import com.nordenia.leaplibrary.messaging.api.MessagingModuleManager;
import com.nordenia.networkbuilder.core.common.entity.CalculateOrderResponse;
import com.nordenia.networkbuilder.core.common.entity.OrderItem;
import com.nordenia.networkbuilder.core.common.entity.OrderTotal;
import com.nordenia.networkbuilder.core.common.entity.ResponseStatus;
import com.nordenia.networkbuilder.core.enroll.entity.Totals;
import com.nordenia.networkbuilder.core.myorder.MyOrderNavegationManager;
import com.nordenia.networkbuilder.core.myorder.entity.Order;
import com.nordenia.networkbuilder.ui.enroll.adapters.SummaryProductsAdapter;
import com.nordenia.networkbuilder.ui.tasks.MessengerTask;
import com.nordenia.networkbuilder.ui.tasks.TaskListener;
import com.nordenia.networkbuilder.ui.widget.MyOrderTotalsView;
import com.nordenia.partyplanning.core.checkout.entity.PopUpMenuItem;
import com.nordenia.partyplanning.core.checkout.entity.ShippingMethod;
import com.nordenia.partyplanning.core.entity.responses.TotalsResponse;
import com.nordenia.partyplanning.core.myorder.JsonExtraData;
import com.nordenia.partyplanning.core.myorder.entity.OrderPojo;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.ui.activity.MainActivity;
import com.nordenia.stencil.lib.ui.fragment.BaseFragment;
import com.nordenia.stencil.lib.ui.fragment.MyAlertDialogFragment;
import com.nordenia.stencil.lib.ui.gallery3d.utils.Utils;
import com.nordenia.stencil.lib.ui.menu.DrawerItemClickListener;
import com.nordenia.stencil.lib.ui.util.ActionBarCustomizationUtil;
import com.nordenia.stencil.lib.ui.widget.PopupEditAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * The fragment passes itself as the listener both to MessengerTask, for replies, and to
 * MyAlertDialogFragment, for button callbacks.
 */
public class SummaryFragment extends BaseFragment implements MyAlertDialogFragment.MyAlertDialogFragmentListener, TaskListener {

	@Inject
	private MessagingModuleManager messagingModuleManager;

	@Inject
	private MobileLibraryManager mobileLibraryManager;

	@Inject
	private DrawerItemClickListener mDrawerItemClickListener;

	protected MyOrderTotalsView mTotalsView;
	protected Totals mTotals = new Totals();
	/**
	 * Order state shared by the request builders, the reply handlers and toJson, so edits made in
	 * any of them are what Next saves.
	 */
	private OrderPojo data;
	private PopupEditAdapter shippingMethod;
	/**
	 * The adapter works on this list. Reply handlers clear and refill it in place, then call
	 * reloadItems, rather than building a new adapter.
	 */
	private List<Object> localOrderItems;
	/**
	 * Starts true and is only ever set to false here, by a null or error totals reply. While
	 * false, moveToNextFragment does nothing.
	 */
	private boolean isValidData = true;

	private SummaryProductsAdapter mOrderProductsAdapter;

	private ShippingMethod.ShippingMethods[] shippingMethods;

	/**
	 * Reacts only to the shipping-method field. It stores the chosen id in ShipMethod and sends
	 * PPGetTotals again, so the server recalculates totals with the new shipping choice.
	 */
	private PopupEditAdapter.OnPopUpItemClickListener onPopUpItemClickListener = new PopupEditAdapter.OnPopUpItemClickListener() {

		@Override
		public void onPopUpItemClick(View view, PopUpMenuItem selectedItem, int position) {
			int idView = view.getId();
			if (idView == R.id.stencil__enroll_shipping_method) {
				data.submitOrder.ShipMethod = selectedItem.getId();
				MessengerTask.execute(getActivity(), SummaryFragment.this, preparePPJsons(), "PPGetTotals");
			}
		}
	};

	private DialogFragment progress;

	private Animation slideIn;

	private ListView orderProductsList;

	private MyOrderNavegationManager navigationManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.networkbuilder__fragment_myorder_summary, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		navigationManager = new MyOrderNavegationManager(getActivity());
		// Must run before either prepare method, since both read data.totals and data.submitOrder.
		data = gson.fromJson(navigationManager.getJsonData(), OrderPojo.class);
		String title = navigationManager.getFragmentTitle(this);
		if (title == null) {
			title = getString(R.string.myorder_title_products);
		}

		ActionBarCustomizationUtil.makeActionBar(title, getString(R.string.stencil__next), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				moveToNextFragment();
			}
		}, getActivity());

		Button totalsBtn = (Button) view.findViewById(R.id.networkbuilder__myorder_totals_button);
		totalsBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onAllButtonClick();
			}
		});

		mTotalsView = (MyOrderTotalsView) view.findViewById(R.id.networkbuilder__TotalsView);
		// The slide-in animation makes the panel visible at its start, and the slide-out animation
		// hides it only at its end, so the panel stays on screen for the whole motion in both
		// directions.
		slideIn = AnimationUtils.loadAnimation(getActivity(), R.animator.slide_in_up);
		slideIn.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mTotalsView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		final Animation slideOut = AnimationUtils.loadAnimation(getActivity(), R.animator.slide_out_down);
		slideOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mTotalsView.setVisibility(View.GONE);
			}
		});
		// The close button is looked up inside the totals panel, not in the fragment's root view.
		Button closeBtn = (Button) mTotalsView.findViewById(R.id.networkbuilder__totals_close_button);
		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTotalsView.startAnimation(slideOut);
			}
		});
		orderProductsList = (ListView) view.findViewById(R.id.networkbuilder__myorder_products_list);

		mTotals.total = 0;
		shippingMethod = (PopupEditAdapter) view.findViewById(R.id.stencil__enroll_shipping_method);
		// The PP path also shows the shipping selector. Its reply is the one that fills the
		// selector's methods.
		if (Utils.hasPP(getActivity())) {
			shippingMethod.setEnabled(true);
			shippingMethod.setVisibility(View.VISIBLE);
			MessengerTask.execute(getActivity(), this, preparePPJsons(), "PPGetTotals");
		} else {
			MessengerTask.execute(getActivity(), this, prepareJsons(), "CalculateOrder");
		}
	}

	/**
	 * Points mTotals at data.totals, the same object, so calculate updates the saved data too. It
	 * rebuilds the list adapter from the current items and shows the totals before returning the
	 * PPGetTotals body. It runs at start and again after each shipping change.
	 */
	private String preparePPJsons() {
		mTotals = data.totals;
		localOrderItems = new ArrayList<Object>();
		localOrderItems.addAll(data.submitOrder.Items);

		mTotals.calculate();

		mOrderProductsAdapter = new SummaryProductsAdapter(getActivity(), localOrderItems);
		orderProductsList.setAdapter(mOrderProductsAdapter);

		mTotalsView.setTotals(mTotals);

		return JsonExtraData.getJsonTotals(data);
	}

	/**
	 * Same view setup as preparePPJsons, but it returns the CalculateOrder body.
	 */
	private String prepareJsons() {
		mTotals = data.totals;
		localOrderItems = new ArrayList<Object>();
		localOrderItems.addAll(data.submitOrder.Items);

		mTotals.calculate();

		mOrderProductsAdapter = new SummaryProductsAdapter(getActivity(), localOrderItems);
		orderProductsList.setAdapter(mOrderProductsAdapter);

		mTotalsView.setTotals(mTotals);

		return JsonExtraData.getJsonCalculateOrder(data);
	}

	protected void onAllButtonClick() {
		// Animating only from GONE keeps repeated taps from restarting the slide while the panel
		// is already shown.
		if (mTotalsView.getVisibility() == View.GONE) {
			mTotalsView.startAnimation(slideIn);
		}
	}

	public void moveToNextFragment() {

		try {
			if (isValidData) {
				// The current data is saved before asking for the next fragment, so the next step
				// reads this step's totals and items.
				navigationManager.setJsonData(toJson());
				Fragment fragment = navigationManager.next(this);
				if (fragment == null) {
					// The summary is the last step: its Next places the order.
					MessengerTask.execute(getActivity(), this, gson.toJson(data.submitOrder),
							Utils.hasPP(getActivity()) ? "PPSubmitOrder" : "SubmitOrder");
					return;
				}

				// Expects this fragment to have an arguments bundle. Only MemberType is copied
				// into the new fragment's bundle.
				String memberType = getArguments().getString("MemberType");
				Bundle bundle = new Bundle();
				bundle.putString("MemberType", memberType);
				fragment.setArguments(bundle);
				com.nordenia.networkbuilder.util.Utils.addFragment(getActivity(), fragment);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	public String toJson() {
		return gson.toJson(data);
	}

	/**
	 * The dialog cannot be cancelled. Its OK button pops this fragment off the back stack,
	 * returning to the previous step.
	 */
	private void showDialogError(String msg) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setTitle("Error");
		alertDialogBuilder.setMessage(msg);

		alertDialogBuilder.setCancelable(false).setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				getFragmentManager().popBackStack();
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	@Override
	public void onPositiveClick(int id) {
		switch (id) {
		// Id 1 is the id the totals error dialog is created with, so OK there acts as Back.
		case 1:
			((MainActivity) getActivity()).onBackPressed();
			break;
		}
	}

	@Override
	public void onNegativeClick(int id) {
	}

	@Override
	public void onDialogShow(DialogFragment df) {
		showDialogOnTop(df);
	}

	@Override
	public void onDialogDismis(DialogFragment df) {
		dismissDialogOnTop(df);
	}

	@Override
	public void onResponse(String messageType, String msg) {
		// Message types that match none of the branches are ignored. Both submit types share one
		// handler.
		if ("PPGetTotals".equals(messageType)) {
			TotalsResponse totalResponse = gson.fromJson(msg, TotalsResponse.class);
			processOrderResponse(totalResponse);
		} else if ("CalculateOrder".equals(messageType)) {
			CalculateOrderResponse totalResponse = gson.fromJson(msg, CalculateOrderResponse.class);
			processOrderResponse(totalResponse);
		} else if ("SubmitOrder".equals(messageType) || "PPSubmitOrder".equals(messageType)) {
			processSubmitOrder(gson.fromJson(msg, Order.class));
		}
	}

	@Override
	public void onError(String messageType, Exception e) {
	}

	/**
	 * Handles the PP totals reply. A null reply or one with Error set marks the data invalid.
	 * Otherwise it updates the shipping menu, the items and the totals.
	 */
	private void processOrderResponse(TotalsResponse response) {
		if (response == null) {
			isValidData = false;
		} else if (response.Error == null) {
			if (response.Items == null) {
				response.Items = new ArrayList<>();

			}

			// Serializing and re-parsing converts the reply's shipping methods into the array type
			// the popup menu takes.
			shippingMethods = gson.fromJson(gson.toJson(response.ShippingMethods), ShippingMethod.ShippingMethods[].class);
			shippingMethod.setPopUpMenu(shippingMethods);

			shippingMethod.setOnPopUpItemClickListener(onPopUpItemClickListener);

			// Server items replace the local ones, so any changes the server made to the order
			// show in the list.
			data.submitOrder.Items = response.Items;
			localOrderItems.clear();
			localOrderItems.addAll(data.submitOrder.Items);
			mOrderProductsAdapter.reloadItems(localOrderItems);

			// The reply fields are copied one by one into initialOrderTotals, then calculate
			// derives the shown totals from them.
			mTotals.initialOrderTotals.TaxAmount = response.TaxAmount;
			mTotals.initialOrderTotals.TaxPercent = response.TaxPercent;
			mTotals.initialOrderTotals.SubtotalAmount = response.SubtotalAmount;
			mTotals.initialOrderTotals.ShippingCost = response.ShipCost;
			mTotals.initialOrderTotals.TotalPV = response.TotalPV;
			mTotals.initialOrderTotals.TotalAmount = response.TotalAmount;

			mTotals.calculate();
			mTotalsView.setTotals(mTotals);

			// Writes the new totals back into data so the JSON saved on Next carries them.
			data.totals = mTotals;
		} else {
			isValidData = false;
			String totalOrderRes = response.Error.Message;
			// create the dialog
			DialogFragment newFragment = MyAlertDialogFragment.newInstance(this, 1, "Error", totalOrderRes,
					getString(android.R.string.ok), null);
			showDialogOnTop(newFragment);
		}
	}

	/**
	 * A placed order ends the wizard: its data and the cart hand-off are cleared, the drawer is
	 * free again and the main screen (or, in the catalog viewer, the catalog) comes back.
	 */
	private void processSubmitOrder(Order order) {
		// A non-empty status message is taken as failure. This relies on ResponseStatus and
		// Message being non-null in the reply.
		if (!order.ResponseStatus.Message.isEmpty()) {
			showDialogError(order.ResponseStatus.Message);
			return;
		}
		// Storing "{}" resets the saved wizard data for the next order.
		navigationManager.setJsonData("{}");
		// Clears the TO_NB flag in the "Session" preferences. commit writes it synchronously
		// before navigation.
		getActivity().getSharedPreferences("Session", 0).edit().putBoolean("TO_NB", false).commit();
		mDrawerItemClickListener.setNavigationAllowed(true);
		// The new order's OrderID is formatted into the confirmation text.
		Toast.makeText(getActivity(), getString(R.string.networkbuilder__myorder_done, order.OrderID), Toast.LENGTH_LONG).show();
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).goHome();
		} else {
			getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	private void processOrderResponse(CalculateOrderResponse response) {
		// An empty reply blocks moving forward, as a null totals reply does.
		if (response == null) {
			isValidData = false;
			return;
		}
		// The null checks default the lists to empty, so getOrderItems can loop over OrderItems
		// without a null check.
		if (response.items == null) {
			response.items = new ArrayList<>();
		}
		if (response.order.OrderItems == null) {
			response.order.OrderItems = new ArrayList<OrderItem>();
		}

		// Items are replaced before the status check, so the list updates even when an error
		// dialog follows.
		data.submitOrder.Items = getOrderItems(response.order.OrderItems);
		localOrderItems.clear();
		localOrderItems.addAll(data.submitOrder.Items);
		mOrderProductsAdapter.reloadItems(localOrderItems);

		OrderTotal orderTotal = response.order.OrderTotal;
		ResponseStatus status = response.order.ResponseStatus;
		// Only codes 2001 and 1001 show the dialog, which pops this step. Any other status with a
		// non-null total updates the totals. This handler leaves isValidData unchanged.
		if (status.ErrorCode != null && (status.ErrorCode.equals("2001") || status.ErrorCode.equals("1001"))) {
			showDialogError(status.Message);
		} else if(orderTotal != null){
			mTotals.initialOrderTotals = orderTotal;
			mTotals.calculate();
			mTotalsView.setTotals(mTotals);
			data.totals = mTotals;
		}
	}

	/**
	 * Converts reply items to the party-planning item type and keeps only those with a positive
	 * quantity. For example, quantities 2, 0 and 1 give two items. An empty input gives an empty
	 * list.
	 */
	protected List<com.nordenia.partyplanning.core.entity.OrderItem> getOrderItems(List<OrderItem> products) {
		List<com.nordenia.partyplanning.core.entity.OrderItem> items =
				new ArrayList<com.nordenia.partyplanning.core.entity.OrderItem>();
		for (OrderItem product : products) {
			com.nordenia.partyplanning.core.entity.OrderItem orderItem;
			if (product.Qty > 0 ) {
				orderItem = product.createPPOrderItem();
				items.add(orderItem);
			}
		}
		return items;
	}
}
