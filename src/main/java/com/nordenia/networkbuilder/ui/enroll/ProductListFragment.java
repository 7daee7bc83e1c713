/*
 * Base for enrollment steps where products are picked: two ProductsAdapter lists, one fed the
 * loader's featured cursor and one its main cursor, plus a shipping-method picker built from two
 * parallel resource arrays. Both adapters share one observer, so a quantity change in either list
 * recalculates mTotals and redraws the totals view. Subclasses supply the featured selection and
 * saveJson; moveToNextFragment calls saveJson before asking the navigation manager for the next
 * step and passes the MemberType argument on. The adapters and views are created in onViewCreated,
 * so the loader callbacks and the order getters need the view to exist first.
 */
package com.nordenia.networkbuilder.ui.enroll;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nordenia.networkbuilder.core.common.entity.OrderItem;
import com.nordenia.networkbuilder.core.common.entity.Product;
import com.nordenia.networkbuilder.core.enroll.EnrollmentNavegationManager;
import com.nordenia.networkbuilder.core.enroll.entity.Totals;
import com.nordenia.networkbuilder.ui.enroll.loaders.ProductCursorLoader;
import com.nordenia.networkbuilder.ui.myorder.adapters.ProductsAdapter;
import com.nordenia.networkbuilder.ui.widget.TotalsView;
import com.nordenia.networkbuilder.util.TotalsHelper;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.ui.activity.MainActivity;
import com.nordenia.stencil.lib.ui.fragment.BaseFragment;
import com.nordenia.stencil.lib.ui.widget.PopupEditAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * An enrollment step where products are chosen: the featured products (kits) above the others,
 * the shipping method and the totals panel. Totals are recalculated on every quantity change.
 */
