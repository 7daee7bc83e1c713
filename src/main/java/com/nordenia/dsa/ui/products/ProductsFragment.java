/*
 * Shows a searchable, re-sortable list of products of one Product.Type, given to newInstance as a
 * fragment argument. onViewCreated reads that type and uses it to pick the action bar title and
 * set up the sort buttons. onActivityCreated restarts loader 201, whose ProductLoader runs behind
 * a progress dialog. onLoadFinished then wraps the result in a ProductsAdapter sorted by name.
 * After that, typing in the search box filters the adapter, and each sort button re-sorts it with
 * one of the comparator fields and turns its own text blue.
 */
package com.nordenia.dsa.ui.products;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.nordenia.dsa.core.products.Product;
import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.dsa.ui.htmlviewver.WebAppInterface;
import com.nordenia.stencil.lib.core.resources.ResourcesService;
import com.nordenia.stencil.lib.ui.activity.MainActivity;
import com.nordenia.stencil.lib.ui.fragment.BaseFragment;
import com.nordenia.stencil.lib.ui.fragment.MyProgressDialogFragment;
import com.nordenia.stencil.lib.ui.util.ActionBarCustomizationUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ProductsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<Product>>, SearchView.OnQueryTextListener {
    /**
     * Bundle key shared by newInstance, which writes the type, and onViewCreated, which reads it
     * back.
     */
    private static final String ARG_PRODUCT_TYPE = "product_type";
    @Inject private ResourcesService resourceService;
    protected Button totalsBtn;
    protected ListView productsList;
    protected ProductsAdapter mProductsAdapter;
    private DialogFragment progress;
    private SearchView searchView;
    /**
     * Filled in onViewCreated, which runs before onActivityCreated, so the type is already set
     * when the loader and adapter are built.
     */
    private Product.Type mType;
    /**
     * The host activity cast to MainActivity in onAttach and handed to each ProductsAdapter; any
     * other host class makes the cast throw ClassCastException.
     */
    private MainActivity myContext;

    public static ProductsFragment newInstance(Product.Type mType) {

        ProductsFragment f = new ProductsFragment();
        Bundle args = new Bundle();
        // The type goes into the arguments Bundle rather than a field, so it is still there when
        // the system recreates the fragment through its no-arg constructor.
        args.putSerializable(ARG_PRODUCT_TYPE, mType);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        myContext = (MainActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.stencil__fragment_products, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mType = (Product.Type) getArguments().getSerializable(ARG_PRODUCT_TYPE);

        // Stays null for any type other than the three handled below.
        String titleActionbar = null;
        if (mType == Product.Type.ELS) {

            titleActionbar = getString(R.string.stencil__item_els);
        } else if (mType == Product.Type.SESIONS) {

            titleActionbar = getString(R.string.stencil__item_sessions);
        } else if (mType == Product.Type.EVALUATE) {
            titleActionbar = getString(R.string.stencil__item_evaluations);
        }

        ActionBarCustomizationUtil.makeActionBar(titleActionbar, null, com.nordenia.stencil.lib.R.drawable.ic_search, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clearing the query fires onQueryTextChange with an empty string, which clears
                // the adapter filter, so both showing and hiding the box bring back the unfiltered
                // list.
                searchView.setQuery("", false);

                if (searchView.getVisibility() != View.VISIBLE) {
                    searchView.setVisibility(View.VISIBLE);
                    searchView.requestFocus();

                } else {
                    searchView.setVisibility(View.GONE);
                }
            }
        }, getActivity());

        productsList = view.findViewById(R.id.stencil__products_list);
        searchView = view.findViewById(R.id.stencil__products_searchview);
        searchView.setVisibility(View.GONE);
        // The query text field inside SearchView has no public id, so it is looked up by its
        // platform resource name in order to turn its text white.
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = searchView.findViewById(id);
        textView.setTextColor(Color.WHITE);
        searchView.setOnQueryTextListener(this);


        final Button filter1 = view.findViewById(R.id.stencil__products_filter1);
        final Button filter2 = view.findViewById(R.id.stencil__products_filter2);
        final Button filter3 = view.findViewById(R.id.stencil__products_filter3);

        // The buttons are wired only when the layout has all three; otherwise the list keeps the
        // order set in onLoadFinished.
        if (filter1 != null && filter2 != null && filter3 != null) {

            filter1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For every type the first button sorts by name. Each handler then makes its
                    // own button blue and the others grey.
                    mProductsAdapter.sort(sessionNameComparator);

                    filter1.setTextColor(getResources().getColor(R.color.stencil__blue));
                    filter2.setTextColor(getResources().getColor(R.color.stencil__greyligth));
                    filter3.setTextColor(getResources().getColor(R.color.stencil__greyligth));
                }
            });


            // ELS lists offer three sort keys: session name, company and booth.
            if (mType == Product.Type.ELS) {
                filter1.setText(R.string.stencil__product_session_filter);
                filter2.setText(R.string.stencil__product_company_filter);
                filter3.setText(R.string.stencil__product_booth_filert);

                filter2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        mProductsAdapter.sort(companyNameComparator);

                        filter1.setTextColor(getResources().getColor(R.color.stencil__greyligth));
                        filter2.setTextColor(getResources().getColor(R.color.stencil__blue));
                        filter3.setTextColor(getResources().getColor(R.color.stencil__greyligth));


                    }
                });

                filter3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mProductsAdapter.sort(boothComparator);

                        filter1.setTextColor(getResources().getColor(R.color.stencil__greyligth));
                        filter2.setTextColor(getResources().getColor(R.color.stencil__greyligth));
                        filter3.setTextColor(getResources().getColor(R.color.stencil__blue));

                    }
                });

            } else if (mType == Product.Type.SESIONS || mType == Product.Type.EVALUATE) {
                // Session and evaluation lists sort by name or date only, so the third button is
                // hidden.
                filter1.setText(R.string.stencil__product_session_filter);
                filter2.setText(R.string.stencil__product_date_filter);
                filter3.setVisibility(View.GONE);

                filter2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        mProductsAdapter.sort(dateComparator);

                        filter1.setTextColor(getResources().getColor(R.color.stencil__greyligth));
                        filter2.setTextColor(getResources().getColor(R.color.stencil__blue));
                        filter3.setTextColor(getResources().getColor(R.color.stencil__greyligth));

                    }
                });


            }

        }


    }


    @Override
    public void onLoadFinished(Loader<List<Product>> loader, List<Product> data) {


        // A new adapter is built on each load, so any earlier search filter or chosen sort is
        // replaced. The list starts sorted by name.
        mProductsAdapter = new ProductsAdapter(getActivity(), mType, data, myContext);
        mProductsAdapter.setNotification(webNotification);
        productsList.setAdapter(mProductsAdapter);
        mProductsAdapter.sort(sessionNameComparator);
        // The dialog was created in onCreateLoader. It is dismissed allowing state loss because
        // load results can arrive after the fragment's state is saved.
        progress.dismissAllowingStateLoss();

        // An empty result still sets an empty adapter, and the user also gets a "no matches"
        // toast.
        int count = data.size();

        if (count == 0)
            Toast.makeText(getActivity(), getString(R.string.stencil__order_no_matches), Toast.LENGTH_LONG).show();

    }

    @Override
    public void onLoaderReset(Loader<List<Product>> loader) {

    }

    @Override
    public Loader<List<Product>> onCreateLoader(int i, Bundle bundle) {
        // A fresh progress dialog is shown each time a loader is created; onLoadFinished relies on
        // this field to dismiss it.
        progress = MyProgressDialogFragment.newInstance("");
        showDialogOnTop(progress);
        return new ProductLoader(getActivity(), mType, resourceService);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // restartLoader drops any earlier loader with id 201, so each activity creation triggers a
        // fresh load for mType.
        getLoaderManager().restartLoader(201, null, this);
    }


    @Override
    public boolean onQueryTextSubmit(String s) {
        hideKeyboard();
        // Filtering already happens on every text change, so submitting only hides the keyboard
        // and consumes the event.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {

        if (mProductsAdapter != null) {
            // An empty query is passed to the filter as null rather than "".
            mProductsAdapter.getFilter().filter(
                    TextUtils.isEmpty(s) ? null : s
            );
        }

        return true;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
    }


    /**
     * String.compareTo is case-sensitive, so "Zeta" sorts before "apple" because uppercase letters
     * have lower char values.
     */
    private Comparator<Product> sessionNameComparator = new Comparator<Product>() {
        @Override
        public int compare(Product p1, Product p2) {
            return p1.name.compareTo(p2.name);
        }
    };

    /**
     * For example, companies "Beta", null and "Acme" end up in the order "Acme", "Beta", null.
     */
    private Comparator<Product> companyNameComparator = new Comparator<Product>() {
        @Override
        public int compare(Product p1, Product p2) {
            // Products with no company go after those with one, and are equal among themselves.
            if (p1.custom1.company == null) return p2.custom1.company == null ? 0 : 1;
            if (p2.custom1.company == null) return -1;
            return p1.custom1.company.compareTo(p2.custom1.company);
        }
    };

    /**
     * A null or non-numeric booth makes parseInt throw, and the catch leaves it at 0. So booths
     * "12", "abc" and "3" sort as "abc", "3", "12".
     */
    private Comparator<Product> boothComparator = new Comparator<Product>() {
        @Override
        public int compare(Product p1, Product p2) {
            // Booths that are not numeric sort as 0
            int b1 = 0, b2 = 0;
            try {
                b1 = Integer.parseInt(p1.custom1.booth);
            } catch (Exception ex) {

            }
            try {
                b2 = Integer.parseInt(p2.custom1.booth);
            } catch (Exception ex) {

            }


            // The result is negative when p1's booth number is lower, putting p1 first.
            return b1 - b2;
        }
    };


    private Comparator<Product> dateComparator = new Comparator<Product>() {
        @Override
        public int compare(Product p1, Product p2) {

            // Products with no date go after those with one, and are equal among themselves.
            if (p1.custom1.date == null) return p2.custom1.date == null ? 0 : 1;
            if (p2.custom1.date == null) return -1;
            // "05-Mar" and "20-Feb" both parse into the same default year, so "20-Feb" comes
            // first. If either value fails to parse, the stack trace is printed and the method
            // falls through to the plain string comparison at the end.
            try {
                // Parses values like "05-Mar". With no year, only day and month decide the order,
                // and month names are English, whatever the default locale.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM", Locale.ENGLISH);

                Date d1 = sdf.parse(p1.custom1.date);
                Date d2 = sdf.parse(p2.custom1.date);

                return d1.compareTo(d2);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Used only when parsing failed. The comparison is lexicographic, so "10-Jan" sorts
            // before "2-Jan".
            return p1.custom1.date.compareTo(p2.custom1.date);
        }
    };


    /**
     * A listener that does nothing, given to each new adapter in onLoadFinished.
     */
    WebAppInterface.WebNotification webNotification = new WebAppInterface.WebNotification() {
        @Override
        public void notify(String paramenters) {

        }
    };


}
