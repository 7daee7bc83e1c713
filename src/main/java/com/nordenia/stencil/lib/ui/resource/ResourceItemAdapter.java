/*
 * Shows resources as rows in a list view, taking them from the adapter's own list, which swap
 * refills before telling the list to redraw. getView reuses or inflates a row, fills in its
 * background, title and unread mark, and hands a ThumbnailItem to the image fetcher for the row's
 * image.
 */
package com.nordenia.stencil.lib.ui.resource;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.core.resources.entity.Resource;
import com.nordenia.stencil.lib.ui.util.bitmaps.util.ImageFetcherUsingThumbnailGenerator;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of resources: thumbnail, title and a mark while the resource is unread.
 */
public class ResourceItemAdapter extends BaseAdapter {

    /** White row background instead of the transparent one. */
    public boolean isWhiteBG;

    private final LayoutInflater inflater;
    private final ImageFetcherUsingThumbnailGenerator imageFetcher;
    private final List<Resource> resources = new ArrayList<Resource>();

    public ResourceItemAdapter(Context context, ImageFetcherUsingThumbnailGenerator imageFetcher) {
        this.inflater = LayoutInflater.from(context);
        this.imageFetcher = imageFetcher;
    }

    /** Replaces the rows; null empties the list. */
    public void swap(List<Resource> newResources) {
        // The rows are copied into the adapter's own list, so later changes to the caller's list
        // do not reach the rows until the next swap.
        resources.clear();
        if (newResources != null)
            resources.addAll(newResources);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return resources.size();
    }

    @Override
    public Resource getItem(int position) {
        return resources.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's position, so the same resource can get a different id after a swap.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.stencil__view_resource_item, parent, false);
        Resource item = getItem(position);
        convertView.setBackgroundColor(isWhiteBG ? Color.WHITE : Color.TRANSPARENT);
        TextView title = (TextView) convertView.findViewById(R.id.stencil__resource_item_text);
        String name = item.getContent().custom1;
        // A custom1 of "Name: Spring Brochure " shows as "Spring Brochure", since only the first
        // "Name:" is removed; assetname is used only when custom1 is null.
        title.setText(name == null ? item.getContent().assetname : name.replaceFirst("Name:", "").trim());
        convertView.findViewById(R.id.stencil__resource_item_unread)
                .setVisibility(item.isReaded() ? View.INVISIBLE : View.VISIBLE);
        // ThumbnailItem uses the video file for VIDEO resources and the preview image for other
        // kinds, and its key joins the path and the date.
        imageFetcher.loadImage(new ThumbnailItem(item), (ImageView) convertView.findViewById(R.id.stencil__resource_item_image));
        return convertView;
    }
}
