/*
 * Shows affiliates in a list whose rows are built by the standard ArrayAdapter, so each row's text
 * comes from the item in the given text view. When the row layout also has the background image
 * view, the affiliate's banner image is loaded into it with Picasso.
 */
package com.nordenia.shopfactor.ui.adapter;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.nordenia.shopfactor.data.Affiliate;
import com.nordenia.stencil.lib.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SchoolsAdapter extends ArrayAdapter<Affiliate> {
    
    public SchoolsAdapter(Context context, int resource, @IdRes int textViewResourceId,
        @NonNull List<Affiliate> objects) {
        super(context, resource, textViewResourceId, objects);
    }
    
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        // The base class inflates or recycles the row and fills its text view before the banner is
        // added.
        View retView = super.getView(position, convertView, parent);
        
        ImageView backgroundImage = (ImageView) retView.findViewById(R.id.shopfactor__schools_item_background);
        
        // Layouts without this view still work and show a plain text row; only rows that have it
        // fetch a banner.
        if (backgroundImage != null) {
            
            Affiliate item = getItem(position);
            
            Picasso.with(getContext()).load(item.BannerImage).into(backgroundImage);
        }
        
        return retView;
    }
    
}
