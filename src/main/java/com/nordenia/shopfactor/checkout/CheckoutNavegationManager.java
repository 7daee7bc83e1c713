/*
 * Drives the ordered checkout steps: two string-array resources give the step fragment class names
 * and, at the same positions, their titles. next() builds the step that follows a given fragment
 * by reflection, and the checkout JSON passes between steps through the default SharedPreferences
 * under a single key. Any instance built on the same context reads and writes the same data, so
 * the activity and each step can create their own.
 */
package com.nordenia.shopfactor.checkout;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.nordenia.stencil.lib.R;

import java.util.ArrayList;
import java.util.Arrays;

public class CheckoutNavegationManager {

    private ArrayList<String> fragmentList;
    /**
     * Parallel to fragmentList, index for index.
     */
    private ArrayList<String> fragmentTitlesList;
    private SharedPreferences prefs;

    private static final String JSON_DATA_KEY = "jsondata";

    /**
     * build the fragments steps by reading the values in the xml list
     *
     * @param context
     */
    public CheckoutNavegationManager(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String[] fragmentArray = context.getResources().getStringArray(R.array.shopfactor_checkout_fragments);
        String[] fragmentTitlesArray = context.getResources().getStringArray(R.array.shopfactor_checkout_fragments_titles);

        fragmentList = new ArrayList<>(Arrays.asList(fragmentArray));
        fragmentTitlesList = new ArrayList<>(Arrays.asList(fragmentTitlesArray));
    }

    /**
     * Returns a new instance of the step after current, or the first step when current is null.
     * For a list [A, B], next(null) gives A, next(an A) gives B and next(a B) gives null; null
     * also comes back when current's class is not listed or the class cannot be loaded or
     * instantiated.
     */
    public Fragment next(Fragment current) {
        int nextIndex = 0;
        if (current != null) {
            int indexOfCurrent = fragmentList.indexOf(current.getClass().getName());
            if (indexOfCurrent == -1) {
                return null;//the current fragment is not part of the sequence
            }
            nextIndex = indexOfCurrent + 1;
        }
        if (fragmentList.size() > nextIndex) {
            try {
                String fragmentName = fragmentList.get(nextIndex);
                Class<?> fragmentClassName = Class.forName(fragmentName);
                // Needs a public no-argument constructor; any reflection failure is only printed
                // and falls through to return null.
                return (Fragment) fragmentClassName.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Get the json data that has te collected from the fragments
     *
     * @return
     */
    public String getJsonData() {
        // Gives "{}" when nothing has been stored yet.
        return prefs.getString(JSON_DATA_KEY, "{}");
    }


    /**
     * Set the json data thay has been collected from the fragments
     *
     * @param jsonData
     */
    public void setJsonData(String jsonData) {
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString(JSON_DATA_KEY, jsonData);
        // commit() writes synchronously on the calling thread; its boolean result is not checked.
        prefEditor.commit();
    }

    /**
     * Finds the title by the fragment's position in the class list, so both arrays must share one
     * order; an unlisted fragment gives null.
     */
    public String getFragmentTitle(Fragment current) {
        int indexOfCurrent = fragmentList.indexOf(current.getClass().getName());
        return indexOfCurrent == -1 ? null : fragmentTitlesList.get(indexOfCurrent);
    }
}
