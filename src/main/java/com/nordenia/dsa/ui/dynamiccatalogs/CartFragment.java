/*
 * Shows one saved catalog cart and lets the user change item quantities, item prices and the
 * cart's overall total, then hands the cart to a checkout flow. Reads come from a content provider
 * filtered by cart_id: cart items, the cart row and member prices. Writes go through
 * DynamicCatalogService. After each change the fragment reloads the items, rewrites the total and
 * cents TextViews, calls notifyRefresh for any registered cart-list listeners and recomputes the
 * red/yellow/green margin light from the displayed total. The editTextSelected,
 * priceLayoutSelected and priceViewSelected fields are shared by the total editor and every row's
 * price editor, so opening one editor closes the one open before it. onViewCreated must run first,
 * since it reads the arguments and config resources, builds the adapter and attaches every
 * handler.
 */
package com.nordenia.dsa.ui.dynamiccatalogs;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.inject.Inject;
import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.leaplibrary.api.MobileLibraryManager;
import com.nordenia.leaplibrary.commons.device.DeviceConnection;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.leaplibrary.impl.entities.Profile;
import com.nordenia.networkbuilder.core.cashcarry.OrderNavegationManager;
import com.nordenia.networkbuilder.core.cashcarry.PrivateOrderNavegationManager;
import com.nordenia.networkbuilder.ui.cashcarry.order.OrderInfoFragment;
import com.nordenia.networkbuilder.ui.cashcarry.order.PrivateOrderInfoFragment;
import com.nordenia.stencil.lib.core.authenticator.AuthenticatorService;
import com.nordenia.stencil.lib.core.catalogs.entity.CustomerTypes;
import com.nordenia.stencil.lib.core.catalogs.entity.ProductItem;
import com.nordenia.stencil.lib.core.director.TTAHelper;
import com.nordenia.stencil.lib.core.dynamiccatalogs.DynamicCatalogService;
import com.nordenia.stencil.lib.core.provider.StencilContentUri;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.DynamicCatalogListFragment;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.SendCartFragment;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.interfaces.CartItemsQuery;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.interfaces.CartsQuery;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.interfaces.PriceQuery;
import com.nordenia.stencil.lib.ui.fragment.BaseFragment;
import com.nordenia.stencil.lib.ui.fragment.BaseFragmentActivity;
import com.nordenia.stencil.lib.ui.gallery3d.Gallery;
import com.nordenia.stencil.lib.ui.util.NumberUtils;
import com.nordenia.stencil.lib.ui.widget.PopupEditText;

import java.util.ArrayList;
import java.util.List;

public class CartFragment extends BaseFragment{


    /**
     * Argument keys read in onViewCreated. The total is split into whole and cents parts by
     * NumberUtils. The catalog id, name and title use the literal keys "catalogId", "name" and
     * "title", not constants.
     */
    public static final String EXTRA_CART_ID = "cartId";
    public static final String EXTRA_CART_NAME = "cartName";
    public static final String EXTRA_CART_TOTAL = "total";
    /**
     * Read with getInt, so a missing value gives 0, which matches neither DYNAMIC_CATALOG nor
     * DYNAMIC_CATALOG_LIST.
     */
    public static final String EXTRA_TYPE_DYNAMICCATALOG = "type";




    private Button mBtnSend;
    private ListView cartItemsList;
    private CartItemsAdapter adapter;
    /**
     * Filter value for every provider query and every service call in this class; it stays null
     * when the fragment has no arguments.
     */
    private String cartId;
    private String cartName;
    /**
     * Used once, for the first total shown before notifyChange replaces it.
     */
    private String cartTotal;
    private String catalogId, catalogName, catalogTitle;
    /**
     * total and cents hold the whole and fractional parts of the cart total. The close handler and
     * getSpecialMarginPercentage read them back joined with ".", so their text is the value those
     * methods act on.
     */
    private TextView total, cents, totalTitle;
    /**
     * Optional callbacks. notifyRefresh calls whichever of the two is non-null, so the fragment
     * works with either host, with both, or with neither.
     */
    private DynamicCatalogFragment.RefreshCartContentListener refreshContentListener;
    private DynamicCatalogListFragment.RefreshCartListContentListener refreshListContentListener;
    private TextView titleTv;
    /**
     * Cached cart items, replaced by getCartItems after most writes. The adapter keeps the list
     * object it was built with, so notifyChange has to copy a newer list into the adapter.
     */
    private List<ProductItem> items;
    private PopupEditText editPriceTotal;
    private ImageView imageEditPriceTotal;
    private ImageView imageResetPriceTotal;

    /**
     * The edit box that is currently open (null until the first edit) and the two views it
     * replaced. The next editor to open makes these visible again before it records its own views.
     */
    private View editTextSelected;
    private View priceViewSelected;
    private View priceLayoutSelected;


    /** Views for the margin indicator light **/
    private LinearLayout layoutLight;
    /**
     * Margin light images; setIndicator turns exactly one of the three on and the other two off.
     */
    private ImageView imageRed;
    private ImageView imageYellow;
    private ImageView imageGreen;

    /**
     * Discount percentages from a resource array. Every row reads indices 0, 1 and 2, so the array
     * needs at least three entries.
     */
    private String[] percentages;

    /** Member price list **/
    private String memberPrice;

    /**
     * Together these set the yellow band of the margin light: acceptable ± tolerance. With 30 and
     * 5, a margin above 35 is green, below 25 is red, and 25 to 35 inclusive is yellow.
     */
    private int acceptableMarginPercentage;
    private int tolerancePercentage;

    /**
     * hidePriceCatalog hides all price and total text. hideEditPrice hides the margin light and
     * the edit icons, and it also stops the long press from opening the discount panel.
     */
    private boolean hidePriceCatalog;
    private boolean hideEditPrice;

    /**
     * DYNAMIC_CATALOG or DYNAMIC_CATALOG_LIST. It only decides the "sendCart" value passed to
     * SendCartFragment.
     */
    private int typeDynamicCatalog;

    public static final int DYNAMIC_CATALOG = 1;
    public static final int DYNAMIC_CATALOG_LIST = 2;
    /** Services for dynamic catalog **/
    @Inject
    private DynamicCatalogService dynamicCatalogService;

    /** TTA Service **/
    @Inject
    private TTAHelper ttaService;

    /**
     * Supplies validatePurchaseExpiration, which the Send button checks before anything else.
     */
    @Inject
    private AuthenticatorService authenticatorService;

    /**
     * Source of the config resources read in onViewCreated.
     */
    @Inject
    private Application application;

