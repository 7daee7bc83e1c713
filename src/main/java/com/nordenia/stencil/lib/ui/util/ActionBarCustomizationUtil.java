/*
 * Builds a custom view from the stencil__actionbar layout and installs it in an activity's
 * framework ActionBar. Every public makeActionBar form and makeDynamicCatalogActionBar passes its
 * arguments to the private make, with null or 0 for the parts it leaves out. make fills in the
 * title, logo, buttons and count, then replaces the bar's content with the view and shows it.
 * setButton applies the same text, icon and visibility rule to each button. setDrawable later
 * edits the title and logo of the custom view the bar already holds, and does nothing when there
 * is none.
 */
package com.nordenia.stencil.lib.ui.util;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.ui.interfaces.IMenuActivity;

/**
 * Puts the app's own bar (layout stencil__actionbar) in the activity's action bar: a left button,
 * a logo, the title, an item count, a search field, a language link, a switch button and a right
 * button. The forms without a left listener give the left button to the drawer of an
 * IMenuActivity.
 */
public class ActionBarCustomizationUtil {

    public static View makeActionBar(String title, Activity activity) {
        // Title only, with no logo and no right, switch or count. Because the left text, icon and
        // listener are all empty, an IMenuActivity gets the menu button that toggles its drawer.
        return make(activity, title, null, null, 0, null, null, 0, null, null, false);
    }

    public static View makeActionBar(String title, Activity activity, Drawable logo) {
        return make(activity, title, logo, null, 0, null, null, 0, null, null, false);
    }

    public static View makeActionBar(String title, String rightText, View.OnClickListener right, Activity activity) {
        // rightIcon is 0 here, so the right button shows only when rightText is not empty.
        return make(activity, title, null, rightText, 0, right, null, 0, null, null, false);
    }

    public static View makeActionBar(String title, String rightText, int rightIcon, View.OnClickListener right,
                                     Activity activity) {
        return make(activity, title, null, rightText, rightIcon, right, null, 0, null, null, false);
    }

    public static View makeActionBar(String title, String rightText, int rightIcon, View.OnClickListener right,
                                     String leftText, int leftIcon, View.OnClickListener left, Activity activity) {
        return make(activity, title, null, rightText, rightIcon, right, leftText, leftIcon, left, null, false);
    }

    /**
     * subtitle, when not empty, is shown under the title.
     */
    public static View makeActionBar(String title, String subtitle, String rightText, int rightIcon,
                                     View.OnClickListener right, String leftText, int leftIcon,
                                     View.OnClickListener left, Activity activity) {
        // make returns null when there is no action bar, which is why the subtitle step checks
        // view first.
        View view = make(activity, title, null, rightText, rightIcon, right, leftText, leftIcon, left, null, false);
        // The subtitle goes into the same title TextView on a second line.
        if (view != null && subtitle != null && subtitle.length() > 0) {
            ((TextView) view.findViewById(R.id.actionbar_title)).setText(title + "\n" + subtitle);
        }
        return view;
    }

    /**
     * Adds the switch button (for example catalog pages / product grid) and, with showCount, the
     * item count.
     */
    public static View makeActionBar(String title, String rightText, int rightIcon, View.OnClickListener right,
                                     String leftText, int leftIcon, View.OnClickListener left,
                                     View.OnClickListener switchView, boolean showCount, Activity activity) {
        return make(activity, title, null, rightText, rightIcon, right, leftText, leftIcon, left, switchView, showCount);
    }

    /**
     * The bar of the product grid: as the 8-argument form, with the item count when showCount.
     */
    public static View makeDynamicCatalogActionBar(String title, String rightText, int rightIcon,
                                                   View.OnClickListener right, String leftText, int leftIcon,
                                                   View.OnClickListener left, boolean showCount, Activity activity) {
        // switchView is null here, so the switch button stays hidden.
        return make(activity, title, null, rightText, rightIcon, right, leftText, leftIcon, left, null, showCount);
    }

