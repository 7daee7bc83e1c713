package com.nordenia.share.service;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.nordenia.share.entity.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to look up the contacts.
 */
public class ContactsLoader extends AsyncTaskLoader<List<Contact>>
{
    private String            filter;
    private List<Contact>     mData;
    protected List<Integer>   dealList;
    private int               maxContacts;

    public ContactsLoader(Context ctx)
    {
        super(ctx);
        this.dealList = new ArrayList<Integer>();
        // The default limit is 10 rows. A negative value removes the limit in the query.
        this.maxContacts = 10;
    }

    public int getMaxContacts()
    {
        return maxContacts;
    }

    public void setMaxContacts(int maxContacts)
    {
        this.maxContacts = maxContacts;
    }

    public void setFilter(String filter)
    {
        this.filter = filter;
    }

    @Override
    public List<Contact> loadInBackground()
    {
        return getUserVector(UserService.getUserList(getContext(), this.filter, this.maxContacts));
    }

    @Override
    protected void onStartLoading()
    {
        // Every start forces a fresh query, even when mData already holds a result.
        forceLoad();
    }

    /* Runs on the UI thread */
    @Override
    public void deliverResult(List<Contact> data)
    {
        // A result that arrives after a reset is dropped and never stored in mData.
        if (isReset())
        {
            // An async query came in while the loader is stopped
            releaseResources(data);
            return;
        }

        List<Contact> oldData = mData;
        mData = data;
        if (isStarted())
        {
            super.deliverResult(data);
        }

        // The previous list is released only after the new one is stored, and never when both are
        // the same instance.
        if (oldData != null && oldData != data)
        {
            releaseResources(oldData);
        }
    }

    /**
     * Helper function to take care of releasing resources associated with an actively loaded data set.
     */
    private void releaseResources(final List<Contact> data)
    {
        // For a simple List<> there is nothing to do. For something like a Cursor, we
        // would close it in this method. All resources associated with the Loader
        // should be released here.
    }

    public List<Integer> getDealList()
    {
        return dealList;
    }

    public void setDealList(List<Integer> dealList)
    {
        this.dealList = dealList;
    }

    /**
     * Expects titles sorted and non-empty. Before each run of titles sharing a first letter
     * (ignoring case), it adds a heading whose id is its index. For example, anna, Bob, bill
     * becomes A, anna, B, Bob, bill, and dealList is started afresh as 0 and 2.
     */
    private ArrayList<Contact> getUserVector(final List<Contact> booksVector)
    {
        dealList = new ArrayList<Integer>();
        final ArrayList<Contact> result = new ArrayList<Contact>();
        String idx2 = null;

        for (int i = 0; i < booksVector.size(); i++)
        {
            final Contact temp = booksVector.get(i);

            final String idx1 = temp.getTitle().substring(0, 1).toLowerCase();

            if (!idx1.equalsIgnoreCase(idx2))
            {
                // Both branches give the same id here, because result.size() is 0.
                if (result.size() == 0)
                {
                    result.add(new Contact(0, idx1.toUpperCase(), false, false));
                }
                else
                {
                    result.add(new Contact(result.size(), idx1.toUpperCase(), false, false));
                }

                idx2 = idx1;

                dealList.add(result.size() - 1);
            }

            temp.setPosition(result.size());

            result.add(temp);
        }

        return result;
    }
}
