/*
 * Shows the enrollment step where a new member picks an initial order. Products are loaded by
 * member type, with featured items apart from the rest. On each resume the enrollment data is
 * rebuilt from the JSON held by the navigation manager, and the saved ship method and profiling
 * state are restored from it. saveJson writes the order lines, ship method, products and totals
 * back into that JSON. The action bar's Next button checks minimum quantities, logs the order and
 * moves on. A back-stack listener redraws the action bar and profiling button when the user
 * returns from profiling.
 */
package com.nordenia.networkbuilder.ui.enroll;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.Loader;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.nordenia.networkbuilder.core.cashcarry.entity.EnrollPojo;
import com.nordenia.networkbuilder.core.common.entity.Product;
import com.nordenia.networkbuilder.core.enroll.EnrollmentNavegationManager;
import com.nordenia.networkbuilder.core.enroll.entity.InitialOrder;
import com.nordenia.networkbuilder.ui.enroll.loaders.ProductCursorLoader;
import com.nordenia.networkbuilder.util.TotalsHelper;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.core.director.TTAHelper;
import com.nordenia.stencil.lib.core.provider.StencilContentUri;
import com.nordenia.stencil.lib.ui.activity.MainActivity;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.DynamicCatalogActivity;
import com.nordenia.stencil.lib.ui.fragment.MyAlertDialogFragment;
import com.nordenia.stencil.lib.ui.gallery3d.Gallery;
import com.nordenia.stencil.lib.ui.gallery3d.utils.Utils;
import com.nordenia.stencil.lib.ui.util.ActionBarCustomizationUtil;
import com.nordenia.stencil.profiling.core.entity.ProfilingDetail;
import com.nordenia.stencil.profiling.core.interfaces.ProfilingInfoInterface;
import com.nordenia.stencil.profiling.ui.fragment.ProfilingFragment;

import java.util.List;

public class InitialOrderFragment extends ProductListFragment {

