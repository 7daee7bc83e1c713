/*
 * Base class for the library's fragments. It tracks attach and resume state so that dialogs are
 * committed or dismissed the right way once state may already be saved. When the view exists it
 * collects the view's PopupEditText fields for check(). It also offers helpers that swap fragments
 * inside the parent container of this fragment's view, and helpers that update the selection in
 * the right-hand drawer menu. The menu helpers assume the host activity is MainActivity.
 */
package com.nordenia.stencil.lib.ui.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.nordenia.stencil.lib.ui.activity.MainActivity;
import com.nordenia.stencil.lib.ui.resource.ListAdapterMenuRight;
import com.nordenia.stencil.lib.ui.util.Utils;
import com.nordenia.stencil.lib.ui.util.ValidatorUtils;
import com.nordenia.stencil.lib.ui.widget.PopupEditText;

import java.util.ArrayList;
import java.util.List;

import roboguice.fragment.RoboFragment;

public abstract class BaseFragment extends RoboFragment {
    /**
     * True from onAttach to onDetach; used by showDialogOnTop to decide whether a dialog may still
     * be committed while the fragment is paused.
     */
    private boolean fragmentIsAttached;
    /**
     * True from onResume to onPause; while it holds, dialogs are committed and dismissed normally.
     */
    private boolean fragmentIsVisible;

    protected final Gson gson = new Gson();

    private OnMenuPressedListener onMenuPressedListener;

    /**
     * Replaced in onViewCreated by the fields found in the view, so check() called before then
     * works on an empty list.
     */
    private List<PopupEditText> validables = new ArrayList<PopupEditText>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fetchValidators(view);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        fragmentIsAttached = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        fragmentIsVisible = false;

        Utils.hideKeyboard(getView());
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentIsVisible = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        fragmentIsAttached = false;
    }

    /**
     * The size bits of screenLayout are masked out and compared, so both large and xlarge layouts
     * count as tablets.
     */
    public boolean isTablet() {
        return (getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public final void setupMenu(String title,
                                int rLeftDrawable,
                                OnNextClickListener leftClick,
                                int rRightDrawable,
                                OnNextClickListener rightClick) {

    }

    /**
     * The id of this view's parent is used as the container, so the new fragment takes this one's
     * place. Returns false and does nothing when the view has not been created yet.
     */
    protected final boolean replaceCurrentFragment(BaseFragment newFragment, boolean addToBackStack) {
        View v = getView();
        boolean replaced = false;

        if (v != null) {
            int rContainerId = ((ViewGroup) v.getParent()).getId();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(rContainerId, newFragment);

            if (addToBackStack) {
                ft.addToBackStack(null);
            }

            ft.commit();
            replaced = true;
        }

        return replaced;
    }

    protected final void replaceAllStackFragments(BaseFragment newFragment) {
        View v = getView();
        if (v != null) {
            FragmentManager fm = getFragmentManager();
            int rContainerId = ((ViewGroup) v.getParent()).getId();

            // Popping inclusively from the first entry empties the whole back stack; the replace
            // below is not added to it, so the new fragment becomes the root.
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }

            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(rContainerId, newFragment);
            ft.commit();
        }
    }

    protected final void showDialogOnTop(DialogFragment dialog) {
        if (getFragmentManager() == null) {
            return;
        }
        FragmentTransaction ft = getFragmentManager()
                .beginTransaction()
                .add(dialog, null);

        // Resumed: normal commit. Attached but paused: commitAllowingStateLoss avoids the
        // exception thrown once state is saved. Detached: the transaction is dropped and no dialog
        // appears.
        if (fragmentIsVisible) {
            ft.commit();
        }
        else if (fragmentIsAttached) {
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Dismissal follows the same split, but any non-visible state falls through to
     * dismissAllowingStateLoss.
     */
    protected final void dismissDialogOnTop(DialogFragment dialog) {
        if (fragmentIsVisible) {
            dialog.dismiss();
        }
        else {
            dialog.dismissAllowingStateLoss();
        }
    }

    public static interface OnNextClickListener {
        public void onNextClick();
        public void onBackClick();
    }

    public static interface OnMenuPressedListener {
        public void onMenuPressed();
    }

    public boolean check(boolean takeFocus) {
        // takeFocus is passed through unchanged to ValidatorUtils, together with the fields
        // collected in onViewCreated.
        return ValidatorUtils.check(validables, takeFocus);
    }

    private View fetchValidators(View view) {
        validables = ValidatorUtils.getAllPopupEditTextFromView(view);
        return view;
    }


    public void showActionBar(boolean isVisible){
        if (getActivity() != null && getActivity().getActionBar() != null){
            if (isVisible){
                getActivity().getActionBar().show();
            } else {
                getActivity().getActionBar().hide();
            }
        }
    }

    // Library Menu implementation

    protected ArrayList<ListAdapterMenuRight.ItemMenuRight> updateSelectMenuRight(ListAdapterMenuRight listAdapterMenu, int position, boolean isCloseMenu, int listSize) {

        ArrayList<ListAdapterMenuRight.ItemMenuRight> mData = listAdapterMenu.getmData();

        // The group that contains position is deselected first, so only the item chosen below
        // stays selected.
        mData = cleanSelectedFilter(position, mData, listSize);

        ListAdapterMenuRight.ItemMenuRight itemMenuRight = listAdapterMenu.getItem(position);
        itemMenuRight.setSelected(true);
        // The item is written back at the index given by its id, so each item's id must equal its
        // position in mData.
        mData.set(itemMenuRight.getId(), itemMenuRight);
        listAdapterMenu.setmData(mData);
        listAdapterMenu.notifyDataSetChanged();


        // The cast throws if the host activity is not a MainActivity.
        DrawerLayout dLayout = ((MainActivity) getActivity()).getDrawerLayout();
        dLayout.closeDrawers();

        // When isCloseMenu is false, the right drawer is toggled after all drawers have been told
        // to close.
        if (!isCloseMenu){
            if (dLayout.isDrawerOpen(Gravity.RIGHT)) {
                dLayout.closeDrawer(Gravity.RIGHT);
            } else {
                dLayout.openDrawer(Gravity.RIGHT);
            }
        }

        return mData;
    }

    /**
     * Positions 1 to listSize form one group, and all of their items are deselected. Any other
     * position deselects only index listSize+2. With listSize 4, position 3 clears indices 1 to 4,
     * and position 7 or 0 clears only index 6. Indices 0 and listSize+1 are never touched here.
     * mData must have more than listSize+2 items, or get throws IndexOutOfBoundsException.
     */
    protected ArrayList<ListAdapterMenuRight.ItemMenuRight> cleanSelectedFilter(int position, ArrayList<ListAdapterMenuRight.ItemMenuRight> mData, int listSize) {

        int initIndex = 0;
        int topIndex = 0;

        if (position >= 1 && position <= listSize) {
            initIndex = 1;
            topIndex = listSize;
        } else {
            initIndex = listSize+2;
            topIndex = initIndex;
        }

        for (int index = initIndex; index <= topIndex; index++) {
            ListAdapterMenuRight.ItemMenuRight itemMenuRight = mData.get(index);
            itemMenuRight.setSelected(false);
            mData.set(index, itemMenuRight);
        }

        return mData;
    }



}