public abstract class ProductListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /** A shipping method of the networkbuilder_ship_method arrays. */
    public static class ShipMethod {
        /**
         * Matches an entry of networkbuilder_ship_method_ids; getShipMethodPosFromId compares
         * against it.
         */
        public String id;
        public String description;

        /**
         * The picker's ArrayAdapter renders each item through toString, so the description is what
         * the user sees.
         */
        @Override
        public String toString() {
            return description;
        }
    }

    /**
     * Set up in onViewCreated and started on the first method.
     */
    protected PopupEditAdapter shippingMethodPopupEditText;
    /**
     * Filled in resource order, so index i pairs id i with description i.
     */
    protected List<ShipMethod> shippingMethods = new ArrayList<ShipMethod>();
    /**
     * One object shared with mTotalsHelper and redrawn by mTotalsView; calculate updates it in
     * place.
     */
    protected Totals mTotals = new Totals();
    protected TotalsView mTotalsView;
    /**
     * Holds the main cursor, while mItemsAdapter holds the featured one.
     */
    protected ProductsAdapter mProductsAdapter;
    protected ProductsAdapter mItemsAdapter;
    private final TotalsHelper mTotalsHelper = new TotalsHelper();

    /**
     * Adapters call notifyDataSetChanged after each plus or minus tap, and swapCursor notifies
     * too, so taps and loads both reach this and recalculate totals.
     */
    private final DataSetObserver quantityObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            calculateTotals();
        }
    };

    /**
     * Subclass-supplied selection for the featured products, the kind of value ProductCursorLoader
     * takes as featuredSelection.
     */
    public abstract String getFeaturedProductsSelection();

    /** Stores the step's data in the navigation manager and returns it. */
    public abstract String saveJson();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.networkbuilder__fragment_enroll_products, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The helper binds to the view first, then shares mTotals, so both read one object; it
        // draws in ENROLL mode before any product has loaded.
        mTotalsHelper.onViewCreated(view, savedInstanceState);
        mTotalsHelper.mTotals = mTotals;
        mTotalsHelper.updateTotals(TotalsHelper.ENROLL);
        mTotalsView = (TotalsView) view.findViewById(R.id.networkbuilder__TotalsView);

        // Both adapters start with no cursor; onLoadFinished gives them their rows.
        mItemsAdapter = new ProductsAdapter(getActivity(), null, 0);
        mProductsAdapter = new ProductsAdapter(getActivity(), null, 0);
        // Registered before any cursor arrives, so the first swap already recalculates the totals.
        mItemsAdapter.registerDataSetObserver(quantityObserver);
        mProductsAdapter.registerDataSetObserver(quantityObserver);
        ((ListView) view.findViewById(R.id.networkbuilder__enroll_featured_list)).setAdapter(mItemsAdapter);
        ((ListView) view.findViewById(R.id.networkbuilder__enroll_products_list)).setAdapter(mProductsAdapter);

        // The arrays are parallel: descriptions must be at least as long as ids, or the loop
        // throws ArrayIndexOutOfBoundsException.
        String[] ids = getResources().getStringArray(R.array.networkbuilder_ship_method_ids);
        String[] descriptions = getResources().getStringArray(R.array.networkbuilder_ship_method_descriptions);
        for (int i = 0; i < ids.length; i++) {
            ShipMethod shipMethod = new ShipMethod();
            shipMethod.id = ids[i];
            shipMethod.description = descriptions[i];
            shippingMethods.add(shipMethod);
        }
        shippingMethodPopupEditText = (PopupEditAdapter) view.findViewById(R.id.stencil__enroll_shipping_method);
        shippingMethodPopupEditText.setAdapter(new ArrayAdapter<ShipMethod>(getActivity(),
                android.R.layout.simple_list_item_1, shippingMethods));
        // Option 0 is the default, the first method of the arrays.
        shippingMethodPopupEditText.setOption(0);
    }

    @Override
    public void onDestroyView() {
        // Undoes the registrations of onViewCreated before the view goes, so no later change calls
        // calculateTotals on a destroyed totals view.
        mItemsAdapter.unregisterDataSetObserver(quantityObserver);
        mProductsAdapter.unregisterDataSetObserver(quantityObserver);
        super.onDestroyView();
    }

    /** The position of the shipping method with this id, -1 if none. */
    public int getShipMethodPosFromId(String id) {
        // A linear scan in which the first match wins. For ids {"a","b"} and "b" it returns 1; a
        // null argument gives -1, since equals(null) is false.
        for (int i = 0; i < shippingMethods.size(); i++) {
            if (shippingMethods.get(i).id.equals(id)) {
                return i;
            }
        }
        return -1;
    }

    public void calculateTotals() {
        // Recomputes in place, then redraws in the same ENROLL mode used in onViewCreated.
        mTotals.calculate();
        mTotalsView.setTotals(mTotals, TotalsHelper.ENROLL);
    }

    /** The chosen products, featured first. */
    public List<Product> getOrderProducts() {
        List<Product> products = new ArrayList<Product>();
        // Featured adapter first, then the main one. Each walks getItems, so products hidden by a
        // search still count; a SKU held by both adapters is added twice, since each keeps its own
        // map.
        for (ProductsAdapter adapter : new ProductsAdapter[]{mItemsAdapter, mProductsAdapter}) {
            for (Product product : adapter.getItems()) {
                // Zero-quantity products are skipped; a required product stays in while its
                // quantity is positive.
                if (product.Qty > 0) {
                    products.add(product);
                }
            }
        }
        return products;
    }

    public List<OrderItem> getOrderItems() {
        List<OrderItem> orderItems = new ArrayList<OrderItem>();
        for (Product product : getOrderProducts()) {
            // Keeps the order of getOrderProducts, featured lines first.
            orderItems.add(product.createOrderItem());
        }
        return orderItems;
    }

    /** Saves the step and opens the next one with the same member type. */
    public void moveToNextFragment() {
        // Saved before navigating, so the next step can read this step's data from the navigation
        // manager.
        saveJson();
        try {
            // A failure to find or build the next step is printed and swallowed, and the user
            // stays on this step.
            Fragment fragment = new EnrollmentNavegationManager(getActivity()).next(this);
            Bundle extra = new Bundle();
            // getArguments must be non-null here; the member type passes unchanged to the next
            // step.
            extra.putString("MemberType", getArguments().getString("MemberType"));
            fragment.setArguments(extra);
            ((MainActivity) getActivity()).addFragment(fragment);
        } catch (JSONException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The cast succeeds only for the enroll ProductCursorLoader; both lists seed their
        // quantities from the same order lines.
        ProductCursorLoader productLoader = (ProductCursorLoader) loader;
        // The featured cursor was queried in loadInBackground next to the main cursor, which
        // arrives as data.
        mItemsAdapter.swapCursor(productLoader.getFeaturedCursor(), productLoader.getOrderItems());
        mProductsAdapter.swapCursor(data, productLoader.getOrderItems());
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursors but keeps each adapter's quantity map, so chosen quantities survive a
        // reload.
        mItemsAdapter.swapCursor(null);
        mProductsAdapter.swapCursor(null);
    }
}
