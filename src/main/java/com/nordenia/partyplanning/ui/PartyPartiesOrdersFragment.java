/*
 * Shows the current subscriber's parties in a list read through the content resolver, with each
 * row's cart count and cart total summed from the carts table. A right-hand drawer menu, built
 * from a string array, picks a state filter. Its selection runs through getFilters to a status
 * code, and notifyChange requeries getParties with that code and refills the adapter. The last
 * filter and its menu position sit in static fields, so a recreated fragment reloads with that
 * filter and onResume re-marks the menu entry. Tapping a row opens that party's carts screen, and
 * the create button opens the party form or a data-download notice.
 */
package com.nordenia.partyplanning.ui;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.nordenia.leaplibrary.api.MobileLibraryManager;
import com.nordenia.leaplibrary.commons.device.DeviceConnection;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.leaplibrary.impl.entities.Profile;
import com.nordenia.partyplanning.core.entity.PartyEntity;
import com.nordenia.partyplanning.core.entity.PartyPojo;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.core.commons.CommonsService;
import com.nordenia.stencil.lib.core.commons.entity.Setting;
import com.nordenia.stencil.lib.core.director.TTAHelper;
import com.nordenia.stencil.lib.core.provider.StencilContentUri;
import com.nordenia.stencil.lib.ui.activity.MainActivity;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.interfaces.CartsQuery;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.interfaces.PartyQuery;
import com.nordenia.stencil.lib.ui.fragment.BaseFragment;
import com.nordenia.stencil.lib.ui.fragment.MyAlertDialogFragment;
import com.nordenia.stencil.lib.ui.resource.ListAdapterMenuRight;
import com.nordenia.stencil.lib.ui.util.ActionBarCustomizationUtil;
import com.nordenia.stencil.lib.ui.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for the party rows (onItemClick) and for its two buttons (onClick). The
 * right menu gets its own anonymous listener in onViewCreated.
 */
public class PartyPartiesOrdersFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener{


    public static final String EXTRA_FROM_CATALOGS = "fromCatalogs";
    public static final String EXTRA_CART_ID = "cartId";
    public static final String EXTRA_CART_NAME = "cartName";
    public static final String EXTRA_CART_TOTAL = "total";

    @Inject
    private TTAHelper ttaService;

    @Inject
    private Application application;

    /**
     * Read from the HIDE_PRICE boolean resource each time the view is created; when true, getView
     * hides each row's total block.
     */
    private boolean hidePriceCatalog;

    // Inject our MobileLibraryManager..
   @Inject
    private MobileLibraryManager mobileLibraryManager;

    private Button createParty;
    private ImageButton helpStatusParty;

    /**
     * Labels for the state filter entries, filled in getItemsAdapter.
     */
    private String[] orderStates;
    private PartyAdapter adapter;
    /**
     * Holds the latest query result. notifyChange replaces it, while the adapter keeps the list it
     * was first built with.
     */
    private List<PartyEntity> parties;
    private ListAdapterMenuRight listAdapterMenu;

    @Inject
    private CommonsService commonModuleManager;

    //FILTERS
    private static int SELECTED_FILTER_STATUS = -1;
    /**
     * Both filter fields are static, so they outlive this fragment instance. The status starts at
     * -1 (FILTER_ALL) and is reused by the next onViewCreated. The position starts at -1, and
     * onResume only restores a position above 0.
     */
    private static int SELECTED_FILTER_STATUS_POS = -1;

    private final int FILTER_ALL = -1;

    /**
     * Values of the party state column. getParties compares against them and getView maps each one
     * to a status icon.
     */
    public static final int STATUS_UNSYNCHRONIZED = 0;
    public static final int STATUS_SYNCHRONIZED = 1;
    public static final int STATUS_READY_CLOSE = 2;
    public static final int STATUS_CLOSE = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.party_planning__activity_view_listparty, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        hidePriceCatalog = application.getResources().getBoolean(R.bool.HIDE_PRICE);

        String title = getString(R.string.party_planning__orders_my_parties);


        // Uses the static filter rather than FILTER_ALL, so coming back to this screen keeps the
        // last chosen state.
        parties = getParties(SELECTED_FILTER_STATUS);

        // The layout id passed here is not used for rows, because getView inflates its own item
        // layout.
        adapter = new PartyAdapter(getActivity(), R.layout.stencil__activity_view_listorder_item, parties);

        ListView partyList = (ListView) view.findViewById(R.id.partyplanning__view_list_party);

