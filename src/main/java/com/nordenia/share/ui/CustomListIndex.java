package com.nordenia.share.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.share.entity.Contact;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.ui.fragment.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact list with a letter index beside it: the index shows the letters of the list's headings,
 * and a touch or drag on it scrolls the list (R.id.booksLV) to that letter's heading.
 */
public abstract class CustomListIndex extends BaseFragmentActivity
{
    protected ArrayList<Contact> userVector;
    protected ArrayList<Contact> selectedVector;
    protected View               selectedIndex;
    protected int                sideIndexHeight;
    protected float              sideIndexX;
    protected float              sideIndexY;
    protected GestureDetector    mGestureDetector;
    /** The positions of the heading rows in userVector. */
    protected List<Integer>      dealList = new ArrayList<Integer>();
    protected int                totalListSize;

    protected View.OnClickListener onClicked = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            displayListItem();
        }
    };

    /** Fills the side index with the letters of the headings and routes its touches. */
    protected void getDisplayListOnChange()
    {
        final LinearLayout sideIndex = (LinearLayout) findViewById(R.id.sideIndex);
        sideIndexHeight = sideIndex.getHeight();
        sideIndex.removeAllViews();
        for (Integer position : dealList)
        {
            TextView letter = new TextView(this);
            letter.setText(userVector.get(position).getTitle());
            letter.setGravity(android.view.Gravity.CENTER);
            sideIndex.addView(letter, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        }
        sideIndex.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                sideIndexX = event.getX();
                sideIndexY = event.getY();
                sideIndexHeight = v.getHeight();
                if (mGestureDetector != null)
                {
                    mGestureDetector.onTouchEvent(event);
                }
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    displayListItem();
                }
                return true;
            }
        });
    }

    /** Scrolls the list to the heading at the touched height of the side index. */
    protected void displayListItem()
    {
        if (dealList.isEmpty() || sideIndexHeight <= 0)
        {
            return;
        }
        int index = (int) (sideIndexY / sideIndexHeight * dealList.size());
        index = Math.max(0, Math.min(dealList.size() - 1, index));
        int position = dealList.get(index);
        if (selectedIndex instanceof TextView)
        {
            ((TextView) selectedIndex).setText(userVector.get(position).getTitle());
        }
        ((ListView) findViewById(R.id.booksLV)).setSelection(position);
    }
}
