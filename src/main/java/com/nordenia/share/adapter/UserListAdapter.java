/*
 * Adapts a list of Contact objects for a ListView, showing a one-letter title as a section heading
 * and any other title as a checkable name row. The list is held by reference, so setData and
 * outside edits take effect on the next refresh. Taps on name rows go to the CheckListener. That
 * listener must change the contact's checked state itself and refresh the list for the check mark
 * to move.
 */
package com.nordenia.share.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.nordenia.share.entity.Contact;
import com.nordenia.stencil.lib.R;

import java.util.ArrayList;

/**
 * Lists all contacts under their letter headings (one-letter titles); a checked contact shows its
 * check mark, and a tap on a contact is reported to the CheckListener.
 */
public class UserListAdapter extends BaseAdapter
{
    public interface CheckListener
    {
        void notifyChecked(Contact contact);
    }

    private final Activity     activity;
    private ArrayList<Contact> items;
    private CheckListener      checkedListener;

    public UserListAdapter(Activity activity, ArrayList<Contact> items)
    {
        this.activity = activity;
        // Kept, not copied, so getCount and getView read it live.
        this.items = items;
    }

    public void setCheckedListener(CheckListener checkedListener)
    {
        this.checkedListener = checkedListener;
    }

    /** Does not call notifyDataSetChanged: the caller refreshes the list. */
    public void setData(ArrayList<Contact> items)
    {
        this.items = items;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent)
    {
        if (contentView == null)
        {
            // Inflated only when there is no recycled row to reuse.
            contentView = activity.getLayoutInflater().inflate(R.layout.layout_contact_user, parent, false);
        }
        final Contact contact = items.get(position);
        TextView heading = (TextView) contentView.findViewById(R.id.headingTV);
        CheckedTextView name = (CheckedTextView) contentView.findViewById(R.id.nameTV);
        // A title of exactly one character marks a heading row.
        boolean isHeading = contact.getTitle().length() == 1;
        // Both views are reset each time, since a recycled row may have shown the other kind.
        heading.setVisibility(isHeading ? View.VISIBLE : View.GONE);
        name.setVisibility(isHeading ? View.GONE : View.VISIBLE);
        if (isHeading)
        {
            heading.setText(contact.getTitle());
            // Removes any listener left over from a name row this view showed before, so headings
            // do not report taps.
            contentView.setOnClickListener(null);
        }
        else
        {
            name.setText(contact.getTitle());
            name.setChecked(contact.isChecked());
            contentView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (checkedListener != null)
                    {
                        checkedListener.notifyChecked(contact);
                    }
                }
            });
        }
        return contentView;
    }
}
