package com.nordenia.stencil.lib.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.inject.Inject;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.partyplanning.core.checkout.CheckOutCartFragment;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.ui.adapter.MenuAdapter;
import com.nordenia.stencil.lib.ui.fragment.BaseFragmentActivity;
import com.nordenia.stencil.lib.ui.menu.DrawerItemClickListener;
import com.nordenia.stencil.lib.ui.menu.FactoryMenu;
import com.nordenia.stencil.lib.ui.menu.MenuItem;

/**
 * The main screen: the screen of the drawer row chosen in content_frame, the drawer on the left
 * (header, rows of FactoryMenu.getItems, login/logout button) and a filter list on the right that
 * screens fill. The row in the "option" extra opens first.
 */
public class MainActivity extends BaseFragmentActivity {

    /**
     * Boolean extra: the session was opened without a user.
     */
    public static final String ANONYMOUS_LOGIN_PARAM = "anonymous_login";

    @Inject
    private FactoryMenu factoryMenu;

    @Inject
    private DrawerItemClickListener drawerItemClickListener;

    private View leftDrawer;

    private CheckOutCartFragment.OnBackPressedListener onBackPressedListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stencil__activity_main);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        leftDrawer = findViewById(R.id.left_drawer_layout);
        mLeftDrawerList = (ListView) findViewById(R.id.left_drawer);
        mRightDrawerList = (ListView) findViewById(R.id.right_drawer);

        items = factoryMenu.getItems(this);
        mLeftDrawerList.addHeaderView(factoryMenu.getHeader(this));
        mLeftDrawerList.setAdapter(new MenuAdapter(this, items));
        mLeftDrawerList.setOnItemClickListener(drawerItemClickListener);
        int option = getIntent().getIntExtra("option", factoryMenu.getInitialItem());
        drawerItemClickListener.init(this, mDrawerLayout, items, mLeftDrawerList, option);

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_menu,
                R.string.stencil__menu_open, R.string.stencil__menu_close);
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        Button loginButton = (Button) findViewById(R.id.stencil__menu_login_button);
        loginButton.setText(isAnonymous() ? R.string.stencil__menu_login : R.string.stencil__menu_logout);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer();
                new LogoutTask().execute();
            }
        });

        if (savedInstanceState == null) {
            drawerItemClickListener.selectItem(option);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with trackActivityStop in onStop: back after the session time-out, lockApp runs.
        mobileLibraryManager.trackActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mobileLibraryManager.trackActivityStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (MenuItem item : items) {
            item.subscribe();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (MenuItem item : items) {
            item.unsubscribe();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    /**
     * Opens the first row again.
     */
    public void goHome() {
        drawerItemClickListener.selectItem(factoryMenu.getInitialItem());
    }

    protected void closeDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(leftDrawer);
        }
    }

    /**
     * While set (by an open checkout), the hardware back goes to it instead of the activity.
     */
    public void setOnBackPressedListener(CheckOutCartFragment.OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }

    @Override
    public void onBackPressed() {
        if (onBackPressedListener != null) {
            onBackPressedListener.doBack();
        } else {
            super.onBackPressed();
        }
    }

    public void setMenuListRightAdapter(ListAdapter adapter) {
        mRightDrawerList.setAdapter(adapter);
    }

    public ListView getMenuListRight() {
        return mRightDrawerList;
    }

    /**
     * True when the session was opened without a user (the ANONYMOUS_LOGIN_PARAM extra).
     */
    public boolean isAnonymous() {
        return getIntent().getBooleanExtra(ANONYMOUS_LOGIN_PARAM, false);
    }

    /**
     * A named session that timed out asks for the PIN again; anonymous ones go on.
     */
    @Override
    public void lockApp() {
        super.lockApp();
        if (!isUserAnonymous()) {
            Intent intent = loadActivityFromMetadata(this, "com.nordenia.stencil.UnlockActivity");
            if (intent == null) {
                intent = new Intent().setClassName(this, "com.nordenia.stencil.lib.ui.authenticator.UnlockActivity");
            }
            intent.putExtra("SessionExpired", true);
            startActivity(intent);
        }
    }

    /**
     * Closes a named session, then opens the login screen (the LoginClass meta-data, else the
     * app's STENCIL.LOGIN action); an anonymous user goes straight to it.
     */
    private class LogoutTask extends AsyncTask<Void, Void, Intent> {
        @Override
        protected Intent doInBackground(Void... params) {
            try {
                if (!isAnonymous()) {
                    mobileLibraryManager.getProfileService().logout();
                }
            } catch (LeapException e) {
                e.printStackTrace();
            }
            Intent intent = loadActivityFromMetadata(MainActivity.this, "com.nordenia.stencil.LoginClass");
            if (intent == null) {
                intent = new Intent(getPackageName() + ".STENCIL.LOGIN");
            }
            return intent.putExtra(ANONYMOUS_LOGIN_PARAM, false);
        }

        @Override
        protected void onPostExecute(Intent intent) {
            startActivity(intent);
            finish();
        }
    }
}
