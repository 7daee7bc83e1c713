package com.nordenia.networkbuilder.core.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

/**
 * Drives the steps of a wizard from two index-aligned string arrays, fully qualified fragment
 * class names and their titles, and keeps the wizard's JSON state under its own preference key.
 * A step that subclasses a listed fragment stands at that fragment's place.
 */
public class NavegationManager {

    private final List<String> fragmentList;
    private final List<String> fragmentTitlesList;
    private final SharedPreferences prefs;
    private final String jsonDataKey;

    protected NavegationManager(Context context, int fragmentsArray, int titlesArray, String jsonDataKey) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        fragmentList = Arrays.asList(context.getResources().getStringArray(fragmentsArray));
        fragmentTitlesList = Arrays.asList(context.getResources().getStringArray(titlesArray));
        this.jsonDataKey = jsonDataKey;
    }

    private int indexOf(Fragment current) {
        for (Class<?> type = current.getClass(); type != null; type = type.getSuperclass()) {
            int index = fragmentList.indexOf(type.getName());
            if (index != -1) {
                return index;
            }
        }
        return -1;
    }

    /**
     * A null current gives the first step; the last or an unknown step gives null. A step that
     * cannot be created throws Fragment.InstantiationException, as the callers catch it.
     */
    public Fragment next(Fragment current) throws JSONException, ClassNotFoundException,
            Fragment.InstantiationException, IllegalAccessException {
        int nextIndex = current == null ? 0 : indexOf(current) + 1;
        if (nextIndex == 0 && current != null || nextIndex >= fragmentList.size()) {
            return null;
        }
        try {
            return (Fragment) Class.forName(fragmentList.get(nextIndex)).newInstance();
        } catch (InstantiationException e) {
            throw new Fragment.InstantiationException(fragmentList.get(nextIndex), e);
        }
    }

    public String getJsonData() {
        return prefs.getString(jsonDataKey, "{}");
    }

    public void setJsonData(String jsonData) {
        prefs.edit().putString(jsonDataKey, jsonData).commit();
    }

    public String getFragmentTitle(Fragment current) {
        int index = indexOf(current);
        return index == -1 ? null : fragmentTitlesList.get(index);
    }
}
