/*
 * Models one drawer row whose drawn look follows its state: getIcon and getTextColor switch on
 * checked, and getCountBackground switches on unread. setQuantity and setUnreaded each post a
 * notifyDataSetChanged of the attached adapter to the main thread, so the list redraws with the
 * new badge. Subclasses implement click, and badge rows override subscribe, unsubscribe and
 * update; MessageMenuItem reads its count and unread state from a MessagesService.
 */
package com.nordenia.stencil.lib.ui.menu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.core.messages.MessagesService;
import com.nordenia.stencil.lib.ui.activity.MainActivity;
import com.nordenia.stencil.lib.ui.adapter.MenuAdapter;
import com.nordenia.stencil.lib.ui.fragment.MessagesFragment;

import java.util.Observable;
import java.util.Observer;

/**
 * A drawer row: its layout, icons, title, badge (count on a read or unread background) and checked
 * state. Rows with a badge observe a service between subscribe and unsubscribe; their update may
 * come from any thread, so the redraw is posted to the main thread.
 */
public abstract class MenuItem implements Observer {

    /**
     * Layout resource id returned by getLayout; it is set once in the constructor, like the other
     * final fields.
     */
    private final int layout;
    private final int countBackgroundRead;
    private final int countBackgroundUnread;
    private final int selectedIndicator;
    private final int backgroundColor;
    private final int textColor;
    private final int selectedTextColor;
    private int icon;
    private int iconOn;
    private int title;
    private String ttaTitle;
    private boolean checked;
    /**
     * Badge number set by setQuantity; disableQuantity only clears quantityEnabled and leaves this
     * value as it is.
     */
    private int quantity;
    private boolean unreaded;
    private boolean quantityEnabled = true;
    /**
     * Null until setAdapter is called; refresh and MessageMenuItem.click skip the redraw while it
     * is null.
     */
    private MenuAdapter adapter;
    /**
     * Bound to the main looper so that refresh can be called from whatever thread delivers
     * observer updates.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MenuItem(int layout, int countBackgroundRead, int countBackgroundUnread, int selectedIndicator,
                    int backgroundColor, int textColor, int selectedTextColor) {
        this.layout = layout;
        this.countBackgroundRead = countBackgroundRead;
        this.countBackgroundUnread = countBackgroundUnread;
        this.selectedIndicator = selectedIndicator;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.selectedTextColor = selectedTextColor;
    }

    public abstract void click(Context context);

    public void subscribe() {
    }

    public void unsubscribe() {
    }

    @Override
    public void update(Observable observable, Object data) {
    }

    public void setIcons(int icon, int iconOn) {
        this.icon = icon;
        this.iconOn = iconOn;
    }

    public void setTitle(int title) {
        this.title = title;
    }

    public void setTtaTitle(String ttaTitle) {
        this.ttaTitle = ttaTitle;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setQuantity(int quantity) {
        // Each call posts one redraw, even when the value did not change.
        this.quantity = quantity;
        refresh();
    }

    public void setUnreaded(boolean unreaded) {
        this.unreaded = unreaded;
        refresh();
    }

    public void disableQuantity() {
        quantityEnabled = false;
    }

    public MenuAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(MenuAdapter adapter) {
        this.adapter = adapter;
    }

    public int getLayout() {
        return layout;
    }

    public int getCountBackground() {
        // Uses the unread drawable while unreaded is true and the read one otherwise.
        return unreaded ? countBackgroundUnread : countBackgroundRead;
    }

    public int getSelectedIndicator() {
        return selectedIndicator;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTextColor() {
        return checked ? selectedTextColor : textColor;
    }

    public int getIcon() {
        // Checked rows show iconOn; both icons stay 0 until setIcons is called.
        return checked ? iconOn : icon;
    }

    public int getTitle() {
        return title;
    }

    public String getTtaTitle() {
        return ttaTitle;
    }

    public boolean isChecked() {
        return checked;
    }

    public int getQuantity() {
        return quantity;
    }

    public boolean isUnreaded() {
        return unreaded;
    }

    public boolean isQuantityEnabled() {
        return quantityEnabled;
    }

    private void refresh() {
        // Posted rather than run directly, because the adapter's views may only be touched on the
        // main thread; the null check runs when the task executes, so the adapter attached at that
        // moment is the one notified.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * The user's messages; the badge counts them, unread ones colour it.
     */
    public static class MessageMenuItem extends MenuItem {
        private final MessagesService messagesService;

        public MessageMenuItem(MessagesService messagesService, Context ctx) {
            super(com.nordenia.dsa.phone.salesfactor.R.layout.stencil__view_menuitem_type2,
                    com.nordenia.dsa.phone.salesfactor.R.drawable.stencil__menu_countbgread,
                    R.drawable.stencil__menu_countbgunread,
                    com.nordenia.dsa.phone.salesfactor.R.drawable.ic_menu_selected, 0,
                    com.nordenia.dsa.phone.salesfactor.R.color.stencil__menu_item_text,
                    com.nordenia.dsa.phone.salesfactor.R.color.stencil__white);
            setIcons(R.drawable.ic_messages, R.drawable.ic_messages_on);
            setTitle(R.string.stencil__item_messages);
            setTtaTitle("Messages");
            this.messagesService = messagesService;
        }

        @Override
        public void click(Context context) {
            // The context must be a MainActivity; any other context throws ClassCastException.
            MainActivity act = (MainActivity) context;
            act.replaceFragment(new MessagesFragment());
            if (getAdapter() != null) {
                getAdapter().notifyDataSetChanged();
            }
        }

        @Override
        public void subscribe() {
            messagesService.registerObserver(this);
            // Reads the service once right away, so the badge is filled before the first
            // notification arrives.
            update(null, null);
        }

        @Override
        public void unsubscribe() {
            // Must be paired with subscribe, or the service keeps a reference to this row.
            messagesService.unregisterObserver(this);
        }

        @Override
        public void update(Observable observable, Object data) {
            // Each setter posts its own redraw, so one notification queues two adapter refreshes.
            setQuantity(messagesService.count());
            setUnreaded(messagesService.hasUnreaded());
        }
    }
}
