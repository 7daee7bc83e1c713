/*
 * Shows a dialog where the user names a new shopping cart and, unless the partyPlanning boolean
 * resource is set, picks a buyer type from a list built from the pipe-separated buyerType
 * argument. Edits to the name field and clicks on a buyer type both switch the save button on or
 * off, and both share the currentSelectBuyerType field. Pressing save runs a duplicate check
 * against the carts provider, inserts the cart row, may move the linked party to state 1, then
 * notifies each of the five listeners that was set. The listener setters have to be called before
 * save is pressed, because the listeners are only read at that moment.
 */
package com.nordenia.dsa.ui.dynamiccatalogs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;

import com.google.inject.Inject;
import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.leaplibrary.api.MobileLibraryManager;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.leaplibrary.impl.entities.Profile;
import com.nordenia.partyplanning.core.checkout.JsonExtraData;
import com.nordenia.stencil.lib.core.provider.ContentUriCarts;
import com.nordenia.stencil.lib.core.provider.StencilContentUri;
import com.nordenia.stencil.lib.ui.adapter.BuyerTypeAdapter;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.Cart;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.DynamicCatalogListFragment;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.interfaces.CartsQuery;
import com.nordenia.stencil.lib.ui.fragment.BaseDialogFragment;
import com.nordenia.stencil.lib.ui.fragment.MyAlertDialogFragment;
import com.nordenia.stencil.lib.ui.util.Utils;
import com.nordenia.stencil.lib.ui.widget.PopupEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CreateCartDialogFragment extends BaseDialogFragment implements View.OnClickListener, BuyerTypeAdapter.OnBuyerTypeClickListener {
	/**
	 * Argument keys read in onCreate and onViewCreated; the party id is a numeric string that is
	 * parsed with Long.valueOf when a cart is saved.
	 */
	public static final String EXTRA_PARTY_ID = "partyId";
	public static final String EXTRA_PARTY_STATE = "partyStatus";
	public static final String EXTRA_TYPE_BUYER = "buyerType";
	private PopupEditText nameEdit;
	private Button cancel;
	private Button save;
	private ListView discriminator;
	private String mPartyId;
	private boolean fromDynCatList;
	private int mPartyState;

	/**
	 * Buyer types split from the buyerType argument; this stays null when the argument is empty,
	 * which gives an empty list and no default type on save.
	 */
	private String[] buyerTypes;
	private String buyerType;
	private boolean hasPartyPlannig;
	/**
	 * The buyer type clicked in the list, or null until a click happens; on save a null value
	 * falls back to the first entry of buyerTypes.
	 */
	private String currentSelectBuyerType;
	
	private DynamicCatalogFragment.RefreshCartContentListener refreshContentListener;
	private DynamicCatalogFragment.NewCartContentListener newCartContentListener;
	private DynamicCatalogListFragment.RefreshCartListContentListener refreshListContentListener;
	private DynamicCatalogListFragment.NewCartListContentListener newCartListContentListener;

	private Cart.OnCartCreatedListener onCartCreatedListener;
	@Inject
	private MobileLibraryManager mobileLibraryManager;
	private BuyerTypeAdapter discriminatorAdapter;

	public void setOnCartCreatedListener(Cart.OnCartCreatedListener onCartCreatedListener) {
		this.onCartCreatedListener = onCartCreatedListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(DialogFragment.STYLE_NO_FRAME, 0);

		Bundle args = getArguments();

		if (args != null) {
			buyerType = args.getString(EXTRA_TYPE_BUYER);
			if (buyerType.length() > 0) {
				// The regex [|] matches a literal pipe, so "A|B" yields {"A", "B"}, and a string
				// without a pipe yields a single entry.
				buyerTypes = buyerType.split("[|]");
			}
		}

		// Every creation starts with no selection, so a save without a click uses buyerTypes[0].
		currentSelectBuyerType = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.stencil__fragment_newshopping_cart, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Type 2 marks a dialog opened from the catalog list; getArguments is used here without a
		// null check, so the dialog needs its arguments bundle.
		fromDynCatList = getArguments().getInt("type") == 2;
		mPartyId = getArguments().getString(EXTRA_PARTY_ID);
		mPartyState = getArguments().getInt(EXTRA_PARTY_STATE);

		nameEdit = (PopupEditText) view.findViewById(R.id.stencil__shoppingcart_name);
		nameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Without party planning, save needs both a non-empty name and a selected buyer
				// type; with party planning the list is hidden and a non-empty name is enough.
				if (!hasPartyPlannig) {
					if (s.length() == 0 || currentSelectBuyerType == null) {
						save.setEnabled(false);
					} else {
						save.setEnabled(true);
					}
				} else {
					if (s.length() > 0) {
						save.setEnabled(true);
					} else {
						save.setEnabled(false);
					}
				}
			}
		});

		cancel = (Button) view.findViewById(R.id.stencil__shoppingcart_cancel_button);
		cancel.setOnClickListener(this);

		save = (Button) view.findViewById(R.id.stencil__shoppingcart_save_button);
		save.setOnClickListener(this);

		discriminator = (ListView) view.findViewById(R.id.stencil__dynamic_catalog_buyer_type);
		// Read once here; the text watcher branches on this value afterwards.
		hasPartyPlannig = getResources().getBoolean(R.bool.partyPlanning);
		if (!hasPartyPlannig) {
			List<String> discriminators = new ArrayList<String>();
			if (buyerTypes != null)
				discriminators = Arrays.asList(buyerTypes);
			
			boolean flagSelectDefaultType= true;
			discriminatorAdapter = new BuyerTypeAdapter(getActivity(), discriminators, flagSelectDefaultType || newCartContentListener != null);
			discriminator.setAdapter(discriminatorAdapter);
			discriminatorAdapter.setOnBuyerTypeClickListener(this);
		} else {
			discriminator.setVisibility(View.GONE);
		}

		// Focus and the soft keyboard are posted with a 500 ms delay, so they run after this
		// callback has returned.
		Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				nameEdit.requestFocus();
				Utils.showKeyboard(nameEdit);
			}
		}, 500);
	}

	public void onClick(View view) {
		if (view == cancel) {
			dismiss();
		} else if (view == save) {
			// A LeapException from createNewShoppingCart skips the dismiss below, leaves the
			// dialog open and only prints the stack trace.
			try {
				// With types "A|B" and no click, the cart gets buyer type "A"; with no types at
				// all the value stays null.
				if (currentSelectBuyerType == null && buyerTypes != null) {
					currentSelectBuyerType = buyerTypes[0];
				}

				createNewShoppingCart();
				dismiss();
			} catch (LeapException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Does nothing for an empty name. The stored name gets " - " plus a six-digit yyMMdd date
	 * appended; a duplicate is a case-insensitive match of that stored name among carts whose
	 * sincronized value is 0 or 4.
	 */
	private void createNewShoppingCart() throws LeapException {
        String name = nameEdit.getText().toString();
		if (name.length() > 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd", Locale.getDefault());
			Date date = Calendar.getInstance().getTime();
			String nameDate = sdf.format(date);
			Profile profile = mobileLibraryManager.getProfileService().getCurrentProfile();
			ContentUriCarts contentCarts = new ContentUriCarts(getActivity());

			// Both sides go through lower(), so "Brunch - " and "BRUNCH - " with the same date
			// suffix count as the same cart.
			String selection = "lower(name) = lower(?) AND (sincronized=? OR (sincronized = 4 ))";
			String notSyncronized = String.valueOf(0);
			Cursor cursor = contentCarts.query(CartsQuery.PROJECTION, selection, new String[]{name + " - " + nameDate, notSyncronized}, null);
			// A null cursor skips both the insert and the duplicate alert; when moveToNext returns
			// false there is no matching row, so the name is free.
			if (cursor != null && !cursor.moveToNext()) {
				ContentValues values = new ContentValues();
				// The millisecond timestamp becomes the cart id and is reused for extra_data, for
				// the listener calls and for the lookup passed to onCartCreatedListener.
				String cartId = String.valueOf(System.currentTimeMillis());
				values.put("cart_id", cartId);
				values.put("cart_type", "0");
				values.put("party_id", mPartyId);
				values.put("is_host", 0);
				values.put("creation_date", String.valueOf(System.currentTimeMillis()));
				values.put("name", name + " - " + nameDate);
				values.put("total", "0");
				values.put("buyerType", currentSelectBuyerType);
				values.put("buyer", profile.subscriberId);
				values.put("type_order", 0);
                values.put("sincronized", 0);
				values.put("extra_data", JsonExtraData.getJsonItems(null, mPartyId, cartId));
				contentCarts.insert(values);

				// Move the party to the ordering state once it has a cart
				if (mPartyId != null && Long.valueOf(mPartyId) != 0L && mPartyState != 0) {
					StencilContentUri content = new StencilContentUri(getActivity());
					ContentValues valuesParty = new ContentValues();
					valuesParty.put("state", 1);
					getActivity().getContentResolver().update(content.getPartiesUri(), valuesParty, "subscriber_id=? AND party_id=?", new String[] {profile.subscriberId, mPartyId});
                }
                // The listeners run only after the insert, so each of them can read the new row by
                // cartId.
                if (newCartContentListener != null)
                    newCartContentListener.newCart(cartId);
                if (refreshContentListener != null)
                    refreshContentListener.refreshCartList();
                if (newCartListContentListener != null)
                    newCartListContentListener.newCart(cartId);
                if (refreshListContentListener != null)
                    refreshListContentListener.refreshCartList();
				if (onCartCreatedListener != null)
					onCartCreatedListener.OnCartCreated(contentCarts.getCartItemById(cartId));

				// The keyboard opened in onViewCreated is hidden before the dialog goes away.
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
				dismiss();
			} else {
				// A matching cart shows an alert on top of this dialog instead of inserting a row.
				DialogFragment dialog = MyAlertDialogFragment.newInstance(getResources(), getString(R.string.stencil__catalog_shoppingcart_duplicate));
				showDialogOnTop(dialog);
			}

            // Closed after either branch has run.
            if (cursor != null)
                cursor.close();
		}
	}

    public void setRefreshCartContentListener(DynamicCatalogFragment.RefreshCartContentListener refreshCartContentListener) {
        this.refreshContentListener = refreshCartContentListener;
    }

    public void seNewCartContentListener(DynamicCatalogFragment.NewCartContentListener newCartContentListener) {
        this.newCartContentListener = newCartContentListener;
    }

    public void setRefreshCartListContentListener(DynamicCatalogListFragment.RefreshCartListContentListener refreshCartListContentListener) {
        this.refreshListContentListener = refreshCartListContentListener;
    }

    public void setNewCartListContentListener(DynamicCatalogListFragment.NewCartListContentListener newCartListContentListener) {
        this.newCartListContentListener = newCartListContentListener;
    }

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void OnBuyerTypeClick(int position, String name) {
		// A click can only turn save on, and only when a name is present; it never turns save off,
		// and the text watcher decides again on the next edit.
		if (nameEdit.getText().length() > 0){
			save.setEnabled(true);
		}
		currentSelectBuyerType = name;
	}
}