    /**
     * Used only to fetch the current profile in isUserAnonymous.
     */
    @Inject
    private MobileLibraryManager mobileLibraryManager;


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; cart
     * data comes in through arguments instead.
     */
    public CartFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        return inflater.inflate(R.layout.stencil__activity_dynamiccatalog_cart, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Config values are read on every view creation, before any handler or getView can use
        // them.
        hidePriceCatalog = Boolean.valueOf(application.getResources().getBoolean(R.bool.HIDE_PRICE));
        hideEditPrice = Boolean.valueOf(application.getResources().getBoolean(R.bool.HIDE_EDIT_PRICE));
        acceptableMarginPercentage = application.getResources().getInteger(R.integer.ACCEPTABLE_MARGIN_PERCENTAGE);
        tolerancePercentage = application.getResources().getInteger(R.integer.TOLERANCE_PERCENTAGE);

        // percentages feed the row discount labels and prices. memberPrice names the price list
        // that getAmountProduct filters on.
        percentages = application.getResources().getStringArray(R.array.PERCENTAGE_LISTS);
        memberPrice = application.getResources().getString(R.string.MEMBER_PRICE);
        // Default total shown when no arguments are given
        String priceValue = "0";
        String centsValue = "00";


        Bundle args = getArguments();
        if (args != null) {
            cartId = args.getString(EXTRA_CART_ID);
            cartName = args.getString(EXTRA_CART_NAME);
            cartTotal = args.getString(EXTRA_CART_TOTAL);
            catalogId = args.getString("catalogId");
            catalogName = args.getString("name");
            catalogTitle = args.getString("title");
            typeDynamicCatalog = args.getInt(EXTRA_TYPE_DYNAMICCATALOG);

            // Index 0 goes to the whole-number view and index 1 to the cents view. The same
            // convention holds for every getDecimalNumberParts call in this class.
            String[] numberParts = NumberUtils.getDecimalNumberParts(cartTotal);
            priceValue = numberParts[0];
            centsValue = numberParts[1];
        }
        // Loaded before the adapter is built, because the adapter is constructed on this list.
        items = this.getCartItems(cartId);

        titleTv = (TextView) view.findViewById(R.id.stencil__title_textview);
        adapter = new CartItemsAdapter(getActivity(), R.layout.stencil__view_cart_item, items);
        cartItemsList = (ListView) view.findViewById(R.id.stencil_cart_items_list);
        cartItemsList.setAdapter(adapter);
        totalTitle = (TextView) view.findViewById(R.id.titleSendCartTextView);
        total = (TextView) view.findViewById(R.id.stencil__total_textview);
        cents = (TextView) view.findViewById(R.id.stencil__total_cents_textview);
        imageEditPriceTotal = (ImageView) view.findViewById(R.id.stencil__dynamic_edit_price_total_image);
        imageResetPriceTotal = (ImageView) view.findViewById(R.id.stencil__dynamic_reset_price_total_image);

        // The total edit icon starts "off". notifyChange then sets it from the comparison between
        // the stored total and the item sum.
        imageEditPriceTotal.setImageResource(R.drawable.ic_edit_price_off);

        // Opens the total editor. It restores whatever editor was open, records the total's views
        // as the open set, and swaps the total text for the edit box with the keyboard shown.
        imageEditPriceTotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /** when make click in the another edit get back to initial state**/
                if(editTextSelected != null){
                    editTextSelected.setVisibility(View.GONE);
                    priceLayoutSelected.setVisibility(View.VISIBLE);
                    priceViewSelected.setVisibility(View.VISIBLE);
                }

                // Recorded so that the next editor to open can make total and cents visible again.
                editTextSelected = editPriceTotal;
                priceLayoutSelected = total;
                priceViewSelected = cents;


                total.setVisibility(View.GONE);
                cents.setVisibility(View.GONE);
                editPriceTotal.setVisibility(View.VISIBLE);
                editPriceTotal.requestFocus();
                //keyboard show
                showKeyboard();


            }
        });

        // Drops a hand-edited total. It sums price × qty over freshly loaded items, stores that
        // sum as the cart total and displays it. For example, items 2 × 5.0 and 1 × 3.5 give 13.5.
        imageResetPriceTotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageEditPriceTotal.setImageResource(R.drawable.ic_edit_price_off);
                // On phones the edit and reset icons take turns in the same place. On tablets the
                // edit icon stays visible and only its drawable changes.
                if(!isTablet())
                    imageEditPriceTotal.setVisibility(View.VISIBLE);
                imageResetPriceTotal.setVisibility(View.GONE);
                items = getCartItems(cartId);
                Double totalGeneral = 0.0;
                for (ProductItem productItem : items) {
                    totalGeneral = totalGeneral + Double.parseDouble(productItem.price) * Integer.parseInt(productItem.qty);
                }
                // Stored as String.valueOf of the double, so a sum of 13.5 is saved as "13.5".
                dynamicCatalogService.updateTotalCarts(cartId, String.valueOf(totalGeneral));
                String[] numberParts = NumberUtils.getDecimalNumberParts(String.valueOf(totalGeneral));
                String priceValue = numberParts[0];
                String centsValue = numberParts[1];
                total.setText(priceValue);
                cents.setText(centsValue);
                // setIndicator reads the total and cents text, so it has to run after setText has
                // written the new values.
                notifyRefresh();
                setIndicator();
            }
        });

        layoutLight = (LinearLayout) view.findViewById(R.id.stencil__layout_light);
        imageRed = (ImageView) view.findViewById(R.id.stencil__light_red);
        imageYellow = (ImageView) view.findViewById(R.id.stencil__light_yellow);
        imageGreen = (ImageView) view.findViewById(R.id.stencil__light_green);

        // Hides the light row and the total edit icon. The rows check hideEditPrice themselves in
        // getView.
        if(hideEditPrice){
            layoutLight.setVisibility(View.GONE);
            imageEditPriceTotal.setVisibility(View.GONE);
        }

        // Looked up after the edit-icon handler is attached. That handler reads the field only on
        // a click, by which time it is set.
        editPriceTotal = (PopupEditText) view.findViewById(R.id.stencil__dynamic_edit_price_total_edit);
        // On Done, the total goes back to text and the typed value is applied. A non-empty
        // positive value is stored as the new total and marked as edited if it differs from the
        // item sum. A non-positive or empty value falls back to the item sum.
        editPriceTotal.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Other editor actions skip the block but still refresh the listeners and the
                // light. Returning false lets the default editor handling continue.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard(editPriceTotal);
                    total.setVisibility(View.VISIBLE);
                    cents.setVisibility(View.VISIBLE);
                    editPriceTotal.setVisibility(View.GONE);
                    String newPrice = editPriceTotal.getText().toString();
                    String[] numberParts = null;
                    if (newPrice.length() > 0) {
                        numberParts = NumberUtils.getDecimalNumberParts(newPrice);
                        // Only positive input is kept. Anything else falls through to the same
                        // recompute-from-items path used for empty input.
                        if(NumberUtils.isPositive(numberParts)) {
                            double totalGeneral = 0.0;
                            for (ProductItem productItem : items) {
                                totalGeneral += Double.parseDouble(productItem.price) * Integer.parseInt(productItem.qty);
                            }
                            // The typed total is compared exactly with the item sum. With a sum of
                            // 13.5, typing "13.5" leaves the icons "off", while typing "12" turns
                            // the edit icon "on" and shows reset.
                            double totalEdited = Double.parseDouble(newPrice);
                            if (totalGeneral == totalEdited) {
                                imageEditPriceTotal.setImageResource(R.drawable.ic_edit_price_off);
                                imageResetPriceTotal.setVisibility(View.GONE);
                                if(!isTablet())
                                    imageEditPriceTotal.setVisibility(View.VISIBLE);
                            } else {
                                imageEditPriceTotal.setImageResource(R.drawable.ic_edit_price_on);
                                imageResetPriceTotal.setVisibility(View.VISIBLE);
                                if(!isTablet())
                                    imageEditPriceTotal.setVisibility(View.GONE);
                            }
                            // Stores the typed text unchanged, not a reformatted number.
                            dynamicCatalogService.updateTotalCarts(cartId, newPrice);
                        } else {
                            imageEditPriceTotal.setImageResource(R.drawable.ic_edit_price_off);
                            imageResetPriceTotal.setVisibility(View.GONE);
                            if(!isTablet())
                                imageEditPriceTotal.setVisibility(View.VISIBLE);
                            // Non-positive input reloads the items and stores their sum, the same
                            // as the reset icon does.
                            items = getCartItems(cartId);
                            Double totalGeneral = 0.0;
                            for (ProductItem productItem : items) {
                                totalGeneral = totalGeneral + Double.parseDouble(productItem.price) * Integer.parseInt(productItem.qty);
                            }
                            dynamicCatalogService.updateTotalCarts(cartId, String.valueOf(totalGeneral));
                            numberParts = NumberUtils.getDecimalNumberParts(String.valueOf(totalGeneral));
                        }
                    } else {
                        imageEditPriceTotal.setImageResource(R.drawable.ic_edit_price_off);
                        imageResetPriceTotal.setVisibility(View.GONE);
                        if(!isTablet())
                            imageEditPriceTotal.setVisibility(View.VISIBLE);
                        items = getCartItems(cartId);
                        Double totalGeneral = 0.0;
                        for (ProductItem productItem : items) {
                            totalGeneral = totalGeneral + Double.parseDouble(productItem.price) * Integer.parseInt(productItem.qty);
                        }
                        dynamicCatalogService.updateTotalCarts(cartId, String.valueOf(totalGeneral));
                        numberParts = NumberUtils.getDecimalNumberParts(String.valueOf(totalGeneral));
                    }
                    // Every branch inside the Done path assigns numberParts before it is read
                    // here.
                    String priceValue = numberParts[0];
                    String centsValue = numberParts[1];

                    total.setText(priceValue);
                    cents.setText(centsValue);
                }
                // Runs for every editor action, after any new total has been displayed, because
                // setIndicator reads that text.
                notifyRefresh();
                setIndicator();
                return false;
            }
        });


        // Shows the total from the arguments at first; notifyChange at the end of onViewCreated
        // replaces it with the stored or computed total.
        if (hidePriceCatalog) {
            totalTitle.setVisibility(View.GONE);
            total.setVisibility(View.GONE);
            cents.setVisibility(View.GONE);
        } else {
            totalTitle.setVisibility(View.VISIBLE);
            total.setVisibility(View.VISIBLE);
            cents.setVisibility(View.VISIBLE);

            total.setText(priceValue);
            cents.setText(centsValue);
        }


        /** Delete icon **/


        ImageView deleteIv = (ImageView)view.findViewById(R.id.stencil__delete_imageview);
        // Deletion is not immediate: deleteCart asks for confirmation first.
        deleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCart(cartId);
            }
        });


        /** Close icon **/
        ImageView closeIv = (ImageView)view.findViewById(R.id.stencil__close_imageview);
        // Saves the displayed total back to storage, joined as whole + "." + cents (for example
        // "13" and "50" become "13.50"), then tells the listeners and pops this fragment.
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)  {
                String newTotal = total.getText().toString() + "." + cents.getText().toString();
                dynamicCatalogService.updateTotalCarts(cartId,newTotal);
                notifyRefresh();
                closeFragment();
            }
        });

        /**Button send**/
        mBtnSend = (Button) view.findViewById(R.id.stencil__checkout_background);
        // A true result from validatePurchaseExpiration blocks sending and raises the purchase
        // notice, through the Gallery activity if that is the host or through BaseFragmentActivity
        // otherwise. Otherwise the cart is sent when the network is reachable, and a no-connection
        // dialog is shown when it is not.
        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                if (authenticatorService.validatePurchaseExpiration()) {
                    if (getActivity() instanceof Gallery) {
                        ((Gallery) getActivity()).notifyPurchase();
                    } else {
                        BaseFragmentActivity.notifyPurchase();
                    }
                } else {
                    if (DeviceConnection.networkReachable()) {
                        openSendCreateCart();
                    } else {
                        showDialog();
                    }

                }
            }
        });

        // refreshViews sets Send from the initial load. notifyChange reloads and sets the title,
        // icons and total. setIndicator must come last because it reads the total text that
        // notifyChange writes.
        refreshViews();
        notifyChange();
        setIndicator();
    }

    /**
     * Does nothing for an empty cart. The cashCarry flag is checked first, then hasNetworkbuilder,
     * giving three routes: an order-info screen, SendCartFragment, or session data left for the
     * activity after a back press.
     */
    private void openSendCreateCart() {
        if(adapter.getCount()>0){
            FragmentActivity ctx  = getActivity();
            FragmentManager fm = ctx.getSupportFragmentManager();

            boolean hasNB = getResources().getBoolean(R.bool.hasNetworkbuilder);
            boolean hasCashCarry = getResources().getBoolean(R.bool.cashCarry);
            // cashCarry takes precedence, so hasNB is not consulted when it is true.
            if(hasCashCarry) {
                String jsonData = getJsonItems();
                // Anonymous and signed-in users get different navigation managers and order
                // fragments, but the same JSON. Both branches cast the host to Gallery, so this
                // route requires that activity.
                if (isUserAnonymous()) {
                    OrderNavegationManager enm = new OrderNavegationManager(getActivity());
                    enm.setJsonData(jsonData);
                    OrderInfoFragment orderInfoFragment = new OrderInfoFragment();
                    ((Gallery) getActivity()).addFragment(orderInfoFragment);
                }else{
                    PrivateOrderNavegationManager enm = new PrivateOrderNavegationManager(getActivity());
                    enm.setJsonData(jsonData);
                    PrivateOrderInfoFragment privateOrderInfoFragment = new PrivateOrderInfoFragment();
                    ((Gallery) getActivity()).addFragment(privateOrderInfoFragment);

                }

            }else if (!hasNB){
                // commit() writes synchronously. TO_NB is set to false on this route and true on
                // the hasNB route.
                ctx.getSharedPreferences("Session", Context.MODE_PRIVATE).edit().putBoolean("TO_NB", false).commit();
                SendCartFragment sendCartFragment = new SendCartFragment();
                Bundle bundle = new Bundle();
                bundle.putString("catalogId", catalogId);
                bundle.putString("cartId", cartId);
                bundle.putString("cartName",cartName);
                bundle.putBoolean("fromCatalogs", true);
                bundle.putString("name", catalogName);

                // The list variant passes 3 and every other type passes 1, including the 0 that
                // results when no type argument was given.
                if(typeDynamicCatalog == DYNAMIC_CATALOG_LIST){
                    bundle.putInt("sendCart", 3);
                }else{
                    bundle.putInt("sendCart", 1);
                }

                bundle.putString("title", catalogTitle);
                // The extras are built from the cached items field with "0" and the cart id; they
                // are not reloaded here.
                bundle.putString("CART_EXTRAS", com.nordenia.partyplanning.core.checkout.JsonExtraData.getJsonItems(items, "0", cartId));
                sendCartFragment.setArguments(bundle);
                // Added over content_frame and placed on the back stack, so Back returns to this
                // cart.
                fm.beginTransaction().
                        add(R.id.content_frame,sendCartFragment).addToBackStack(null).commit();

            }
            else {
                // Clear the back stack
                for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                    // popBackStackImmediate with null and INCLUSIVE empties the whole stack on the
                    // first call. The loop condition then reads a count of 0 and the loop ends.
                    fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                String jsonData = getJsonItems();

                // The flag and the JSON are committed as two separate edits to the "Session"
                // preferences before the back press is sent to the activity.
                ctx.getSharedPreferences("Session", Context.MODE_PRIVATE).edit().putBoolean("TO_NB", true).commit();
                ctx.getSharedPreferences("Session", Context.MODE_PRIVATE).edit().putString("TO_NB_DATA", jsonData).commit();
                ctx.onBackPressed();
            }

        }


    }

    /**
     * Builds {CartId, Order:{OrderItems:[...]}, TOTALS:{...}} from the cached items. Each item
     * gets its Sku, its integer Qty, its own current price and zeros for the other figures. Only
     * "subtotal" is computed; every other TOTALS entry is 0.0. The edited cart total is not used
     * here.
     */
    private String getJsonItems(){
        JsonObject json = new JsonObject();
        json.addProperty("CartId", cartId);

        JsonObject orderJson = new JsonObject();
        double subTotal =0;
        JsonArray orderItemsJsonArray = new JsonArray();
        for (ProductItem productItem : items) {
            JsonObject orderItemJson = new JsonObject();
            orderItemJson.addProperty("Sku",productItem.sku);
            orderItemJson.addProperty("Qty",Integer.parseInt(productItem.qty));
            // Placeholder values for the network builder properties
            orderItemJson.addProperty("PV",0);
            orderItemJson.addProperty("AvailQty",0);
            orderItemJson.addProperty("UV",0);
            orderItemJson.addProperty("BkOdrQty",0);

            orderItemJson.addProperty("Price",Double.parseDouble(productItem.price));
            orderItemsJsonArray.add(orderItemJson);

            // Uses per-item prices. Items 2 × "5.0" and 1 × "3.5" give a subtotal of 13.5,
            // whatever total is displayed.
            subTotal+=Integer.parseInt(productItem.qty)*Double.parseDouble(productItem.price);
        }

        orderJson.add("OrderItems",orderItemsJsonArray);
        json.add("Order",orderJson);

        JsonObject totalsJson = new JsonObject();

        totalsJson.addProperty("initialOrderTaxesAmount",0.0);
        totalsJson.addProperty("total",0.0);
        totalsJson.addProperty("totalUv",0.0);
        totalsJson.addProperty("initialOrderTaxesPercent",0.0);
        totalsJson.addProperty("initialOrderPv",0.0);
        totalsJson.addProperty("subtotal",subTotal);
        totalsJson.addProperty("initialOrderShippingCost",0.0);
        totalsJson.addProperty("autoshipOrderTaxesPercent",0.0);
        totalsJson.addProperty("autoshipOrderPv",0.0);
        totalsJson.addProperty("initialOrderShipTaxPercent",0.0);
        totalsJson.addProperty("initialOrderShippingTax",0.0);
        totalsJson.addProperty("autoshipOrderShipTaxPercent",0.0);
        totalsJson.addProperty("autoshipOrderShippingCost",0.0);
        totalsJson.addProperty("initialOrderSubtotal",0.0);
        totalsJson.addProperty("initialOrderTotal",0.0);
        totalsJson.addProperty("autoshipOrderShippingTax",0.0);
        totalsJson.addProperty("autoshipOrderUv",0.0);
        totalsJson.addProperty("autoshipOrderSubtotal",0.0);
        totalsJson.addProperty("initialOrderUv",0.0);
        totalsJson.addProperty("autoshipOrderTotal",0.0);
        totalsJson.addProperty("totalPv",0.0);
        totalsJson.addProperty("autoshipOrderTaxesAmount",0.0);

        json.add("TOTALS",totalsJson);

        return json.toString();
    }


    /**
     * Returns a new list of every item row whose cart_id matches, in the provider's order. It is
     * empty when there are no rows.
     */
    private List<ProductItem> getCartItems(String cartId){
        StencilContentUri content = new StencilContentUri(getActivity());
        List<ProductItem> list = new ArrayList<ProductItem>();

        String selection = "cart_id=?";

        Cursor cursor = getActivity().getContentResolver().query(content.getCartItemsUri(), CartItemsQuery.PROJECTION, selection, new String[]{cartId}, null);

        while(cursor.moveToNext()) {
            // Columns are read by position, so these indices must follow the order of
            // CartItemsQuery.PROJECTION. If that projection changes, the constructor arguments
            // have to be remapped to match.
            ProductItem item = new ProductItem(cursor.getString(5), cursor.getString(1), cursor.getString(6), cursor.getString(3), cursor.getString(4) , cursor.getString(2), cursor.getString(7));
            list.add(item);
        }
        if(cursor != null)
            cursor.close();

        return list;
    }

    /**
     * Shows the stored cart total (column 4 of CartsQuery.PROJECTION) and updates the light.
     * Unlike notifyChange, it does not reload the adapter and does not compare the stored total
     * with the item sum.
     */
    private void notifyChangeItemTotalGeneral(){
        StencilContentUri content = new StencilContentUri(getActivity());

        String selectSql = "cart_id=?";
        Cursor cursor = getActivity().getContentResolver().query(content.getCartsUri(), CartsQuery.PROJECTION, selectSql, new String[]{cartId}, null);

        String totalGerenal = "";
        if(cursor.moveToNext()) {
            totalGerenal = cursor.getString(4);
        }
        cursor.close();
        String[] numberParts = NumberUtils.getDecimalNumberParts(totalGerenal);
        total.setText(numberParts[0]);
        cents.setText(numberParts[1]);

        setIndicator();
    }

    /**
     * Function to delete a order based of the cartId
     * @param cartId
     */
    private void deleteCart(final String cartId) {
        // The delete action sits on the negative button and "no" on the positive one. Cancelling
        // just closes the dialog and leaves the data untouched.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())

                // Set Dialog Icon
                .setIcon(android.R.drawable.ic_dialog_alert)

                        // Set Dialog Message
                .setMessage(R.string.stencil__catalog_delete_order)

                        // Delete button
                .setNegativeButton(R.string.stencil__catalog_yes_delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String where = "cart_id=?";

                        // Both deletes filter by the same cart_id: the item rows are removed
                        // first, then the cart row.
                        StencilContentUri content = new StencilContentUri(getActivity());

                        //delete cartitem
                        getActivity().getContentResolver().delete(content.getCartItemsUri(), where, new String[]{cartId});
                        //delete cart
                        getActivity().getContentResolver().delete(content.getCartsUri(), where, new String[]{cartId});

                        String detailActionParams = ";action=delete;";
                        // Records the deletion through ttaService with fixed arguments and no cart
                        // details.
                        ttaService.sendLog("UseFeature", "List", "0", detailActionParams, "" , "");

                        /** Refresh the buttons **/
                        notifyRefresh();
                        // Listeners are told first, so the cart lists update before this fragment
                        // is popped.
                        closeFragment();
                    }
                })

                        // Cancel button
                .setPositiveButton(android.R.string.no, null).create();
        dialog.show();
    }

    /**
     * Sets the listener notified when the cart content changes.
     * @param listener
     */
    public void setRefreshCartContentListener(DynamicCatalogFragment.RefreshCartContentListener listener) {
        refreshContentListener = listener;
    }

    /**
     * Registers the callback for DynamicCatalogListFragment hosts. It can be set together with the
     * other listener.
     */
    public void setRefreshCartListContentListener(DynamicCatalogListFragment.RefreshCartListContentListener listener) {
        refreshListContentListener = listener;
    }

    /**
     * Notifies the registered listeners that the cart list changed.
     */
    private void notifyRefresh() {
        // Each listener is optional and is called only when it is set.
        if (refreshContentListener != null) {
            refreshContentListener.refreshCartList();
        }

        if (refreshListContentListener != null) {
            refreshListContentListener.refreshCartList();
        }
    }

    /**
     * Method to enable or not the Send Button
     */
    private void refreshViews() {
        // Send is enabled only while the adapter has at least one row. This runs at creation and
        // after each row decrement, so removing the last unit of the last item disables it.
        if(adapter.getCount() > 0) {
            mBtnSend.setEnabled(true);
        } else {
            mBtnSend.setEnabled(false);

        }
    }

    /**
     * Does nothing without a cart id. Otherwise it reloads the items into the adapter, sets the
     * title with the total quantity, and chooses the displayed total and icon states by comparing
     * the stored total with the sum of price × qty.
     */
    private void notifyChange() {
        /** Check for data **/
        if (cartId != null && cartId.length() > 0) {


            /**Adapter (update) **/
            items = getCartItems(cartId);
            adapter.clear();
            adapter.addAll(items);
            adapter.notifyDataSetChanged();

            /** Text fields (update) **/

            double totalProducts = 0;
            int totalItems = 0;
            for (ProductItem productItem : items) {
                // Counts units, not rows: items with qty 2 and qty 1 give "(3 items)" through the
                // format string.
                totalItems += Integer.parseInt(productItem.qty);
                totalProducts += Double.parseDouble(productItem.price) * Integer.parseInt(productItem.qty);
            }

            //Set the tile like a CartName (X items)
            titleTv.setText(getResources().
                    getString(R.string.stencil__catalog_dimamic_title,
                            cartName,
                            totalItems));

            StencilContentUri content = new StencilContentUri(getActivity());

            String selectSql = "cart_id=?";
            Cursor cursor = getActivity().getContentResolver().query(content.getCartsUri(), CartsQuery.PROJECTION, selectSql, new String[]{cartId}, null);

            double totalGerenal = 0;
            if(cursor.moveToNext()) {
                // Column 4 of CartsQuery.PROJECTION holds the stored total; it stays 0 when no
                // cart row exists.
                totalGerenal = Double.parseDouble(cursor.getString(4));
            }
            cursor.close();
            String[] numberParts;



            // A positive stored total that differs from the item sum is a hand-edited total and is
            // shown as is. Otherwise the sum is shown. For example, stored 12.0 with a sum of 13.5
            // shows 12.0.
            if(totalGerenal > 0 && totalGerenal != totalProducts){
                numberParts  = NumberUtils.getDecimalNumberParts(String.valueOf(totalGerenal));
            }else {
                numberParts  = NumberUtils.getDecimalNumberParts(String.valueOf(totalProducts));
            }

            // Tablets keep the edit icon visible and only switch its drawable. Phones swap the
            // edit icon for the reset icon.
            if(isTablet()) {/** when is a tablet **/
                if (totalGerenal == totalProducts) {
                    imageEditPriceTotal.setImageResource(R.drawable.ic_edit_price_off);
                    imageResetPriceTotal.setVisibility(View.GONE);
                } else {
                    imageEditPriceTotal.setImageResource(R.drawable.ic_edit_price_on);
                    imageResetPriceTotal.setVisibility(View.VISIBLE);
                }
            }else{/** when is a smartphone **/
                if (totalGerenal == totalProducts) {
                    imageEditPriceTotal.setImageResource(R.drawable.ic_edit_price_off);
                    imageEditPriceTotal.setVisibility(View.VISIBLE);
                    imageResetPriceTotal.setVisibility(View.GONE);
                } else {
                    imageEditPriceTotal.setImageResource(R.drawable.ic_edit_price_on);
                    imageEditPriceTotal.setVisibility(View.GONE);
                    imageResetPriceTotal.setVisibility(View.VISIBLE);
                }
            }


            total.setText(numberParts[0]);
            cents.setText(numberParts[1]);

        }
    }

    private void closeFragment(){
        // Pops the top back-stack entry at once, so the previous screen shows before the click
        // handler returns.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        fm.popBackStackImmediate();
    }

    /**
     * Informs the user only: the single button dismisses the dialog and does not retry sending.
     */
    private void showDialog()
    {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.stencil__myoder_not_connection_title)
                        // Set Dialog Message
                .setMessage(R.string.stencil__myoder_not_connection_message)
                        // Positive button
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    /**
     * One row per ProductItem. Each row's subviews are cached as view tags keyed by their ids, and
     * every bind attaches new listeners that capture that row's item and views.
     */
    private class CartItemsAdapter extends ArrayAdapter<ProductItem> {
        private final LayoutInflater inflater;

        public CartItemsAdapter(Context context, int textViewResourceId, List<ProductItem> objects) {
            super(context, textViewResourceId, objects);
            inflater = LayoutInflater.from(context);
        }

        public View getView(final int i, View view, ViewGroup viewGroup) {
            View v = view;

            // Only new rows are inflated and tagged. A recycled row already has its tags.
            // setTag(int, Object) requires resource-id keys, which these are.
            if (v == null) {
                v = inflater.inflate(R.layout.stencil__view_cart_item, viewGroup, false);
                v.setTag(R.id.stencil__layout_parent, v.findViewById(R.id.stencil__layout_parent));
                v.setTag(R.id.layout_percentage, v.findViewById(R.id.layout_percentage));
                v.setTag(R.id.layout_percentage_1, v.findViewById(R.id.layout_percentage_1));
                v.setTag(R.id.layout_percentage_2, v.findViewById(R.id.layout_percentage_2));
                v.setTag(R.id.layout_percentage_3, v.findViewById(R.id.layout_percentage_3));
                v.setTag(R.id.layout_price, v.findViewById(R.id.layout_price));
                v.setTag(R.id.stencil__dynamic_catalog_detail_title, v.findViewById(R.id.stencil__dynamic_catalog_detail_title));
                v.setTag(R.id.stencil__dynamic_catalog_detail_image, v.findViewById(R.id.stencil__dynamic_catalog_detail_image));
                v.setTag(R.id.stencil__dynamic_catalog_detail_price_title, v.findViewById(R.id.stencil__dynamic_catalog_detail_price_title));
                v.setTag(R.id.textViewPriceViewPrice, v.findViewById(R.id.textViewPriceViewPrice));
                v.setTag(R.id.stencil__dynamic_catalog_cents, v.findViewById(R.id.stencil__dynamic_catalog_cents));
                v.setTag(R.id.stencil__dynamic_catalog_detail_sku, v.findViewById(R.id.stencil__dynamic_catalog_detail_sku));
                v.setTag(R.id.stencil__dynamic_catalog_quantity, v.findViewById(R.id.stencil__dynamic_catalog_quantity));
                v.setTag(R.id.stencil__dynamic_catalog_delete, v.findViewById(R.id.stencil__dynamic_catalog_delete));
                v.setTag(R.id.stencil__dynamic_catalog_buyer_type, v.findViewById(R.id.stencil__dynamic_catalog_buyer_type));
                v.setTag(R.id.percent_1, v.findViewById(R.id.percent_1));
                v.setTag(R.id.percent_2, v.findViewById(R.id.percent_2));
                v.setTag(R.id.percent_3, v.findViewById(R.id.percent_3));
                v.setTag(R.id.stencil__dynamic_edit_price, v.findViewById(R.id.stencil__dynamic_edit_price));
                v.setTag(R.id.stencil__dynamic_reset_price, v.findViewById(R.id.stencil__dynamic_reset_price));
                v.setTag(R.id.stencil__edit_price, v.findViewById(R.id.stencil__edit_price));
            }
            final LinearLayout layoutParent = (LinearLayout)v.getTag(R.id.stencil__layout_parent);
            final LinearLayout layoutPercentages = (LinearLayout)v.getTag(R.id.layout_percentage);
            final RelativeLayout layoutPercentage1 = (RelativeLayout) v.getTag(R.id.layout_percentage_1);
            final RelativeLayout layoutPercentage2 = (RelativeLayout) v.getTag(R.id.layout_percentage_2);
            final RelativeLayout layoutPercentage3 = (RelativeLayout) v.getTag(R.id.layout_percentage_3);
            final LinearLayout layoutPrice = (LinearLayout)v.getTag(R.id.layout_price);
            final ImageView picture = (ImageView)v.getTag(R.id.stencil__dynamic_catalog_detail_image);
            final TextView title = (TextView)v.getTag(R.id.stencil__dynamic_catalog_detail_title);
            final TextView priceTitle = (TextView)v.getTag(R.id.stencil__dynamic_catalog_detail_price_title);
            final TextView priceRow = (TextView)v.getTag(R.id.textViewPriceViewPrice);
            final TextView centsRow = (TextView)v.getTag(R.id.stencil__dynamic_catalog_cents);
            final TextView sku = (TextView)v.getTag(R.id.stencil__dynamic_catalog_detail_sku);
            final TextView qty = (TextView)v.getTag(R.id.stencil__dynamic_catalog_quantity);
            final ImageView deletePic = (ImageView)v.getTag(R.id.stencil__dynamic_catalog_delete);
            final LinearLayout buyerTypeLinearlayout = (LinearLayout)v.getTag(R.id.stencil__dynamic_catalog_buyer_type);
            final PopupEditText editPriceText = (PopupEditText)v.getTag(R.id.stencil__edit_price);
            final TextView percentage1 = (TextView) v.getTag(R.id.percent_1);
            final TextView percentage2 = (TextView) v.getTag(R.id.percent_2);
            final TextView percentage3 = (TextView) v.getTag(R.id.percent_3);

            // Labels show "%" followed by the configured value, and the same three values drive
            // the discount buttons below.
            percentage1.setText("%"+percentages[0]);
            percentage2.setText("%"+percentages[1]);
            percentage3.setText("%"+percentages[2]);

            // Comes from the adapter's own list, which notifyChange refills after every reload.
            final ProductItem item = getItem(i);

            /** Linear price **/
            final ImageView editPriceImage = (ImageView) v.getTag(R.id.stencil__dynamic_edit_price);
            final ImageView resetPriceImage = (ImageView) v.getTag(R.id.stencil__dynamic_reset_price);

            // The edit state is decided by comparing price and originPrice as text with equals,
            // not as numbers.
            if(!hideEditPrice){
                if(isTablet()) {
                    if (item.price.equals(item.originPrice)) {
                        editPriceImage.setImageResource(R.drawable.ic_edit_price_off);
                        resetPriceImage.setVisibility(View.GONE);
                    } else {
                        editPriceImage.setImageResource(R.drawable.ic_edit_price_on);
                        resetPriceImage.setVisibility(View.VISIBLE);
                    }
                }else{
                    if (item.price.equals(item.originPrice)) {
                        editPriceImage.setImageResource(R.drawable.ic_edit_price_off);
                        editPriceImage.setVisibility(View.VISIBLE);
                        resetPriceImage.setVisibility(View.GONE);
                    } else {
                        editPriceImage.setImageResource(R.drawable.ic_edit_price_on);
                        editPriceImage.setVisibility(View.GONE);
                        resetPriceImage.setVisibility(View.VISIBLE);
                    }
                }
            }

            String[] numberParts = NumberUtils.getDecimalNumberParts(item.price);


            CustomerTypes.fillBuyerTypeLinearlayout(buyerTypeLinearlayout, item.discriminator);

            String priceValue = numberParts[0];
            String centsValue = numberParts[1];

            if(item.drawablePath != null && !item.drawablePath.isEmpty()){
                // The bitmap is decoded from the file path on the UI thread each time the row
                // binds.
                picture.setImageBitmap(BitmapFactory.decodeFile(item.drawablePath));
            }
            title.setText(item.title);

            if(hidePriceCatalog) {
                priceTitle.setVisibility(View.GONE);
                priceRow.setVisibility(View.GONE);
                centsRow.setVisibility(View.GONE);
            } else {

                priceTitle.setVisibility(View.VISIBLE);
                priceRow.setVisibility(View.VISIBLE);
                centsRow.setVisibility(View.VISIBLE);

                priceRow.setText(priceValue);
                centsRow.setText(centsValue);
            }


            sku.setText(item.sku);
            // Quantities show at least two digits: 3 becomes "03" and 12 stays "12".
            qty.setText(String.format("%02d",Integer.parseInt(item.qty)));

            // A tap adds one unit. The new quantity is written, the items are reloaded, and the
            // total is recomputed from them, which discards any hand-edited total; that is why the
            // total edit icon is turned "off".
            layoutParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageEditPriceTotal.setImageResource(R.drawable.ic_edit_price_off);
                    item.qty = String.valueOf(Integer.parseInt(item.qty) + 1);

                    qty.setText(String.format("%02d",Integer.parseInt(item.qty)));
                    // The four-argument update keeps the item's current price.
                    dynamicCatalogService.updateCartItem(cartId, item.sku, item.price, item.qty);


                    items = getCartItems(cartId);
                    dynamicCatalogService.updateTotalCarts(cartId, items);
                    notifyChange();
                    notifyRefresh();
                    setIndicator();
                }
            });
            // The long press is registered only when price editing is enabled.
            if(!hideEditPrice){
                // Returning true consumes the long press, so the tap handler that adds one unit
                // does not also run when the finger lifts.
                layoutParent.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        layoutPercentages.setVisibility(View.VISIBLE);
                        if(!isTablet())
                            picture.setVisibility(View.GONE);
                        return true;
                    }
                });
            }


            // Removes one unit. Going from 1 to 0 deletes the item row, and any other count
            // updates it. The total is then recomputed from the items, and refreshViews disables
            // Send if the cart is now empty.
            deletePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageEditPriceTotal.setImageResource(R.drawable.ic_edit_price_off);
                    item.qty = String.valueOf(Integer.parseInt(item.qty) - 1);
                    qty.setText(String.format("%02d",Integer.parseInt(item.qty)));

                    if (Integer.parseInt(item.qty) == 0) {
                        dynamicCatalogService.deleteCartItem(cartId, item.sku, item.price, "1", "0",items);
                    } else {
                        dynamicCatalogService.updateCartItem(cartId, item.sku, item.price, item.qty, "0", items);
                    }
                    // Recomputed from a fresh load, so the item just deleted or reduced is already
                    // reflected in the sum.
                    dynamicCatalogService.updateTotalCarts(cartId, getCartItems(cartId));
                    notifyChange();
                    notifyRefresh();
                    refreshViews();
                }
            });


            // Opens this row's price editor the same way the total editor opens. The price title
            // becomes INVISIBLE so it keeps its space, while the price layout becomes GONE. An
            // open discount panel is closed and the picture is shown again.
            editPriceImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    /** when make click in the another edit get back to initial state**/
                    if(editTextSelected != null){
                        editTextSelected.setVisibility(View.GONE);
                        priceLayoutSelected.setVisibility(View.VISIBLE);
                        priceViewSelected.setVisibility(View.VISIBLE);
                    }

                    editTextSelected = editPriceText;
                    priceLayoutSelected = layoutPrice;
                    priceViewSelected = priceTitle;


                    layoutPrice.setVisibility(View.GONE);
                    priceTitle.setVisibility(View.INVISIBLE);
                    editPriceText.setVisibility(View.VISIBLE);
                    editPriceText.requestFocus();
                    showKeyboard();

                    // isShown is true only when the panel and all its ancestors are visible.
                    if(layoutPercentages.isShown()){
                        layoutPercentages.setVisibility(View.GONE);
                        picture.setVisibility(View.VISIBLE);
                    }

                }
            });

            // Restores originPrice in memory, in storage and on screen. The total is then
            // recomputed from the items and shown through notifyChangeItemTotalGeneral, so a
            // hand-edited total is replaced.
            resetPriceImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    editPriceImage.setImageResource(R.drawable.ic_edit_price_off);
                    if(!isTablet())
                        editPriceImage.setVisibility(View.VISIBLE);
                    resetPriceImage.setVisibility(View.GONE);
                    item.price = item.originPrice;

                    String[] numberParts = NumberUtils.getDecimalNumberParts(item.originPrice);
                    dynamicCatalogService.updateCartItem(cartId, item.sku, item.originPrice, item.qty);

                    String priceValue = numberParts[0];
                    String centsValue = numberParts[1];
                    priceRow.setText(priceValue);
                    centsRow.setText(centsValue);

                    /** update the total of the order**/
                    items = getCartItems(cartId);
                    dynamicCatalogService.updateTotalCarts(cartId, items);
                    notifyChangeItemTotalGeneral();
                    notifyRefresh();
                    setIndicator();
                }
            });

            // Sets the price to originPrice minus percentages[0] percent of it. With origin 20 and
            // 10, that is 20 - 2 = 18.0, stored as "18.0". The captured item is not changed here;
            // notifyChange refills the adapter with reloaded items that carry the stored price.
            layoutPercentage1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    double priceCalculate = Double.parseDouble(item.originPrice);
                    priceCalculate -= (Double.parseDouble(percentages[0]) / 100) * priceCalculate;
                    dynamicCatalogService.updateCartItem(cartId, item.sku, String.valueOf(priceCalculate), item.qty);

                    String[] numberParts = NumberUtils.getDecimalNumberParts(String.valueOf(priceCalculate));
                    String priceValue = numberParts[0];
                    String centsValue = numberParts[1];

                    priceRow.setText(priceValue);
                    centsRow.setText(centsValue);

                    layoutPercentages.setVisibility(View.GONE);
                    picture.setVisibility(View.VISIBLE);

                    /** update the total of the order**/
                    items = getCartItems(cartId);
                    dynamicCatalogService.updateTotalCarts(cartId, items);
                    notifyChange();
                    setIndicator();
                }
            });


            // Same as the first option, using percentages[1]. With origin 50 and 15, the price
            // becomes 50 - 7.5 = 42.5.
            layoutPercentage2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    double priceCalculate = Double.parseDouble(item.originPrice);
                    priceCalculate -= (Double.parseDouble(percentages[1]) / 100) * priceCalculate;
                    dynamicCatalogService.updateCartItem(cartId, item.sku, String.valueOf(priceCalculate), item.qty);

                    String[] numberParts = NumberUtils.getDecimalNumberParts(String.valueOf(priceCalculate));
                    String priceValue = numberParts[0];
                    String centsValue = numberParts[1];

                    priceRow.setText(priceValue);
                    centsRow.setText(centsValue);

                    layoutPercentages.setVisibility(View.GONE);
                    picture.setVisibility(View.VISIBLE);

                    /** update the total of the order**/
                    items = getCartItems(cartId);
                    dynamicCatalogService.updateTotalCarts(cartId, items);
                    notifyChange();
                    setIndicator();
                }
            });


            // Same as the first option, using percentages[2], always taken off originPrice rather
            // than the current price.
            layoutPercentage3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    double priceCalculate = Double.parseDouble(item.originPrice);
                    priceCalculate -= (Double.parseDouble(percentages[2]) / 100) * priceCalculate;
                    dynamicCatalogService.updateCartItem(cartId, item.sku, String.valueOf(priceCalculate), item.qty);

                    String[] numberParts = NumberUtils.getDecimalNumberParts(String.valueOf(priceCalculate));
                    String priceValue = numberParts[0];
                    String centsValue = numberParts[1];

                    priceRow.setText(priceValue);
                    centsRow.setText(centsValue);

                    layoutPercentages.setVisibility(View.GONE);
                    picture.setVisibility(View.VISIBLE);

                    /** update the total of the order**/
                    items = getCartItems(cartId);
                    dynamicCatalogService.updateTotalCarts(cartId, items);
                    notifyChange();
                    setIndicator();
                }
            });

            // On Done, the row returns to its price view and the typed price is applied. A
            // positive value equal to originPrice (compared part by part) counts as a reset. Any
            // other positive value is stored as typed. Non-positive or empty input restores
            // originPrice. The total is then recomputed from the items.
            editPriceText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    if(actionId == EditorInfo.IME_ACTION_DONE) {
                        hideKeyboard(editPriceText);
                        layoutPrice.setVisibility(View.VISIBLE);
                        priceTitle.setVisibility(View.VISIBLE);
                        editPriceText.setVisibility(View.GONE);
                        // Shows the picture again in case the long-press panel hid it on a phone.
                        if(!picture.isShown())
                            picture.setVisibility(View.VISIBLE);

                        String newPrice = editPriceText.getText().toString();
                        String[] numberParts = null;
                        if(newPrice.length() > 0){
                            numberParts = NumberUtils.getDecimalNumberParts(newPrice);
                            if(NumberUtils.isPositive(numberParts)){
                                // NumberUtils.equals compares the split parts, not the raw
                                // strings.
                                if(NumberUtils.equals(numberParts, NumberUtils.getDecimalNumberParts(item.originPrice))) {
                                    editPriceImage.setImageResource(R.drawable.ic_edit_price_off);
                                    resetPriceImage.setVisibility(View.GONE);
                                    if (!isTablet())
                                        editPriceImage.setVisibility(View.VISIBLE);
                                    item.price = item.originPrice;
                                }else{
                                    editPriceImage.setImageResource(R.drawable.ic_edit_price_on);
                                    resetPriceImage.setVisibility(View.VISIBLE);
                                    if (!isTablet())
                                        editPriceImage.setVisibility(View.GONE);
                                    // The typed text is stored without reformatting, and later
                                    // equals checks in getView compare against that text.
                                    item.price = newPrice;}
                            }else{
                                numberParts = NumberUtils.getDecimalNumberParts(item.originPrice);
                                editPriceImage.setImageResource(R.drawable.ic_edit_price_off);
                                resetPriceImage.setVisibility(View.GONE);
                                if (!isTablet())
                                    editPriceImage.setVisibility(View.VISIBLE);
                                item.price = item.originPrice;
                            }
                            dynamicCatalogService.updateCartItem(cartId, item.sku, item.price, item.qty);

                        }else{
                            editPriceImage.setImageResource(R.drawable.ic_edit_price_off);
                            resetPriceImage.setVisibility(View.GONE);
                            if(!isTablet())
                                editPriceImage.setVisibility(View.VISIBLE);
                            item.price = item.originPrice;
                            numberParts = NumberUtils.getDecimalNumberParts(item.originPrice);
                            dynamicCatalogService.updateCartItem(cartId, item.sku, item.originPrice, item.qty);
                        }
                        String priceValue = numberParts[0];
                        String centsValue = numberParts[1];
                        priceRow.setText(priceValue);
                        centsRow.setText(centsValue);

                        /** update the total of the order**/
                        items = getCartItems(cartId);
                        dynamicCatalogService.updateTotalCarts(cartId, items);
                        notifyChangeItemTotalGeneral();
                        notifyRefresh();
                        setIndicator();
                    }
                    // Returning false lets the default editor handling still run.
                    return false;
                }
            });

            return v;
        }
    }

    @Override
    public void onResume() {
        // The action bar is hidden on every resume, but only when the activity has one and it is
        // showing.
        super.onResume();
        /** hide the action bar **/
        if(getActivity() != null && getActivity().getActionBar() != null){
            if(getActivity().getActionBar().isShowing())
                getActivity().getActionBar().hide();
        }

    }


    /**
     * This function return the margin percentage based in the products
     */
    private double getSpecialMarginPercentage1(){
        double suggestedMarginTotal = 0;
        double specialMarginTotal = 0;
        List<ProductItem> items = getCartItems(cartId);
        for(ProductItem productItem : items){
            double basePrice = Double.parseDouble(productItem.originPrice);
            double secondaryPrice = getAmountProduct(productItem.sku);
            double modifiedPrice = Double.parseDouble(productItem.price);
            if(basePrice != modifiedPrice){
                modifiedPrice = Double.parseDouble(productItem.originPrice);
            }

            double suggestedMargin = basePrice - secondaryPrice;
            double specialMargin = modifiedPrice - secondaryPrice;

            suggestedMarginTotal += suggestedMargin;
            specialMarginTotal += specialMargin;
        }
        double totalCart = getTotal();
        String totalNow = total.getText().toString();
        String centsNow = cents.getText().toString();

        double modifiedTotal = Double.parseDouble(totalNow + "." + centsNow);
        double specialMarginPercentage;
        if(modifiedTotal != totalCart){
            specialMarginPercentage = ((modifiedTotal / suggestedMarginTotal) * 100) ;
        }else{
            specialMarginPercentage = (specialMarginTotal / suggestedMarginTotal) * 100;
        }
        return specialMarginPercentage;
    }

    /** Margin percentage of the cart against the suggested margin **/
    private double getSpecialMarginPercentage(){
        // Sums three figures, each weighted by qty: the suggested margin (originPrice minus member
        // price), the member price and the current price. getAmountProduct returns 0 for a SKU
        // without a member-price row.
        double suggestedMarginTotal = 0;
        List<ProductItem> items = getCartItems(cartId);

        double totalSecondaryPrice = 0;
        double totalModifiedPrice = 0.0;
        for(ProductItem productItem : items){
            double basePrice = Double.parseDouble(productItem.originPrice);
            double secondaryPrice = getAmountProduct(productItem.sku);
            double modifiedPrice = Double.parseDouble(productItem.price);

            double suggestedMargin = basePrice - secondaryPrice;
            suggestedMarginTotal += Integer.parseInt(productItem.qty)* suggestedMargin;

            totalSecondaryPrice += Integer.parseInt(productItem.qty)* secondaryPrice;
            totalModifiedPrice += Integer.parseInt(productItem.qty)* modifiedPrice;
        }


        // The stored total is compared with the total read from the text views, so callers must
        // update those views before calling setIndicator.
        double totalCart = getTotal();
        String totalNow = total.getText().toString();
        String centsNow = cents.getText().toString();

        double modifiedTotal = Double.parseDouble(totalNow + "." + centsNow);

        double specialMarginPercentage;

        if(modifiedTotal != totalCart){
            // The margin compares the cart's profit over member prices with the suggested margin.
            // Suggested margin, member and modified totals are all weighted by qty. With origin
            // 10, member 6, price 9 and qty 1: (9 - 6) * 100 / 4 = 75.
            specialMarginPercentage = ((modifiedTotal - totalSecondaryPrice) * 100) / suggestedMarginTotal;
        }else{
            // When the displayed total matches the stored one, per-item prices are used. With
            // origin 10, member 6, price 8 and qty 2: (16 - 12) × 100 / 8 = 50.
            specialMarginPercentage = ((totalModifiedPrice - totalSecondaryPrice) * 100) / suggestedMarginTotal;
        }

        return specialMarginPercentage;
    }

    /**
     *  Function to hide a keyboard of the editText
     */
    private void hideKeyboard(PopupEditText editText){
        // Uses the edit box's window token, so the box must still be attached to a window.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     *  Function to show the keyboard
     */
    private void showKeyboard(){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's state; the editors call it right after requestFocus
        // on their edit box.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     *  Function to get the total of the cart
     */
    private double getTotal(){
        // Returns the stored total from column 4 of the cart row, parsed as a double.
        StencilContentUri content = new StencilContentUri(getActivity());

        String selectSql = "cart_id=?";
        Cursor cursor = getActivity().getContentResolver().query(content.getCartsUri(), CartsQuery.PROJECTION, selectSql, new String[]{cartId}, null);

        String totalGerenal = "";
        if(cursor.moveToNext()) {
            totalGerenal = cursor.getString(4);
        }
        cursor.close();
        return Double.parseDouble(totalGerenal);
    }


    /**
     * Function to get the amount of the product
     * @param sku
     */
    private double getAmountProduct(String sku){
        // Looks up the price of this SKU in the price list named by memberPrice and reads column 1
        // of PriceQuery.PROJECTION. It returns 0.0 when no row matches.
        StencilContentUri content = new StencilContentUri(getActivity());

        String selectSql = "sku=? AND priceList=?";
        Cursor cursor = getActivity().getContentResolver().query(content.getPriceUri(), PriceQuery.PROJECTION, selectSql, new String[]{sku,memberPrice}, null);

        String amountProduct = "";
        if(cursor.moveToNext()) {
            amountProduct = cursor.getString(1);
        }
        cursor.close();
        return amountProduct.length() > 0 ? Double.parseDouble(amountProduct):0.0;
    }


    /**
     *  This function is to make a light Control between percentages
     */
    private void setIndicator(){
        // Green above acceptable + tolerance, red below acceptable - tolerance, yellow otherwise,
        // bounds included. With 30 and 5, a margin of 50 is green, 20 is red and 25 is yellow.
        double specialMarginPercentage = getSpecialMarginPercentage();
        if(specialMarginPercentage > acceptableMarginPercentage + tolerancePercentage){
            imageRed.setImageResource(R.drawable.ic_light_red_off);
            imageYellow.setImageResource(R.drawable.ic_light_yellow_off);
            imageGreen.setImageResource(R.drawable.ic_light_green_on);
        }else if(specialMarginPercentage < acceptableMarginPercentage - tolerancePercentage){
            imageRed.setImageResource(R.drawable.ic_light_red_on);
            imageYellow.setImageResource(R.drawable.ic_light_yellow_off);
            imageGreen.setImageResource(R.drawable.ic_light_green_off);
        }else{
            imageRed.setImageResource(R.drawable.ic_light_red_off);
            imageYellow.setImageResource(R.drawable.ic_light_yellow_on);
            imageGreen.setImageResource(R.drawable.ic_light_green_off);
        }
    }

    /**
     * Function to verify if the buyer is anonymous or not
     */
    private boolean isUserAnonymous(){
        // True only when the current profile has a non-empty anonymousId. A LeapException is
        // printed and the method returns false.
        boolean uerAnonymous = false;
        try {

            Profile profile = mobileLibraryManager.getProfileService().getCurrentProfile();
            if (profile.anonymousId != null && !profile.anonymousId.equals("")) {
                uerAnonymous = true;
            }

        } catch (LeapException e) {
            e.printStackTrace();
        }

        return uerAnonymous;
    }
}