    /**
     * Replaced in drawActionBar, which onViewCreated calls, so it is set before onResume reads
     * JSON from it.
     */
    private EnrollmentNavegationManager enm;
    private ImageView mImgProfiling;
    private ImageView mImgProfilingAction;
    private TextView mLabProfiling;
    /**
     * Parsed in onResume; saveJson and getProfilingDetails dereference it, so they depend on
     * onResume having run.
     */
    private EnrollPojo data;
    private ProfilingDetail profilingDetails;
    @Inject private TTAHelper ttaService;
    /**
     * Optional binding, so it can stay null; it is only used inside the hasProfiling branch of
     * setProfiling.
     */
    @Inject( optional = true ) private ProfilingInfoInterface profilingInfoInterface;
    private RelativeLayout mLayoutProfilingButton;
    /**
     * Kept as a field so the same instance can be unregistered later in addBackStack and
     * onDestroyView.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        drawActionBar();
        mImgProfiling = (ImageView) view.findViewById( R.id.img_profiling);
        mImgProfilingAction = (ImageView) view.findViewById( R.id.img_next);
        mLabProfiling = (TextView) view.findViewById( R.id.lab_profiling);
        mLayoutProfilingButton = ( RelativeLayout ) view.findViewById( R.id.layout_profiling_button);

        // Where hasPP is true, the shipping method picker is disabled and removed from the layout.
        if ( Utils.hasPP(getActivity()) ) {
            shippingMethodPopupEditText.setEnabled(false);
            shippingMethodPopupEditText.setVisibility(View.GONE);
        }
    }

     @Override public void onResume() {
        super.onResume();
        // Each resume replaces the in-memory copy with what was last stored, so edits that were
        // never saved are dropped.
        data = gson.fromJson(enm.getJsonData(), EnrollPojo.class);

        InitialOrder orders = data.submitEnroll.InitialOrder;

        int shipMethodId = getShipMethodPosFromId(orders.ShipMethod);
        // A negative position leaves the picker's current option unchanged.
        if(shipMethodId >= 0) {
            shippingMethodPopupEditText.setOption(shipMethodId);
        }
        setProfiling();
     }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String memberType = getArguments().getString( "MemberType");
        // Matches non-featured products: custom1 starting with "I::" and custom5 equal to the
        // member type, which is quoted straight into the SQL literal. For MemberType R this gives
        // custom5 = 'R'.
        String selection = "products.custom1 like 'I::%' AND products.custom5 = '" + memberType + "'";

        StencilContentUri contentUri = new StencilContentUri(getActivity());
        // A local manager, separate from the field, used only to hand the current JSON to the
        // loader.
        EnrollmentNavegationManager enm = new EnrollmentNavegationManager(getActivity());
        // Rows are sorted by custom4 ascending, and the featured selection travels with the query.
        return new ProductCursorLoader(getActivity(),
                contentUri.getProductPriceUri(),
                Product.ProductsQuery.PROJECTION,
                selection , null,
                "products.custom4 ASC", false, getFeaturedProductsSelection(), enm.getJsonData());
    }

    @Override
    public String getFeaturedProductsSelection() {
        String memberType = getArguments().getString( "MemberType");
        // Featured products have custom1 starting with "I:F". The third character differs from
        // "I::", so the two selections do not overlap.
        String selection = "products.custom1 like 'I:F%'";
        selection += " AND products.custom5 = '" + memberType + "'";
        return selection;
    }

    @Override
    public String saveJson() {
        String memberType = getArguments().getString( "MemberType");

        // Creates the order on first save so the field writes below have a target.
        if(data.submitEnroll.InitialOrder == null) {
            data.submitEnroll.InitialOrder = new InitialOrder();
        }

        data.submitEnroll.InitialOrder.PriceType = memberType;

        data.submitEnroll.InitialOrder.OrderItems = getOrderItems();

        int index = shippingMethodPopupEditText.getOption();

        // An index of -1 means no ship method was picked, and any earlier ShipMethod is kept.
        if(index > -1) {
            data.submitEnroll.InitialOrder.ShipMethod = shippingMethods.get(index).id;
        }

        data.InitialOrderProducts = getOrderProducts();

        data.totals = mTotals;

        String json = gson.toJson(data);

        // Stored so the next step and the next onResume read the updated order.
        enm.setJsonData(json);
        return json;
    }

    @Override
    public void calculateTotals() {
        if(mTotals != null) {
            // These three totals are zeroed first so repeated calls do not accumulate. TotalAmount
            // is not summed in the loop.
            mTotals.initialOrderTotals.TotalAmount = 0.0;
            mTotals.initialOrderTotals.TotalPV = 0.0;
            mTotals.initialOrderTotals.SubtotalAmount = 0.0;

            List<Product> products = getOrderProducts();

            // Example: PV 10, Price 5.5, Qty 2 adds 20 to TotalPV and 11 to SubtotalAmount.
            for(Product product : products) {
                mTotals.initialOrderTotals.TotalPV += product.PV * product.Qty;
                mTotals.initialOrderTotals.SubtotalAmount += product.Price * product.Qty;
            }

            mTotals.calculate();
            mTotalsView.setTotals(mTotals, TotalsHelper.ENROLL);
        }
    }

    private void setProfiling() {
        // When profiling is off, the button's visibility and click handler are left untouched.
        if(  com.nordenia.stencil.lib.ui.util.Utils.hasProfiling(getActivity())  ) {
            mLayoutProfilingButton.setVisibility(View.VISIBLE);
            profilingDetails = getProfilingDetails ();
            // With no saved profile, the label and icon fall back to defaults and a tap opens
            // ProfilingFragment.
            if(profilingDetails == null) {
                mLabProfiling.setText(R.string.profiling__default_profiling_type);

                mImgProfiling.setImageDrawable(profilingInfoInterface.getProfileClassificationIcon(getActivity(), ""));
                mLayoutProfilingButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        com.nordenia.stencil.lib.ui.util.Utils.hideKeyboard(shippingMethodPopupEditText);
                        goToProfilingFragment();
                    }
                });
            } else {
                profilingInfoInterface.setPopupMenu( getActivity(), null, true );
                String classification = profilingDetails.profile.get("Classification");

                // Capitalises only the first letter, so "gold" becomes "Gold".
                mLabProfiling.setText(classification.substring(0, 1).toUpperCase() + classification.substring(1));
                // Null-checked because findViewById may not find img_next in the layout.
                if (mImgProfilingAction != null) {
                    mImgProfilingAction.setImageDrawable(ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_menu_menu, null));
                }
                mImgProfiling.setImageDrawable(profilingInfoInterface.getProfileClassificationIcon(getActivity(), profilingDetails.profile.get("Classification")));
                mLayoutProfilingButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        com.nordenia.stencil.lib.ui.util.Utils.hideKeyboard(shippingMethodPopupEditText);
                        profilingInfoInterface.onProfilingButtonClick( v );
                        // Registers the listener after the interface handles the tap, so returning
                        // redraws this screen.
                        addBackStack();
                    }
                });
            }
        }
    }

    private ProfilingDetail getProfilingDetails() {
        return data.profileDetails;
    }

    private void goToProfilingFragment() {
        ProfilingFragment fragment = ProfilingFragment.newInstance( false, false, true, null );
        // Only these three host types get the fragment added. For any other host nothing is shown,
        // but the listener is still registered.
        if ( getActivity() instanceof Gallery ) {
            ((Gallery) getActivity()).addFragmentOnTop(fragment);
        } else if ( getActivity() instanceof MainActivity ) {
            ((MainActivity) getActivity()).addFragmentOnTop(fragment);
        } else if ( getActivity() instanceof DynamicCatalogActivity ) {
            ((DynamicCatalogActivity) getActivity()).addFragmentOnTop(fragment);
        }
        addBackStack();
    }

    // Redraws the action bar and profiling button once the back stack returns to a single entry.
    // One listener at a time: the one an earlier call added is taken off first, and the last one
    // goes with the views.
    private void addBackStack() {
        getFragmentManager().removeOnBackStackChangedListener(backStackListener);
        backStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {

                // The null check covers callbacks that arrive once the fragment is no longer
                // attached. The redraw runs only when exactly one back-stack entry remains.
                if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() == 1) {
                    drawActionBar();
                    setProfiling();
                }
            }
        };
        getFragmentManager().addOnBackStackChangedListener(backStackListener);
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the view goes, so later back-stack changes do not redraw views that
        // no longer exist.
        getFragmentManager().removeOnBackStackChangedListener(backStackListener);
        super.onDestroyView();
    }

    private void drawActionBar() {

        // Minimum quantities come from integer resources, one for featured items and one for other
        // products.
        final int initialOrderMinQtyFeatured = getResources().getInteger(R.integer.InitialOrderMinQtyFeatured);
        final int initialOrderMinQtyMoreProducts = getResources().getInteger(R.integer.InitialOrderMinQtyMoreProducts);

        enm = new EnrollmentNavegationManager(getActivity());
        String title = enm.getFragmentTitle(this);

        ActionBarCustomizationUtil.makeActionBar(title, getString(R.string.stencil__next), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three conditions must hold before check(false) runs. If only the
                // other-products minimum fails, nothing is shown. Example: featured minimum 1 with
                // 0 featured items shows the kit-required dialog.
                if(mTotals.initialOrderTotals.SubtotalAmount >= 0 && mProductsAdapter.getTotalItems() >= initialOrderMinQtyMoreProducts && mItemsAdapter.getTotalItems() >= initialOrderMinQtyFeatured) {
                    if (check(false)) {
                        sendTTA();
                        moveToNextFragment();
                    }
                } else if(mItemsAdapter.getTotalItems() < initialOrderMinQtyFeatured) {
                    DialogFragment dialogFragment = MyAlertDialogFragment.newInstance(InitialOrderFragment.this, 1, getString(R.string.stencil__dialog_Error),
                            getString(R.string.stencil__enroll_initial_order_kit_required),
                            getString(android.R.string.ok), null);
                    showDialogOnTop(dialogFragment);

                }
            }
        }, getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restarts loader 10 instead of reusing it, so the query runs again with the current
        // arguments and JSON.
        getLoaderManager().restartLoader(10, null, this);
    }

    private void sendTTA() {
        String detailsActionParams = "orderTotal=";
        // One placeOrder entry carries the order total, such as "orderTotal=42.0".
        detailsActionParams += mTotals.total;
        String detailsKey = "ElementName=InitialOrder";
        ttaService.sendLog("placeOrder", "OrderPlacement", detailsKey, detailsActionParams , "" ,"");
        List<Product> items = mItemsAdapter.getItems();

        // Then one orderedSKU entry per featured-item line, such as "items=2;itemPrice=19.99;",
        // keyed by its Sku.
        for(Product product : items) {
            detailsKey = "ElementName=" + product.Sku;
            detailsActionParams = "items=" + product.Qty + ";";
            detailsActionParams += "itemPrice=" + product.Price + ";";
            ttaService.sendLog("orderedSKU", "OrderPlacement", detailsKey, detailsActionParams , "" ,"");
        }
    }
}
