/*
 * Backs a list view of contacts held in a caller-supplied list: getView inflates or recycles a
 * row, fills the ViewHolder cached in the row's tag, and then shows a heading, a name row or
 * nothing for that position. Checked contacts whose title is a single character appear as a large
 * heading; other checked contacts appear as a name row with a delete icon, and unchecked contacts
 * hide both parts. Clicking the delete icon passes the bound contact to whatever RemoveListener
 * was registered through setRemovedListener. The list is held by reference and can be swapped with
 * setData.
 */
package com.nordenia.share.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenia.share.entity.Contact;
import com.nordenia.stencil.lib.R;

import java.util.ArrayList;

/**
 * Lists the selected contacts. Contacts that are not checked are drawn with their rows hidden.
 */
public class UserSelectListAdapter extends BaseAdapter
{
    /**
     * Reassigned on every getView call, so it only refers to the row currently being bound.
     */
    private ViewHolder        holder;
    private static final String TAG      = UserSelectListAdapter.class.getName();

    /** Remember our context so we can use it when constructing views. */
    private Activity           activity = null;

    /** Items in edit/delete mode */
    private ArrayList<Contact> items      = null;

    /**
     * Receives the contact whose delete icon was clicked.
     */
    public interface RemoveListener
    {
        public void notifyRemoved(final Contact p_item);
    }

    public interface CheckListener
    {
        public void notifyChecked(final Contact p_item);
    }

    /** Implemented by whatever wants to know when a user hits remove */
    private RemoveListener removedListener = null;

    /**
     * Stores references to the activity and the list without copying, so later changes the caller
     * makes to the list show up in getCount and getView.
     */
    public UserSelectListAdapter(final Activity p_activity, final ArrayList<Contact> p_items)
    {
        Log.i(TAG, TAG);
        this.activity = p_activity;
        this.items = p_items;

    }

    /**
     * @see ListAdapter#getView(int, View, ViewGroup)
     */
    public View getView(final int position, View contentView, final ViewGroup vg)
    {
        // A null view means the list has no recycled row to reuse, so a new one is built and its
        // child views are looked up once.
        if (contentView == null)
        {
            final LayoutInflater inflater = activity.getLayoutInflater();
            // Inflated with no parent, so the layout's root layout parameters are not applied
            // against the list.
            contentView = inflater.inflate(R.layout.layout_contact_user_selected, null);

            this.holder = new ViewHolder();
            this.holder.name = (TextView) contentView.findViewById(R.id.nameTV_select);
            this.holder.headingLL = (LinearLayout) contentView.findViewById(R.id.headingLL_select);
            this.holder.headingTV = (TextView) contentView.findViewById(R.id.headingTV_select);
            this.holder.nameLL = (LinearLayout) contentView.findViewById(R.id.nameLL_select);
            this.holder.deleteIV = (ImageView) contentView.findViewById(R.id.deleteIV_select);
            // Caching the holder in the tag lets recycled rows skip findViewById on later binds.
            contentView.setTag(this.holder);
        }
        else
        {
            this.holder = (ViewHolder) contentView.getTag();
        }

        // For a position at or past the list size, the row is returned exactly as it was last
        // bound.
        if (position < items.size())
        {
            final Contact contact = items.get(position);

            if (contact.isChecked())
            {
                this.holder.nameLL.setVisibility(View.VISIBLE);

                // A one-character title is treated as a section heading: for example, "B" is shown
                // in headingTV at size 30 and the name row is hidden.
                if (contact != null && contact.getTitle().length() == 1)
                {
                    this.holder.nameLL.setVisibility(View.GONE);
                    this.holder.headingLL.setVisibility(View.VISIBLE);
                    this.holder.headingTV.setText(contact.getTitle());
                    this.holder.headingTV.setTextSize(30);
                    this.holder.headingLL.setBackgroundColor(contentView.getResources().getColor(android.R.color.transparent));

                }
                else
                {
                    this.holder.nameLL.setVisibility(View.VISIBLE);
                    this.holder.headingLL.setVisibility(View.GONE);
                    this.holder.name.setText(contact.getTitle());
                }

                // A new listener is set on each bind, so a recycled row reports the contact at its
                // current position rather than an earlier one.
                this.holder.deleteIV.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The field is read at click time, so a listener registered after the row
                        // was bound is still reached.
                        if (removedListener != null)
                        {
                            removedListener.notifyRemoved(contact);
                        }
                    }
                });
            }
            else
            {

                // Both rows are hidden, so a recycled row shows no earlier heading.
                this.holder.nameLL.setVisibility(View.GONE);
                this.holder.headingLL.setVisibility(View.GONE);
            }
        }

        return contentView;
    }

    public void setData(ArrayList<Contact> p_user)
    {
        // Only swaps the reference; the list redraws only once the caller calls
        // notifyDataSetChanged.
        items = p_user;
    }

    /**
     * Will return how many items are in the data set represented by this Adapter.
     * 
     * @see ListAdapter#getCount()
     */
    public int getCount()
    {
        // Counts unchecked contacts as well; they still take up a position but draw as empty rows.
        return this.items.size();
    }

    /** @see ListAdapter#getItem(int) */
    public Object getItem(final int position)
    {
        return this.items.get(position);
    }

    /** @see ListAdapter#getItemId(int) */
    public long getItemId(final int position)
    {
        // The id is just the position, so ids are not stable when the list changes.
        return position;
    }

    /** Will allow items in the displayed adapter to be removed. */
    public void setRemovedListener(RemoveListener p_removedListener)
    {
        this.removedListener = p_removedListener;
    }

    /**
     * Caches a row's child views so that recycling does not repeat the lookups.
     */
    private static class ViewHolder
    {
        public TextView     headingTV;
        public LinearLayout nameLL;
        public LinearLayout headingLL;
        public TextView     name;
        public ImageView    deleteIV;
    }

}
