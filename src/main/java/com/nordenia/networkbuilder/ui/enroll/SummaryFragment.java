/*
 * Shows the enrollment summary step: it reads the saved enroll data as JSON from
 * EnrollmentNavegationManager, lists the initial and autoship products under header rows with
 * their totals, and asks the server to calculate the enrollment. The reply comes back through
 * onResponse, which picks one of two proccessResponse overloads by message type. Those overloads
 * refresh totals, prices and cart ids, or show an error dialog whose OK button returns to the
 * previous step. updateProducts copies the calculated values onto both the display rows and the
 * stored request and saves them. onPause saves them again.
 */
package com.nordenia.networkbuilder.ui.enroll;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nordenia.networkbuilder.core.cashcarry.entity.EnrollPojo;
import com.nordenia.networkbuilder.core.common.entity.OrderItem;
import com.nordenia.networkbuilder.core.common.entity.OrderTotal;
import com.nordenia.networkbuilder.core.common.entity.Product;
import com.nordenia.networkbuilder.core.common.entity.ResponseStatus;
import com.nordenia.networkbuilder.core.enroll.EnrollmentNavegationManager;
import com.nordenia.networkbuilder.core.enroll.entity.AutoshipOrder;
import com.nordenia.networkbuilder.core.enroll.entity.CalculateEnroll;
import com.nordenia.networkbuilder.core.enroll.entity.InitialOrder;
import com.nordenia.networkbuilder.core.enroll.entity.SubmitEnroll;
import com.nordenia.networkbuilder.ui.enroll.adapters.SummaryProductsAdapter;
import com.nordenia.networkbuilder.ui.tasks.MessengerTask;
import com.nordenia.networkbuilder.ui.tasks.TaskListener;
import com.nordenia.networkbuilder.util.TotalsHelper;
import com.nordenia.partyplanning.core.checkout.entity.PopUpMenuItem;
import com.nordenia.partyplanning.core.checkout.entity.ShippingMethod;
import com.nordenia.partyplanning.core.entity.responses.CalculateEnrollResponse;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.ui.activity.MainActivity;
import com.nordenia.stencil.lib.ui.fragment.BaseFragment;
import com.nordenia.stencil.lib.ui.fragment.MyAlertDialogFragment;
import com.nordenia.stencil.lib.ui.gallery3d.utils.Utils;
import com.nordenia.stencil.lib.ui.util.ActionBarCustomizationUtil;
import com.nordenia.stencil.lib.ui.widget.PopupEditAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public class SummaryFragment extends BaseFragment implements
		MyAlertDialogFragment.MyAlertDialogFragmentListener, TaskListener {

	/**
	 * Reads and writes the enroll data JSON that the steps of the flow share; it is created in
	 * onViewCreated.
	 */
	private EnrollmentNavegationManager enm;
	/**
	 * Parsed in onViewCreated, then changed by responses and the shipping picker, and serialized
	 * back by updateProducts and onPause.
	 */
	private EnrollPojo data;
	private ListView initialOrderProductsList;
	private SummaryProductsAdapter mOrderProductsAdapter;
	private PopupEditAdapter shippingMethod;
	private ShippingMethod.ShippingMethods[] shippingMethods;
	/**
	 * Mixed list of header Strings and Product rows, built by prepareJsons and reused as the
	 * adapter's data after each response.
	 */
	private ArrayList<Object> localOrderItems;
	/**
	 * Holds the totals shown on screen; prepareJsons seeds it from data.totals and responses
	 * replace its order totals.
	 */
	private TotalsHelper mTotalsHelper = new TotalsHelper();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.stencil__fragment_enroll_summary,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The helper gets the view here, before prepareJsons later in this method calls
		// updateTotals.
		mTotalsHelper.onViewCreated(view, savedInstanceState);
		enm = new EnrollmentNavegationManager(getActivity());
		data = gson.fromJson(enm.getJsonData(), EnrollPojo.class);

		String title = enm.getFragmentTitle(this);
		ActionBarCustomizationUtil.makeActionBar(title,
				getString(R.string.stencil__next), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// When Utils.hasPP is true, check(false) must return true before moving
						// on; otherwise the step always advances.
						if (Utils.hasPP(getActivity()) && check(false)) {
							moveToNextFragment();
						} else if (!Utils.hasPP(getActivity())) {
							moveToNextFragment();
						}
					}

					private void moveToNextFragment() {
						try {
							// enm.next chooses the following fragment, and the MemberType argument
							// this fragment received is passed on to it.
							Fragment fragment = enm.next(SummaryFragment.this);
							String memberType = getArguments().getString(
									"MemberType");
							Bundle extra = new Bundle();
							extra.putString("MemberType", memberType);
							fragment.setArguments(extra);
							((MainActivity) getActivity())
									.addFragment(fragment);
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						} catch (InstantiationException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}
					};
				}, getActivity());

		initialOrderProductsList = (ListView) view
				.findViewById(R.id.summary_initial_order_lv);

		shippingMethod = (PopupEditAdapter) view
				.findViewById(R.id.stencil__enroll_shipping_method);
		// The shipping method picker is shown only in the hasPP case, and the message type sent
		// here decides which proccessResponse overload handles the reply.
		if (Utils.hasPP(getActivity())) {
			shippingMethod.setEnabled(true);
			shippingMethod.setVisibility(View.VISIBLE);
			// prepareJsons runs before the request is sent: it fills the list and the initial
			// totals, then returns the request body.
			MessengerTask.execute(getActivity(), this, prepareJsons(),
					"PPCalculateEnroll");
		} else {
			MessengerTask.execute(getActivity(), this, prepareJsons(),
					"CalculateEnroll");
		}
	}

	/**
	 * Example: two initial products and one autoship product give [initial header, P1, P2,
	 * autoship header, A1]. With no autoship products the list is [initial header, P1, P2]. The
	 * initial header is added even when the initial list is empty.
	 */
	private String prepareJsons() {
		mTotalsHelper.mTotals = data.totals;
		List<Product> initialOrderItems = data.InitialOrderProducts;
		List<Product> autoShipOrderItems = data.AutoshipOrderProducts;
		localOrderItems = new ArrayList<Object>(); // this is going to be the
		// adapter items
		localOrderItems.add(getString(R.string.stencil__enroll_initial_order_detail));
		for (int i = 0; i < initialOrderItems.size(); i++) {
			Product orderItem = initialOrderItems.get(i);
			localOrderItems.add(orderItem);
		}

		if (autoShipOrderItems.size() > 0) {
			localOrderItems
					.add(getString(R.string.stencil__enroll_autoship_order_detail));
		}

		for (int i = 0; i < autoShipOrderItems.size(); i++) {
			Product orderItem = autoShipOrderItems.get(i);
			localOrderItems.add(orderItem);
		}

		// Totals are computed from the saved values so the screen shows numbers before the server
		// replies.
		mTotalsHelper.mTotals.calculate();

		mOrderProductsAdapter = new SummaryProductsAdapter(getActivity(),
				localOrderItems);

		initialOrderProductsList.setAdapter(mOrderProductsAdapter);
		mTotalsHelper.updateTotals(TotalsHelper.ENROLL);

		// Only the submitEnroll part of the data is sent to be calculated.
		return gson.toJson(data.submitEnroll);
	}

	/**
	 * Picking a shipping method stores its id on the initial order and recalculates the
	 * enrollment. The listener is attached only after a PPCalculateEnroll reply.
	 */
	private PopupEditAdapter.OnPopUpItemClickListener onPopUpItemClickListener = new PopupEditAdapter.OnPopUpItemClickListener() {
		@Override
		public void onPopUpItemClick(View view, PopUpMenuItem item, int position) {
			int idView = view.getId();
			if (idView == R.id.stencil__enroll_shipping_method) {
				data.submitEnroll.InitialOrder.ShipMethod = item.getId();
				MessengerTask.execute(getActivity(), SummaryFragment.this, gson
						.toJson(data.submitEnroll), "PPCalculateEnroll");
			}
		}
	};

	/**
	 * Handles a CalculateEnroll reply. An initial order error shows its message and stops. An
	 * autoship error is checked only once the initial order is clean. Only a reply with no errors
	 * updates totals and rows.
	 */
	private void proccessResponse(CalculateEnroll ceResponse) {
		if (ceResponse != null) {

			boolean iOrderError = false;
			boolean aOrderError = false;

			InitialOrder initialOrder = ceResponse.InitialOrder;
			AutoshipOrder autoShipOrder = ceResponse.AutoshipOrder;

			ResponseStatus ioRespStatus = initialOrder.ResponseStatus;
			ResponseStatus aoRespStatus = autoShipOrder.ResponseStatus;

			String calculateEnrollRes = null;

			if (ioRespStatus.ErrorCode != null
					&& ioRespStatus.ErrorCode.length() != 0) {
				iOrderError = true;
				calculateEnrollRes = ioRespStatus.Message;
			}

			if (iOrderError) {
				// Dialog id 1 makes onPositiveClick go back to the previous step.
				DialogFragment dialog = MyAlertDialogFragment.newInstance(
						this, 1, "Error", calculateEnrollRes,
						getString(android.R.string.ok), null);
				showDialogOnTop(dialog);
			} else {

				// Set before the autoship check, so the new initial totals stay in the helper even
				// when an autoship error is then shown.
				mTotalsHelper.mTotals.initialOrderTotals = initialOrder.OrderTotal;

				if (aoRespStatus.ErrorCode != null
						&& aoRespStatus.ErrorCode.length() != 0) {
					aOrderError = true;
					calculateEnrollRes = aoRespStatus.Message;
				}

				if (aOrderError) {
					DialogFragment dialog = MyAlertDialogFragment
							.newInstance(this, 1, "Error", calculateEnrollRes,
									getString(android.R.string.ok), null);
					showDialogOnTop(dialog);
				} else {
					if (autoShipOrder.OrderTotal != null) {
						mTotalsHelper.mTotals.autoshipOrderTotals = autoShipOrder.OrderTotal;
					} else {
						// With no autoship totals the autoship part counts as an empty order, and
						// its empty item list makes updateProducts change no autoship rows.
						mTotalsHelper.mTotals.autoshipOrderTotals = new OrderTotal();
						autoShipOrder.OrderItems = new ArrayList<OrderItem>();
					}
					if (!iOrderError && !aOrderError) {
						mTotalsHelper.mTotals.calculate();
						mTotalsHelper.updateTotals(TotalsHelper.ENROLL);
						updateProducts(localOrderItems,
								initialOrder.OrderItems,
								autoShipOrder.OrderItems);
						mOrderProductsAdapter.reloadItems(localOrderItems);
					}
				}
			}
		}
	}

	/**
	 * Handles a PPCalculateEnroll reply. Unlike the other overload, the autoship order may be
	 * absent, cart ids are copied into the stored request, and the shipping methods fill the
	 * picker.
	 */
	private void proccessResponse(CalculateEnrollResponse ceResponse) {
		if (ceResponse != null) {

			boolean iOrderError = false;
			boolean aOrderError = false;

			InitialOrder initialOrder = ceResponse.InitialOrder;
			AutoshipOrder autoShipOrder = ceResponse.AutoshipOrder;

			ResponseStatus ioRespStatus = initialOrder.ResponseStatus;

			String calculateEnrollRes = null;

			if (ioRespStatus.ErrorCode != null
					&& ioRespStatus.ErrorCode.length() != 0) {
				iOrderError = true;
				calculateEnrollRes = ioRespStatus.Message;
			}

			if (iOrderError) {
				DialogFragment dialog = MyAlertDialogFragment.newInstance(
						this, 1, "Error", calculateEnrollRes,
						getString(android.R.string.ok), null);
				showDialogOnTop(dialog);
			} else {

				mTotalsHelper.mTotals.initialOrderTotals = initialOrder.OrderTotal;
				// store initial order cart id
				data.submitEnroll.InitialOrder.CartID = initialOrder.CartID;
				if (autoShipOrder != null) {
					ResponseStatus aoRespStatus = autoShipOrder.ResponseStatus;
					if (aoRespStatus.ErrorCode != null
							&& aoRespStatus.ErrorCode.length() != 0) {
						aOrderError = true;
						calculateEnrollRes = aoRespStatus.Message;
					}

					if (!aOrderError) {
						// store autoship cart id
						data.submitEnroll.AutoshipOrder.CartID = autoShipOrder.CartID;
						if (autoShipOrder.OrderTotal != null) {
							mTotalsHelper.mTotals.autoshipOrderTotals = autoShipOrder.OrderTotal;
						} else {
							mTotalsHelper.mTotals.autoshipOrderTotals = new OrderTotal();
							autoShipOrder.OrderItems = new ArrayList<OrderItem>();
						}
					} else if (aOrderError) {
						DialogFragment dialog = MyAlertDialogFragment
								.newInstance(this, 1, "Error",
										calculateEnrollRes,
										getString(android.R.string.ok), null);
						showDialogOnTop(dialog);
						// Returning here leaves the picker, totals and rows as they were after the
						// autoship error dialog.
						return;
					}
				}

				if (!iOrderError) {
					// A JSON round trip turns the reply's shipping methods into a ShippingMethods
					// array for the picker.
					shippingMethods = gson.fromJson(gson
							.toJson(ceResponse.InitialOrder.ShippingMethods),
							ShippingMethod.ShippingMethods[].class); // store to field
					shippingMethod.setPopUpMenu(shippingMethods);
					shippingMethod
							.setOnPopUpItemClickListener(onPopUpItemClickListener);

					mTotalsHelper.mTotals.calculate();
					mTotalsHelper.updateTotals(TotalsHelper.ENROLL);
					if (autoShipOrder != null) {
						updateProducts(localOrderItems,
								initialOrder.OrderItems,
								autoShipOrder.OrderItems);
					} else {
						// Passing null leaves every autoship row and stored autoship item
						// unchanged.
						updateProducts(localOrderItems,
								initialOrder.OrderItems, null);
					}

					mOrderProductsAdapter.reloadItems(localOrderItems);
				}
			}
		}
	}

	/**
	 * Copies price, PV, UV and quantity data from the calculated initial and
	 * autoship order items onto the local products shown in the list and onto
	 * the items of the stored submit enroll request, then saves the enroll
	 * data. The autoship items may be null when there is only an initial order.
	 */
	public void updateProducts(List<Object> localOrderItems,
			List<OrderItem> ioItems, List<OrderItem> aoItems) {
		// Header rows are Strings. The cast throws for them and they are skipped. The rows after
		// the autoship header take the autoship items' values, the rows before it the initial
		// order's, so a SKU present in both orders keeps each order's price on its own row.
		// Within one list, the last matching item wins. A null Sku throws.
		boolean autoshipRows = false;
		for (Object obj : localOrderItems) {
			if (getString(R.string.stencil__enroll_autoship_order_detail).equals(obj)) {
				autoshipRows = true;
			}
			try {
				Product localProduct = (Product) obj;
				for (OrderItem remoteProduct : ioItems) {
					// Example: rows [initial header, A, autoship header, A], initial item A priced
					// 10, autoship item A priced 8. The first A row gets 10 and the second gets 8.
					if (!autoshipRows && localProduct.Sku.equals(remoteProduct.Sku)) {
						localProduct.Price = remoteProduct.Price;
						localProduct.PV = remoteProduct.PV;
						localProduct.UV = remoteProduct.UV;
						localProduct.availQty = remoteProduct.AvailQty;
						localProduct.bkOdrQty = remoteProduct.BkOdrQty;
					}
				}

				if (aoItems != null) { // autoship items are only present when
										// an autoship order was calculated
					for (OrderItem remoteProduct : aoItems) {
						if (autoshipRows && localProduct.Sku.equals(remoteProduct.Sku)) {
							localProduct.Price = remoteProduct.Price;
							localProduct.PV = remoteProduct.PV;
							localProduct.UV = remoteProduct.UV;
							localProduct.availQty = remoteProduct.AvailQty;
							localProduct.bkOdrQty = remoteProduct.BkOdrQty;
						}
					}
				}
			} catch (ClassCastException e) {
				// since we are using the same loop for strings and objects, we
				// encapsulate this with and try/catch
			}
		}

		// The stored request holds its own OrderItem objects, not the Product rows, so they are
		// matched by Sku and updated in a second pass.
		SubmitEnroll localSubmitEnroll = data.submitEnroll;
		if (localSubmitEnroll != null) {
			// update initial order items
			InitialOrder lInitialOrder = localSubmitEnroll.InitialOrder;
			List<OrderItem> localIOItems = lInitialOrder.OrderItems;
			for (OrderItem localProduct : localIOItems) {
				for (OrderItem remoteProduct : ioItems) {
					if (localProduct.Sku.equals(remoteProduct.Sku)) {
						localProduct.Price = remoteProduct.Price;
						localProduct.PV = remoteProduct.PV;
						localProduct.UV = remoteProduct.UV;
						localProduct.AvailQty = remoteProduct.AvailQty;
						localProduct.BkOdrQty = remoteProduct.BkOdrQty;
					}
				}
			}

			// update autoship order items
			AutoshipOrder lAutoShipOrder = localSubmitEnroll.AutoshipOrder;
			if (lAutoShipOrder != null) {
				List<OrderItem> localAOItems = lAutoShipOrder.OrderItems;
				// When no autoship items were returned, the stored autoship items keep their
				// earlier values.
				if (aoItems != null) { // autoship items are only present when
										// an autoship order was calculated
					for (OrderItem localProduct : localAOItems) {
						for (OrderItem remoteProduct : aoItems) {
							if (localProduct.Sku.equals(remoteProduct.Sku)) {
								localProduct.Price = remoteProduct.Price;
								localProduct.PV = remoteProduct.PV;
								localProduct.UV = remoteProduct.UV;
								localProduct.AvailQty = remoteProduct.AvailQty;
								localProduct.BkOdrQty = remoteProduct.BkOdrQty;
							}
						}
					}
				}
			}

			// The updated request and the helper's totals are written back and saved at once, so
			// the next step reads the calculated values.
			data.submitEnroll = localSubmitEnroll;
			data.totals = mTotalsHelper.mTotals;
			String json = gson.toJson(data);
			enm.setJsonData(json);
		}
	}

	@Override
	public void onPositiveClick(int id) {
		switch (id) {
		// Id 1 is the one every error dialog here is created with.
		case 1:
			// move back
			moveToPrevFragment();
			break;

		default:
			break;
		}
	}

	@Override
	public void onNegativeClick(int id) {
		// do nothing

	}

	/**
	 * Method which try to move to the previous step
	 */
	private void moveToPrevFragment() {
		((MainActivity) getActivity()).onBackPressed();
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
	public void onResponse(String messageType, String payload) {
		// Replies of any other message type are ignored.
		if("CalculateEnroll".equals(messageType)) {
			proccessResponse(gson.fromJson(payload, CalculateEnroll.class));
		} else if("PPCalculateEnroll".equals(messageType)) {
			proccessResponse(gson.fromJson(payload, CalculateEnrollResponse.class));
		}
	}

	@Override
	public void onError(String messageType, Exception exception) {

	}

	@Override
	public void onPause() {
		// Saves the data when the screen pauses, including any shipping method chosen since the
		// last update.
		super.onPause();
		String jsonData = gson.toJson(data);
		enm.setJsonData(jsonData);
	}
}
