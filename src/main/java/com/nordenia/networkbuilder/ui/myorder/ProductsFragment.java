/*
 * Shows a searchable list of products for building an order, keeps running totals as quantities
 * change, and passes the order on to the next step as JSON. onViewCreated parses the shared order
 * state from MyOrderNavegationManager and wires up the list, search box, totals panel and
 * animations. onActivityCreated then starts a cursor loader whose where clause depends on the
 * search text, and every text change restarts it. Each adapter change fires the DataSetObserver,
 * which recomputes mTotals and pushes them to the totals view. The Next button serializes the
 * order and moves on, while a profiling button shown on resume opens profiling screens.
 */
package com.nordenia.networkbuilder.ui.myorder;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.nordenia.leaplibrary.api.MobileLibraryManager;
import com.nordenia.leaplibrary.api.vo.ExtensionVO;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.leaplibrary.impl.entities.Profile;
import com.nordenia.networkbuilder.core.common.entity.Product;
import com.nordenia.networkbuilder.core.enroll.entity.Totals;
import com.nordenia.networkbuilder.core.myorder.MyOrderNavegationManager;
import com.nordenia.networkbuilder.core.myorder.entity.Order;
import com.nordenia.networkbuilder.ui.myorder.adapters.ProductsAdapter;
import com.nordenia.networkbuilder.ui.myorder.loaders.ProductCursorLoader;
import com.nordenia.networkbuilder.ui.widget.MyOrderTotalsView;
import com.nordenia.partyplanning.core.entity.OrderItem;
import com.nordenia.partyplanning.core.entity.SubmitOrder;
import com.nordenia.partyplanning.core.myorder.entity.OrderPojo;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.core.authenticator.AuthenticatorService;
import com.nordenia.stencil.lib.core.provider.StencilContentUri;
import com.nordenia.stencil.lib.ui.activity.MainActivity;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.DynamicCatalogActivity;
import com.nordenia.stencil.lib.ui.fragment.BaseFragment;
import com.nordenia.stencil.lib.ui.fragment.BaseFragmentActivity;
import com.nordenia.stencil.lib.ui.gallery3d.Gallery;
import com.nordenia.stencil.lib.ui.menu.DrawerItemClickListener;
import com.nordenia.stencil.lib.ui.util.ActionBarCustomizationUtil;
import com.nordenia.stencil.lib.ui.util.Utils;
import com.nordenia.stencil.profiling.core.entity.ProfilingDetail;
import com.nordenia.stencil.profiling.core.interfaces.ProfilingInfoInterface;
import com.nordenia.stencil.profiling.ui.fragment.ProfilingFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Acts as its own click listener for the totals button, as the loader callbacks for the product
 * cursor, and as the search box's query listener.
 */
public class ProductsFragment extends BaseFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener {

    protected ProductsAdapter mProductsAdapter;
    protected MyOrderTotalsView mTotalsView;
    protected Button totalsBtn;
    protected ListView productsList;
    /**
     * Built once with the fragment and reused: calculateTotals overwrites its initial-order fields
     * in place, and toJson attaches this same object to the outgoing order.
     */
    protected Totals mTotals = new Totals();
    /**
     * Current search text, or null when the box is empty; null leaves the name/sku clause out of
     * the loader query.
     */
    private String cursorFilter;
    private Animation slideIn;
    /**
     * Order state parsed from the navigation manager's JSON in onViewCreated; toJson fills it in
     * and serializes it back.
     */
    private OrderPojo data;
    private MyOrderNavegationManager navigationManager;
    private SearchView searchView;
    
    @Inject
    private DrawerItemClickListener mDrawerItemClickListener;

    @Inject
    private AuthenticatorService authenticatorService;

    @Inject
    private MobileLibraryManager mobileLibraryManager;

    /**
     * Optional injection, so this may be absent in builds without profiling; it is only used
     * inside setProfiling's hasProfiling branch.
     */
    @Inject(optional = true)
    private ProfilingInfoInterface profilingInfoInterface;

