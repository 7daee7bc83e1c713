/*
 * Base activity for the library's screens. A static reference points at the last created, resumed
 * or paused instance, so static callers can check for an activity and show a purchase dialog on
 * it. Created and visible flags choose how dialog transactions are committed or dismissed. A
 * receiver for eject and mount broadcasts on removable storage lives from onCreate to onDestroy.
 * Fragment helpers animate, stack or reset the fragments in content_frame. The injected
 * mobileLibraryManager gets this activity as its timeout listener and supplies the profile used by
 * isUserAnonymous.
 */
package com.nordenia.stencil.lib.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.widget.ListView;

import com.google.inject.Inject;
import com.nordenia.leaplibrary.api.MobileLibraryManager;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.leaplibrary.impl.MobileLibraryManagerImpl;
import com.nordenia.leaplibrary.impl.entities.Profile;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.buy.PurchaseDialogFragment;
import com.nordenia.stencil.lib.ui.interfaces.IMenuActivity;
import com.nordenia.stencil.lib.ui.menu.MenuItem;

import java.util.List;

import roboguice.activity.RoboFragmentActivity;

public abstract class BaseFragmentActivity extends RoboFragmentActivity implements IMenuActivity, MobileLibraryManagerImpl.TimeOutListener {

    /**
     * True from onCreate to onDestroy; lets a dialog be committed with state loss while the
     * activity is not visible.
     */
    private boolean activityIsCreated;
    /**
     * True from onResume to onPause; while it holds, dialog transactions use the normal commit and
     * dismiss.
     */
    private boolean activityIsVisible;

    /**
     * Non-null only while registered; onDestroy unregisters it and resets it to null.
     */
    private BroadcastReceiver mUnmountReceiver = null;

    /**
     * Assigned in onCreate, onResume and onPause, and no code here sets it back to null, so
     * hasActiveActivity reports true from the first onCreate onward.
     */
    private static BaseFragmentActivity currentActivity = null;
    protected ActionBarDrawerToggle mDrawerToggle;
    protected DrawerLayout mDrawerLayout;
    protected ListView mRightDrawerList;
    protected ListView mLeftDrawerList;
    protected List<MenuItem> items;

    @Inject
    protected MobileLibraryManager mobileLibraryManager;

    public static boolean hasActiveActivity() {
        return currentActivity != null;
    }

    /**
     * The purchase dialog is shown on the latest activity, in a transaction added to the back
     * stack, so pressing back pops it. With no activity yet, nothing happens.
     */
    public static void notifyPurchase() {
        if (currentActivity != null) {
            DialogFragment newFragment = new PurchaseDialogFragment();
            FragmentTransaction ft = currentActivity.getSupportFragmentManager().beginTransaction()
                    .addToBackStack(null);
            newFragment.show(ft, null);
        }
    }

    /**
     * Reads a class name from the application's manifest meta-data under metadataKey and builds an
     * ACTION_MAIN intent for that class in this package. It returns null for a null context, an
     * unknown package, absent meta-data or a missing key.
     */
    public static Intent loadActivityFromMetadata(Context context, String metadataKey) {
        Intent intent = null;

        if (context != null) {
            ApplicationInfo ai = null;
            try {
                ai = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                return intent;
            }

            if (ai != null && ai.metaData != null) {
                String activity = ai.metaData.getString(metadataKey);
                if (activity != null) {
                    intent = new Intent(Intent.ACTION_MAIN);
                    intent.setComponent(new ComponentName(context.getApplicationContext(), activity));
                }
            }
        }

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logs the concrete subclass name each time an activity is created.
        Log.e("BaseFragmentActivity", "Activity -  " + this.getClass().getName());

        currentActivity = this;
        activityIsCreated = true;

        // The receiver registered here is unregistered in onDestroy.
        registerExternalStorageListener();

        // Makes this activity the receiver of the manager's timeout callbacks.
        mobileLibraryManager.setTimeoutListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityIsVisible = true;
        currentActivity = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityIsVisible = false;
        // Pausing also claims currentActivity, so a paused activity stays the target of
        // notifyPurchase until another one is created or resumed.
        currentActivity = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityIsCreated = false;

        if (mUnmountReceiver != null) {
            unregisterReceiver(mUnmountReceiver);
            mUnmountReceiver = null;
        }
    }