    /**
     * Changes the title and the logo of the bar already shown.
     */
    public static void setDrawable(ActionBar actionBar, String title, Drawable logo) {
        // Returns quietly when there is no bar yet or no custom view has been set on it, for
        // example before any make call.
        if (actionBar == null || actionBar.getCustomView() == null) {
            return;
        }
        View view = actionBar.getCustomView();
        ((TextView) view.findViewById(R.id.actionbar_title)).setText(title);
        ImageView logoView = (ImageView) view.findViewById(R.id.actionbar_logo);
        logoView.setImageDrawable(logo);
        // GONE takes the logo out of the layout, while a button without text or icon is only made
        // INVISIBLE.
        logoView.setVisibility(logo != null ? View.VISIBLE : View.GONE);
    }

    private static View make(final Activity activity, String title, Drawable logo,
                             String rightText, int rightIcon, View.OnClickListener right,
                             String leftText, int leftIcon, View.OnClickListener left,
                             View.OnClickListener switchView, boolean showCount) {
        // Activities without a framework action bar get null back, so callers must allow for a
        // null view.
        if (activity == null || activity.getActionBar() == null) {
            return null;
        }
        ActionBar actionBar = activity.getActionBar();
        // Inflating with the bar's themed context styles the view like the bar. There is no parent
        // yet because setCustomView attaches it below.
        View view = LayoutInflater.from(actionBar.getThemedContext()).inflate(R.layout.stencil__actionbar, null);

        ((TextView) view.findViewById(R.id.actionbar_title)).setText(title);
        ImageView logoView = (ImageView) view.findViewById(R.id.actionbar_logo);
        logoView.setImageDrawable(logo);
        logoView.setVisibility(logo != null ? View.VISIBLE : View.GONE);

        setButton((Button) view.findViewById(R.id.actionbar_right), rightText, rightIcon, right);

        Button leftButton = (Button) view.findViewById(R.id.actionbar_left);
        // The drawer button is used only when all three left arguments are empty and the activity
        // is an IMenuActivity. Any other activity with empty left arguments gets an invisible left
        // button through the else branch.
        if (left == null && leftText == null && leftIcon == 0 && activity instanceof IMenuActivity) {
            setButton(leftButton, null, R.drawable.ic_menu, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The drawer is looked up on each click, and a click does nothing when the
                    // activity returns no drawer.
                    DrawerLayout drawer = ((IMenuActivity) activity).getDrawerLayout();
                    if (drawer != null) {
                        if (drawer.isDrawerOpen(Gravity.START)) {
                            drawer.closeDrawer(Gravity.START);
                        } else {
                            drawer.openDrawer(Gravity.START);
                        }
                    }
                }
            });
        } else {
            setButton(leftButton, leftText, leftIcon, left);
        }

        // The switch icon is set only when switchView is given. Otherwise the button has no text
        // and no icon, so setButton hides it.
        setButton((Button) view.findViewById(R.id.actionbar_switch), null,
                switchView != null ? R.drawable.ic_switch : 0, switchView);
        // Only the count view's visibility is set here; its text is left as it is.
        view.findViewById(R.id.actionbar_items_count).setVisibility(showCount ? View.VISIBLE : View.GONE);

        // setDisplayOptions with a single flag replaces every other display option, so only the
        // custom view is drawn.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
        // The parent is known only after setCustomView. On a Toolbar, clearing the insets lets the
        // view start at the very left edge.
        if (view.getParent() instanceof Toolbar) {
            // The bar fills the whole width, with no inset before the left button.
            ((Toolbar) view.getParent()).setContentInsetsAbsolute(0, 0);
        }
        // Shows the bar even if it was hidden before.
        actionBar.show();
        return view;
    }

    /**
     * A button shows when it has a text or an icon; with neither it stays in its place, invisible.
     */
    private static void setButton(Button button, String text, int icon, View.OnClickListener listener) {
        // Empty text counts as no text: ("", 0, l) leaves a hidden button, while (null,
        // R.drawable.ic_menu, l) gives a visible icon-only button.
        boolean hasText = text != null && text.length() > 0;
        // Setting "" clears any text a reused button already showed.
        button.setText(hasText ? text : "");
        button.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        button.setOnClickListener(listener);
        // INVISIBLE keeps the button's space in the layout, so the other parts of the bar do not
        // shift when it is empty.
        button.setVisibility(hasText || icon != 0 ? View.VISIBLE : View.INVISIBLE);
    }
}