    private ImageView mImgProfiling, mImgProfilingAction;
    private TextView mLabProfiling;
    private RelativeLayout mLayoutProfilingButton;
    /**
     * Kept so the same listener instance can be removed later, both in addBackStack and in
     * onDestroyView.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener;
    private ProfilingDetail profilingDetails;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.networkbuilder__fragment_myorder_products, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        navigationManager = new MyOrderNavegationManager(getActivity());
        // Must run before drawActionBar and toJson, which both rely on navigationManager and data.
        data = gson.fromJson(navigationManager.getJsonData(), OrderPojo.class);

        drawActionBar();

        totalsBtn = (Button) view.findViewById(R.id.networkbuilder__myorder_totals_button);
        totalsBtn.setOnClickListener(this);

        productsList = (ListView) view.findViewById(R.id.networkbuilder__myorder_products_list);
        mProductsAdapter = new ProductsAdapter(getActivity(), null, 0);
        // The observer is registered before the adapter is attached to the list, so the first
        // cursor swap already triggers a totals recalculation.
        mProductsAdapter.registerDataSetObserver(mDataSetObserver);
        productsList.setAdapter(mProductsAdapter);

        mTotalsView = (MyOrderTotalsView) view.findViewById(R.id.networkbuilder__TotalsView);

        searchView = (SearchView) view.findViewById(R.id.networkbuilder__myorder_searchview);

        // Looks up the platform's internal id for the search view's text field so its typed text
        // can be recoloured white; the id is resolved at runtime because it is not in the app's
        // own R class.
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = (TextView) searchView.findViewById(id);
        textView.setTextColor(Color.WHITE);

        searchView.setOnQueryTextListener(this);

        slideIn = AnimationUtils.loadAnimation(getActivity(), R.animator.slide_in_up);
        slideIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mTotalsView.setVisibility(View.VISIBLE);
                // Recomputes the totals just as the panel appears, so it never shows values from
                // before the latest quantity edits.
                mDataSetObserver.onChanged();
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
                // The panel is hidden only when the slide-out ends, so the animation stays visible
                // while it plays.
                mTotalsView.setVisibility(View.GONE);
            }
        });

        Button closeBtn = (Button) mTotalsView.findViewById(R.id.networkbuilder__totals_close_button);
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mTotalsView.startAnimation(slideOut);
            }
        });

        mImgProfiling = (ImageView) view.findViewById(R.id.img_profiling);
        mImgProfilingAction = (ImageView) view.findViewById(R.id.img_next);
        mLabProfiling = (TextView) view.findViewById(R.id.lab_profiling);
        mLayoutProfilingButton = (RelativeLayout) view.findViewById(R.id.layout_profiling_button);
        
    }

    @Override
    public void onDestroyView() {
        mProductsAdapter.unregisterDataSetObserver(mDataSetObserver);
        getFragmentManager().removeOnBackStackChangedListener(backStackListener);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        if (v == totalsBtn)
            onAllButtonClick();
    }

    public void moveToNextFragment() {
        try {
            calculateTotals();
            // Advances only if some product has a positive quantity or a positive subtotal or
            // total was computed; with an empty order the Next button does nothing.
            if (mTotals.initialOrderTotals.TotalAmount > 0 || mTotals.initialOrderTotals.SubtotalAmount > 0
                    || getOrderProducts().size() > 0) {
                // The serialized order is stored before next() builds the following fragment,
                // which reads the order from the same navigation manager.
                navigationManager.setJsonData(toJson());
                Fragment fragment = navigationManager.next(this);
                // Carries this fragment's MemberType argument over to the next fragment, which
                // gets a fresh Bundle holding only that value.
                String type = getArguments().getString("MemberType");
                Bundle bundle = new Bundle();
                bundle.putString("MemberType", type);
                fragment.setArguments(bundle);
                com.nordenia.networkbuilder.util.Utils.addFragment(getActivity(), fragment);
            }
        }
        catch (JSONException e) {
            // Failures while serializing or creating the next fragment are only printed, and the
            // user stays on this screen.
            e.printStackTrace();
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        catch (InstantiationException e) {
            e.printStackTrace();
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    protected void onAllButtonClick() {
        // The panel slides in only while it is GONE, so repeated taps do not restart the
        // animation.
        if (mTotalsView.getVisibility() == View.GONE)
            mTotalsView.startAnimation(slideIn);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        ProductCursorLoader cursorLoader = (ProductCursorLoader) loader;
        // The loader also supplies order items, which the adapter receives together with the new
        // cursor.
        mProductsAdapter.swapCursor(data, cursorLoader.getOrderItems());
        // Takes the second element of the loader's max-items array as the adapter's item limit.
        mProductsAdapter.setMaxItems(cursorLoader.getMaxItems()[1]);

        int count = mProductsAdapter.getCount();
        // An empty result, for example a search text matching no name or SKU, shows a toast
        // instead of leaving a silent blank list.
        if (count == 0) {
            Toast.makeText(getActivity(), getString(R.string.stencil__order_no_matches), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor the adapter holds so it stops reading from a cursor the loader is
        // closing.
        mProductsAdapter.swapCursor(null);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        getArguments().getString("MemberType");
        // Base filter: products whose custom1 starts with o:: and whose custom5 equals Promoter;
        // the search clause is ANDed onto this.
        String where = "products.custom1 like 'o::%' AND products.custom5 = 'Promoter'";
        if (cursorFilter != null) {
            // Escape quotes so the search text stays inside the SQL string literal
            String filter = cursorFilter.replace("'", "''");
            where += " AND (products.name like '%" + filter + "%' OR products.sku like '%" + filter + "%')";
        }
        StencilContentUri contentUri = new StencilContentUri(getActivity());
        // Results are sorted by custom4 ascending; the selection arguments are null because the
        // search text is inlined into the where string.
        return new ProductCursorLoader(getActivity(), contentUri.getProductPriceUri(), Product.ProductsQuery.PROJECTION,
                where, null, "products.custom4 ASC");
    }

    protected List<OrderItem> getOrderItems() {
        // Converts each product with a positive quantity into an order item for the submit
        // payload.
        List<OrderItem> orderItems = new ArrayList<OrderItem>();
        List<Product> products = getOrderProducts();
        for (Product product : products) {
            if (product.Qty > 0)
                orderItems.add(product.createPPOrderItem());
        }
        return orderItems;
    }

    protected List<Product> getOrderProducts() {
        List<Product> products = new ArrayList<Product>();
        List<Product> productsAll = new ArrayList<Product>();
        // The adapter's items are copied into a new list first, so the loop walks a snapshot and
        // not the adapter's own collection.
        productsAll.addAll(mProductsAdapter.getItems());

        for (Product product : productsAll) {
            if (product.Qty > 0)
                products.add(product);
        }
        return products;
    }

    /**
     * Only the initial order's total, subtotal and PV are reset and re-summed; autoship totals are
     * left as they are. For example, price 10 × qty 3 plus price 5 × qty 2 gives a subtotal of 40.
     * calculate() then derives the remaining totals.
     */
    public void calculateTotals() {
        mTotals.initialOrderTotals.TotalAmount = 0;
        mTotals.initialOrderTotals.SubtotalAmount = 0;
        mTotals.initialOrderTotals.TotalPV = 0;
        List<Product> products = getOrderProducts();
        for (Product product : products) {
            mTotals.initialOrderTotals.SubtotalAmount += product.Price * product.Qty;
            // PV is summed the same way as price, for example PV 4 × qty 2 adds 8.
            mTotals.initialOrderTotals.TotalPV += product.PV * product.Qty;
        }
        // calculate() must run after the subtotal and PV are summed, because it derives the
        // remaining totals from them.
        mTotals.calculate();
    }