    @Override
    public DrawerLayout getDrawerLayout(){
        return mDrawerLayout;
    }

    /**
     * This version has no null check on the fragment manager. It uses a normal commit when visible
     * and commitAllowingStateLoss when created but hidden; after onDestroy the transaction is
     * dropped.
     */
    protected final void showDialogOnTop(DialogFragment dialog) {

        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction()
                .add(dialog, null);

        if (activityIsVisible) {
            ft.commit();
        }
        else if (activityIsCreated) {
            ft.commitAllowingStateLoss();
        }
    }

    protected final void dismissDialogOnTop(DialogFragment dialog) {
        if (activityIsVisible) {
            dialog.dismiss();
        }
        else {
            dialog.dismissAllowingStateLoss();
        }
    }

    @SuppressLint("NewApi")
    private void registerExternalStorageListener() {
        boolean isExternalStorageRemovable;

        // Environment.isExternalStorageRemovable only exists from Gingerbread on, so older devices
        // treat storage as removable and always register.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            isExternalStorageRemovable = true;
        } else {
            isExternalStorageRemovable = Environment.isExternalStorageRemovable();
        }

        // The null check keeps a second call from registering the receiver twice.
        if (mUnmountReceiver == null && isExternalStorageRemovable) {
            mUnmountReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    final String action = intent.getAction();

                    // An eject reports true and a mount reports false to
                    // notifyExternalStorageChange.
                    if (action.equals(android.content.Intent.ACTION_MEDIA_EJECT)) {
                        notifyExternalStorageChange(true);
                    }
                    else if (action.equals(android.content.Intent.ACTION_MEDIA_MOUNTED)) {
                        notifyExternalStorageChange(false);
                    }
                }
            };

            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction(android.content.Intent.ACTION_MEDIA_EJECT);
            iFilter.addAction(android.content.Intent.ACTION_MEDIA_MOUNTED);
            // Media broadcasts carry a file: data URI, so the filter needs this scheme to match
            // them.
            iFilter.addDataScheme("file");
            registerReceiver(mUnmountReceiver, iFilter);
        }
    }

    protected void notifyExternalStorageChange(boolean ejected) {
        // Do Nothing
    }

    protected boolean isMountedExternalStorage() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    public boolean isTablet() {
        return (getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public void lockApp() {

    }

    /**
     * The current fragment is replaced and the change goes on the back stack, so back returns to
     * the previous fragment with the reverse slide animation.
     */
    public void addFragment(Fragment fragment){
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction()
                .setCustomAnimations(R.animator.slide_left_in, R.animator.slide_left_out, R.animator.slide_right_in, R.animator.slide_right_out)
                .replace(R.id.content_frame, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Unlike addFragment, the current fragment stays in content_frame under the new one.
     */
    public void addFragmentOnTop(Fragment fragment){
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction()
                .setCustomAnimations(R.animator.slide_left_in, R.animator.slide_left_out, R.animator.slide_right_in, R.animator.slide_right_out)
                .add(R.id.content_frame, fragment)
                .addToBackStack(null)
                .commit();
    }

    public void replaceFragment(Fragment fragment){
        FragmentManager fm = getSupportFragmentManager();
        // The back stack is emptied by popping inclusively from its first entry; the replace that
        // follows has no back stack entry and no animation, so the new fragment becomes the root.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        fm.beginTransaction()
                .replace(R.id.content_frame, fragment)
                .commit();

    }

    /**
     * A profile counts as anonymous when its anonymousId is non-null and non-empty. A
     * LeapException is printed and the result stays false.
     */
    public boolean isUserAnonymous()
    {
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