        partyList.setAdapter(adapter);
        partyList.setOnItemClickListener(this);

        createParty = (Button)view.findViewById(R.id.partyplanning__new_party);
        createParty.setOnClickListener(this);

        helpStatusParty = (ImageButton)view.findViewById(R.id.partyplanning__help_party);
        helpStatusParty.setOnClickListener(this);

        //MENU RIGHT FILTER
        listAdapterMenu = getItemsAdapter();

        ((MainActivity) getActivity()).setMenuListRightAdapter(listAdapterMenu);

        // The activity's right drawer list is shared, so single-choice mode and a fresh listener
        // are set on it each time this view is created.
        ListView listView = ((MainActivity) getActivity()).getMenuListRight();
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Only items of view type 0 change the filter; a tap on any other view type is
                // ignored.
                if (listAdapterMenu.getItemViewType(position) == 0) {
                    int[] filters;
                    // updateSelectMenuRight returns the menu items with their selection after the
                    // tap, and getFilters reads the selected id. For example, tapping the entry
                    // with id 3 yields filters[0] = STATUS_CLOSE and reloads the closed parties.
                    ArrayList<ListAdapterMenuRight.ItemMenuRight> mData = updateSelectMenuRight(listAdapterMenu, position, false, orderStates.length);
                    filters = getFilters(mData);
                    notifyChange(filters[0]);
                    // Stored so that onResume can re-mark this entry after navigating back.
                    SELECTED_FILTER_STATUS_POS = position;
                }
            }
        });
        // The filter icon toggles the right (END) drawer holding the state menu, and the menu icon
        // toggles the left (START) drawer.
        ActionBarCustomizationUtil.makeActionBar(title,
                "", R.drawable.ic_filters, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                DrawerLayout dLayout = ((MainActivity) getActivity()).getDrawerLayout();
                // All drawers are closed first. The END drawer's open state then decides between
                // closing it and opening it.
                dLayout.closeDrawers();
                if (dLayout.isDrawerOpen(Gravity.END)) {
                    dLayout.closeDrawer(Gravity.END);
                } else {
                    dLayout.openDrawer(Gravity.END);
                }
            }
        }, "", R.drawable.ic_menu_menu, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                DrawerLayout dLayout = ((MainActivity) getActivity()).getDrawerLayout();
                dLayout.closeDrawers();
                if (dLayout.isDrawerOpen(Gravity.START)) {
                    dLayout.closeDrawer(Gravity.START);
                } else {
                    dLayout.openDrawer(Gravity.START);
                }
            }
        }, getActivity());

    }

    @Override
    public void onClick(View view){
        // The buttons are matched by reference against the stored fields.
        if(view == createParty){
            createParty();
        }
        else if(view == helpStatusParty){
            StatusPartyDialogFragment statusPartyDialogFragment = StatusPartyDialogFragment.newInstance();
            statusPartyDialogFragment.setHeightButton(helpStatusParty.getHeight());
            statusPartyDialogFragment.show(getFragmentManager(), StatusPartyDialogFragment.TAG);
        }
    }

    private void createParty(){

        List<Setting> settings = commonModuleManager.getSettings();
        // The creation form is blocked only when no settings are stored and the network is
        // reachable; the dialog then shows the data-download message. When offline with no
        // settings, the form still opens, flagged as an offline party.
        if (settings.size() <= 0 && DeviceConnection.networkReachable()){

            DialogFragment dialog = MyAlertDialogFragment.newInstance(
                    this, 0, null, getString(R.string.stencil__data_download),
                    getString(android.R.string.ok), null);

            showDialogOnTop(dialog);

        }else{
            CreatePartyFragment newPartyFragment = new CreatePartyFragment();
            Bundle extra = new Bundle();
            extra.putBoolean("fromParty",true);
            // isOfflineParty is the inverse of reachability, which is checked a second time here.
            if(DeviceConnection.networkReachable())
                extra.putBoolean("isOfflineParty",false);
            else
                extra.putBoolean("isOfflineParty",true);

            newPartyFragment.setArguments(extra);

            FragmentManager fm = getActivity().getSupportFragmentManager();
            // Replaces the content frame and adds the change to the back stack, so Back returns to
            // this list and onResume runs again.
            fm.beginTransaction().setCustomAnimations(
                    R.anim.slide_left_in, R.anim.slide_left_out,
                    R.anim.slide_right_in, R.anim.slide_right_out)
                    .replace(R.id.content_frame,newPartyFragment)
                    .addToBackStack(null)
                    .commit();
        }
    }


    //**************** MENU *******************
    private ListAdapterMenuRight getItemsAdapter() {

        // orderStates must be loaded here before getFilters or updateSelectMenuRight use its
        // length.
        orderStates = getResources().getStringArray(R.array.stencil__spinner_filter_state);

        // The header with id 0 comes first. With five labels, the entries get ids 1 to 5.
        ListAdapterMenuRight menuAdapter = new ListAdapterMenuRight(getActivity());

        ListAdapterMenuRight.ItemMenuRight itemMenuRight = new ListAdapterMenuRight.ItemMenuRight(0, getString(R.string.party_planning_filter_state), false);
        menuAdapter.addSectionHeaderItem(itemMenuRight);

        int pos = 1;
        for (String entry : orderStates) {

            // Entries take ids 1..n after the header's 0. Only the first entry starts selected,
            // and it maps to FILTER_ALL in getFilters.
            itemMenuRight = new ListAdapterMenuRight.ItemMenuRight(pos, entry, (pos == 1));
            menuAdapter.addItem(itemMenuRight);
            pos++;
        }

        return menuAdapter;
    }

    private int[] getFilters(ArrayList<ListAdapterMenuRight.ItemMenuRight> mData){
        // Each selected item overwrites the previous value, so when several are selected the last
        // one in list order wins.
        int filterSynchronized = 0;
        int filterCard = 0;
        int[] filters = new int[2];

        for(ListAdapterMenuRight.ItemMenuRight itemMenuRight : mData){
            if(itemMenuRight.isSelected()){

                // Ids 1 to length are state entries. Any other id, including the header's 0, falls
                // into the card branch. For example, with 5 states, id 0 gives filterCard = 0 - 6
                // = -6, which matches no case.
                if(itemMenuRight.getId() >= 1 && itemMenuRight.getId() <= orderStates.length){
                    filterSynchronized = itemMenuRight.getId();
                }
                else{
                    filterCard = itemMenuRight.getId() - (orderStates.length + 1);
                }
            }
        }
        // 4 selects every party that is not closed
        switch (filterSynchronized){
            // Id 2 gives 4, id 3 STATUS_CLOSE and id 4 STATUS_SYNCHRONIZED. An id outside 1..5,
            // or no selected item, leaves element 0 at 0, which getParties treats as state =
            // STATUS_UNSYNCHRONIZED.
            case 1:
                filters[0] = FILTER_ALL;
                break;
            case 2:
                filters[0] = PartyPojo.OPEN;
                break;
            case 3:
                filters[0] = STATUS_CLOSE;
                break;
            case 4:
                filters[0] = STATUS_SYNCHRONIZED;
                break;
            case 5:
                filters[0] = STATUS_READY_CLOSE;
                break;
        }
        // An id of length+1+k maps to case k here. With 5 states, ids 7, 8 and 9 give FILTER_ALL,
        // customer 0 and my-order 1 in element 1.
        switch (filterCard){
            case 1:
                filters[1] = FILTER_ALL;
                break;
            case 2:
                int FILTER_CUSTOMER = 0;
                filters[1] = FILTER_CUSTOMER;
                break;
            case 3:
                int FILTER_MY_ORDER = 1;
                filters[1] = FILTER_MY_ORDER;
                break;
        }
        return filters;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Position 0 and the unset -1 are skipped, so only a real entry is re-selected and the
        // drawers are closed. Otherwise the adapter is only told to redraw, which also reruns
        // every visible row's cart query.
        if(SELECTED_FILTER_STATUS_POS > 0){

            updateSelectMenuRight(listAdapterMenu, SELECTED_FILTER_STATUS_POS, false, orderStates.length);

            DrawerLayout dLayout = ((MainActivity) getActivity()).getDrawerLayout();
            dLayout.closeDrawers();

            dLayout.closeDrawer(Gravity.END);
        }else{
            adapter.notifyDataSetChanged();
        }
    }


    private List<PartyEntity> getParties(int filterSincronized) {

        // If the profile lookup throws LeapException, subscriberId stays empty and the query still
        // runs with that value.
        String subscriberId = "";
        Profile p = null;
        try {
            p = mobileLibraryManager.getProfileService().getCurrentProfile();
            subscriberId = p.subscriberId;
        } catch (LeapException e) {
            e.printStackTrace();
        }
        String selection;
        String[] selectionArgs;

        // There are three selections. FILTER_ALL drops the state condition, PartyPojo.OPEN
        // excludes STATUS_CLOSE, and any other value must equal state; for example,
        // STATUS_SYNCHRONIZED binds state = "1". Each selection excludes party_id 0.
        if(filterSincronized == FILTER_ALL){
            selection = "subscriber_id=? AND party_id!=?";
            selectionArgs = new String[]{subscriberId, "0"};
        }else{

            if(filterSincronized == PartyPojo.OPEN){
                // every state except closed
                selection = "subscriber_id=? AND state !=? AND party_id!=?";
                selectionArgs = new String[]{subscriberId, String.valueOf(STATUS_CLOSE), "0"};
            }else {
                selection = "subscriber_id=? AND state =? AND party_id!=?";
                selectionArgs = new String[]{subscriberId, String.valueOf(filterSincronized), "0"};
            }
        }

        StencilContentUri stencilContentUri = new StencilContentUri(getActivity());

        List<PartyEntity> list = new ArrayList<PartyEntity>();

        // Rows come back sorted by name. A null cursor yields an empty list.
        Cursor c = getActivity().getContentResolver().query(stencilContentUri.getPartiesUri(), PartyQuery.PROJECTION, selection, selectionArgs,  "name ASC");

        if(c != null){
            while(c.moveToNext()){

                PartyEntity partyEntity = new PartyEntity();

                // Columns are read by index 1 to 7 of PartyQuery.PROJECTION, so the projection
                // order must match these fields. Index 0 is not read.
                partyEntity.partyId = c.getLong(1);
                partyEntity.subscriberId = c.getString(2);
                partyEntity.state = c.getInt(3);
                partyEntity.name = c.getString(4);
                partyEntity.host = c.getString(5);
                partyEntity.jsonData = c.getString(6);
                partyEntity.creationDate = c.getLong(7);

                list.add(partyEntity);
            }
            c.close();
        }
        return list;
    }

    /**
     * Counts the carts rows for one party and sums column 4, parsed as a double, returning both as
     * strings. For example, carts of 10.5 and 4.25 give {"2", "14.75"}, and no carts give {"0",
     * "0.0"}. Non-numeric text in column 4 makes parseDouble throw NumberFormatException.
     */
    private String[] getCardQuantityAndTotal(long partyId){

        int quantityCard = 0;
        double totalCard = 0;

        StencilContentUri stencilContentUri = new StencilContentUri(getActivity());

        String selection = "party_id=?";

        Cursor c = getActivity().getContentResolver().query(stencilContentUri.getCartsUri(), CartsQuery.PROJECTION, selection, new String[]{String.valueOf(partyId)}, null);

        if(c != null){

            while(c.moveToNext()){
                quantityCard++;
                totalCard = totalCard + Double.parseDouble(c.getString(4));
            }
            c.close();
        }

        String[] total = new String[2];
        total[0] = String.valueOf(quantityCard);
        total[1] = String.valueOf(totalCard);

        return  total;
    }

    private class PartyAdapter extends ArrayAdapter<PartyEntity> {

        private final LayoutInflater inflater;

        public PartyAdapter(Context context, int textViewResourceId, List<PartyEntity> objects) {

            super(context, textViewResourceId, objects);
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Child views are found once, when a row is inflated, and cached as tags keyed by
            // their own ids. Recycled rows read them back from the tags without calling
            // findViewById.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.party_planning__view_listo_party_item, parent, false);

                convertView.setTag(R.id.partyplanning__name, convertView.findViewById(R.id.partyplanning__name));
                convertView.setTag(R.id.partyplanning_host, convertView.findViewById(R.id.partyplanning_host));
                convertView.setTag(R.id.partyplanning__quantity_cards, convertView.findViewById(R.id.partyplanning__quantity_cards));
                convertView.setTag(R.id.partyplanning__date_party, convertView.findViewById(R.id.partyplanning__date_party));
                convertView.setTag(R.id.linear_total, convertView.findViewById(R.id.linear_total));
                convertView.setTag(R.id.partyplanning__status, convertView.findViewById(R.id.partyplanning__status));
                convertView.setTag(R.id.partyplanning__price, convertView.findViewById(R.id.partyplanning__price));
                convertView.setTag(R.id.partyplanning__price_cents,convertView.findViewById(R.id.partyplanning__price_cents));
            }

            View linearTotal = (View) convertView.getTag(R.id.linear_total);
            TextView name = (TextView) convertView.getTag(R.id.partyplanning__name);
            TextView host = (TextView) convertView.getTag(R.id.partyplanning_host);
            TextView quantityCards = (TextView) convertView.getTag(R.id.partyplanning__quantity_cards);
            TextView creationDate = (TextView) convertView.getTag(R.id.partyplanning__date_party);
            ImageView status = (ImageView) convertView.getTag(R.id.partyplanning__status);
            TextView price = (TextView) convertView.getTag(R.id.partyplanning__price);
            TextView cents = (TextView) convertView.getTag(R.id.partyplanning__price_cents);

            PartyEntity partyEntity = getItem(position);

            name.setText(partyEntity.name);
            host.setText(partyEntity.host);

            // Runs a carts query for every row each time it is bound. The returned strings are
            // parsed back into numbers.
            String[] totalsCard = getCardQuantityAndTotal(partyEntity.partyId);
            int cards = Integer.parseInt(totalsCard[0]);
            double totalCards = Double.parseDouble(totalsCard[1]);

            // The total is turned back into text, and parts 0 and 1 of the result fill the price
            // and cents views.
            String[] numberParts = NumberUtils.getDecimalNumberParts(String.valueOf(totalCards));
            String priceValue = numberParts[0];
            String centsValue = numberParts[1];

            String qCards;
            // Exactly one cart uses the singular label; zero or more than one use the plural.
            if(cards == 1) {
                qCards = cards + " " + getResources().getString(R.string.party_planning__myparties_carro);
            }
            else {
                qCards = cards + " " + getResources().getString(R.string.party_planning__myparties_carros);
            }

            quantityCards.setText(qCards);
            // The date shown is PartyDate from the stored JSON, parsed with gson, not the
            // creationDate column.
            PartyPojo party = gson.fromJson(partyEntity.jsonData, PartyPojo.class);
            String date = party.PartyDate;
            creationDate.setText(date);
            // There is no default case, so a state outside 0 to 3 leaves whatever icon the
            // recycled view last showed.
            switch (partyEntity.state){
                case PartyPartiesOrdersFragment.STATUS_UNSYNCHRONIZED:
                    status.setImageResource(R.drawable.ic_status_unsynchronized);
                    break;
                case PartyPartiesOrdersFragment.STATUS_SYNCHRONIZED:
                    status.setImageResource(R.drawable.ic_status_synchronized);
                    break;
                case PartyPartiesOrdersFragment.STATUS_READY_CLOSE:
                    status.setImageResource(R.drawable.ic_status_ready);
                    break;
                case PartyPartiesOrdersFragment.STATUS_CLOSE:
                    status.setImageResource(R.drawable.ic_status_closed);
                    break;
            }

            if (hidePriceCatalog){
                linearTotal.setVisibility(View.GONE);
            } else {
                linearTotal.setVisibility(View.VISIBLE);
                String priceLab = getString(R.string.stencil__currency_symbol)+ " " + priceValue;
                price.setText(priceLab);
                cents.setText(centsValue);
            }
            return convertView;
        }
    }

    private void notifyChange(int filterSynchronized) {

        // The adapter keeps the list it was built with, so the fresh result is copied into it
        // through clear and addAll. The filter value is then saved statically for the next view
        // creation.
        parties = getParties(filterSynchronized);
        adapter.clear();
        adapter.addAll(parties);
        adapter.notifyDataSetChanged();
        SELECTED_FILTER_STATUS = filterSynchronized;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Passes the id, name and state under the Party_* keys to the carts screen, which is
        // pushed onto the back stack like the create form.
        PartyEntity partyEntity = (PartyEntity) parent.getItemAtPosition(position);

        PartyCardsOrderFragment partyCardsOrderFragment = new PartyCardsOrderFragment();

        long partyId = partyEntity.partyId;
        String name = partyEntity.name;
        int status = partyEntity.state;

        Bundle extra = new Bundle();
        extra.putLong("Party_ID",partyId);
        extra.putString("Party_Name",name);
        extra.putInt("Party_Status",status);

        partyCardsOrderFragment.setArguments(extra);

        FragmentManager fm = getActivity().getSupportFragmentManager();
        fm.beginTransaction().setCustomAnimations(
                R.anim.slide_left_in, R.anim.slide_left_out,
                R.anim.slide_right_in, R.anim.slide_right_out)
                .replace(R.id.content_frame,partyCardsOrderFragment)
                .addToBackStack(null).commit();
    }
}