    private final DataSetObserver mDataSetObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            try {
                calculateTotals();
                mTotalsView.setTotals(mTotals);
                // Once either the initial or the autoship subtotal is above zero, drawer
                // navigation is switched off; this fragment only ever turns it off.
                if ((mTotals.initialOrderTotals.SubtotalAmount > 0 || mTotals.autoshipOrderTotals.SubtotalAmount > 0)
                        && mDrawerItemClickListener.isNavigationAllowed()) {
                    mDrawerItemClickListener.setNavigationAllowed(false);
                }
            }
            catch (NullPointerException e) {
            }
        }
    };

    public String toJson() {
        // Missing order and submit-order objects are created on demand, so the serialized JSON
        // always contains both.
        if (data.order == null) {
            data.order = new Order();
        }

        if (data.submitOrder == null) {
            data.submitOrder = new SubmitOrder();
        }
        // The item list is replaced with the current positive-quantity products each time, so
        // repeated calls do not accumulate items.
        data.submitOrder.Items = getOrderItems();

        data.totals = mTotals;

        return gson.toJson(data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // restartLoader, not initLoader, so a fresh query with the current filter runs every time
        // the activity is created.
        getLoaderManager().restartLoader(201, null, this);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        this.hideKeyboard();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every keystroke restarts the same loader id, which replaces the previous query; clearing
        // the box restores the unfiltered list.
        cursorFilter = TextUtils.isEmpty(newText) ? null : newText;
        getLoaderManager().restartLoader(201, null, this);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the profiling label and icon follow any profile change made on
        // another screen.
        setProfiling();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
    }

    private void drawActionBar() {
        String title = navigationManager.getFragmentTitle(this);
        if (title == null) {
            // Falls back to the default products title when the navigation manager has no title
            // for this fragment.
            title = getString(R.string.myorder_title_products);
        }
        ActionBarCustomizationUtil.makeActionBar(title, getString(R.string.stencil__next), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When the purchase-expiration check returns true, the purchase notice is shown
                // and the order does not advance.
                if (authenticatorService.validatePurchaseExpiration()) {
                    BaseFragmentActivity.notifyPurchase();
                }
                else {
                    moveToNextFragment();
                }
            }
        }, getActivity());
    }


    private void setProfiling() {
        // The profiling button is shown only when profiling is enabled; otherwise its visibility
        // stays as the layout set it.
        if (Utils.hasProfiling(getActivity())) {
            mLayoutProfilingButton.setVisibility(View.VISIBLE);
            profilingDetails = getProfilingDetails();

            if (profilingDetails == null) {
                mLabProfiling.setText(R.string.profiling__default_profiling_type);
                // With no stored profile details, the default label and the icon for an empty
                // classification are shown, and a tap opens the profiling screen.
                mImgProfiling.setImageDrawable(profilingInfoInterface.getProfileClassificationIcon(getActivity(), ""));

                mLayoutProfilingButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        searchView.clearFocus();
                        goToProfilingFragment();
                    }
                });

            }
            else {
                profilingInfoInterface.setPopupMenu(getActivity(), null, false);

                String profileClassification = profilingDetails.profile.get("Classification");
                // Capitalizes only the first letter of the classification, for example example
                // becomes Example.
                mLabProfiling.setText(profileClassification.substring(0, 1).toUpperCase() + profileClassification.substring(1));

                if (mImgProfilingAction != null)
                    mImgProfilingAction.setImageDrawable(ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_menu_menu, null));

                mImgProfiling.setImageDrawable(profilingInfoInterface.getProfileClassificationIcon(getActivity(),
                        profilingDetails.profile.get("Classification")));

                mLayoutProfilingButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        searchView.clearFocus();
                        // Clearing the search focus first keeps the keyboard from staying up over
                        // the profiling popup.
                        profilingInfoInterface.onProfilingButtonClick(view);
                        addBackStack();
                    }
                });
            }
        }
    }

    private ProfilingDetail getProfilingDetails() {
        ProfilingDetail profilingDetails = null;
        try {
            Profile profile = mobileLibraryManager.getProfileService().getCurrentProfile();
            // The profiling details are stored as a JSON string in the current profile's
            // profilingDetails extension.
            ExtensionVO extension = authenticatorService.getExtension(profile, "profilingDetails");

            if (extension != null) {
                profilingDetails = gson.fromJson(extension.getValue(), ProfilingDetail.class);
            }
        }
        catch (LeapException e) {
        }

        return profilingDetails;
    }

    private void goToProfilingFragment() {
        ProfilingFragment profilingFragment = ProfilingFragment.newInstance(false, false, false, null);

        // The profiling fragment is added through whichever of the three host activity types is
        // present; with any other host nothing is added, though the back-stack listener is still
        // registered.
        if (getActivity() instanceof Gallery) {
            ((Gallery) getActivity()).addFragmentOnTop(profilingFragment);
        }
        else if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).addFragmentOnTop(profilingFragment);
        }
        else if (getActivity() instanceof DynamicCatalogActivity) {
            ((DynamicCatalogActivity) getActivity()).addFragmentOnTop(profilingFragment);
        }

        addBackStack();
    }

    private void addBackStack() {

        // One listener at a time: the one an earlier call added is taken off first, and the last
        // one goes with the views.
        getFragmentManager().removeOnBackStackChangedListener(backStackListener);
        backStackListener = new FragmentManager.OnBackStackChangedListener() {

            @Override
            public void onBackStackChanged() {
                int count;
                // The null check covers the case where the back stack changes after this fragment
                // is detached.
                if (getFragmentManager() != null) {
                    count = getFragmentManager().getBackStackEntryCount();
                    // When the overlaid fragments are all popped, this screen redraws its action
                    // bar and profiling button, since those screens may have changed them.
                    if (count == 0) {
                        drawActionBar();
                        setProfiling();
                    }
                }
            }
        };
        getFragmentManager().addOnBackStackChangedListener(backStackListener);
    }


}
