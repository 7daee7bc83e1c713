/*
 * List adapter that shows video resources as rows with a name, a thumbnail and a share button. The
 * fragment feeds it through swap, which replaces the whole list and triggers a redraw. getView
 * reuses row views through a cached ViewHolder, asks the shared ImageResizer to fill the
 * thumbnail, and binds the share button to a send intent for that row's file.
 */
package com.nordenia.dsa.ui.videos;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.stencil.lib.core.resources.entity.Resource;
import com.nordenia.stencil.lib.ui.resource.ThumbnailItem;
import com.nordenia.stencil.lib.ui.util.bitmaps.util.ImageResizer;

import java.util.ArrayList;
import java.util.List;

public class VideosAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<Resource> resources = new ArrayList<Resource>();
	private final ImageResizer imageFetcher;
	private final Context mContext;

	public VideosAdapter(Context context, ImageResizer imageFetcher) {
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageFetcher = imageFetcher;
		this.mContext = context;
	}

	/**
	 * Clearing first means a null argument leaves an empty list. The new elements are copied into
	 * the adapter's own list, so later edits to the caller's list do not change what is shown.
	 */
	public void swap(List<Resource> newResources) {
		this.resources.clear();
		if (newResources != null) {
			this.resources.addAll(newResources);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return resources.size();
	}

	@Override
	public Object getItem(int position) {
		return resources.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the row index, so ids do not stay with a resource after swap reorders or
		// replaces the data.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is inflated only when there is no view to recycle; recycled rows already
		// carry their ViewHolder as a tag, which saves the findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.limu__item_video, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.stencil__resource_item_image);
			holder.text = (TextView) convertView.findViewById(R.id.stencil__resource_item_text);
			holder.share = (ImageView) convertView.findViewById(R.id.stencil__resource_item_share);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Resource item = (Resource) getItem(position);
		// Only the first "Name:" is removed from custom1, so "Name:Intro" is shown as "Intro".
		// Text without the prefix is shown unchanged.
		holder.text.setText(item.getContent().custom1.replaceFirst("Name:", ""));
		imageFetcher.loadImage(new ThumbnailItem(item), holder.image);
		// A new listener is set on every bind, so a recycled row shares the resource now at this
		// position and not the one it was first built for.
		holder.share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = item.getContent().custom1.replaceFirst("Name:", "");
				// The description is custom4 with the first "Field1:" removed; the shared text is
				// the name, a newline, then this description.
				String descrtiption = item.getContent().custom4.replaceFirst("Field1:", "");
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				Uri screenshotUri = Uri.parse(item.getFilePath());
				sharingIntent.setType("video/*");
				sharingIntent.putExtra(Intent.EXTRA_TITLE, name);
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, name + "\n" + descrtiption);
				sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
				// Wrapping the intent in createChooser makes Android show an app picker titled
				// "Share" each time, and not use a default app.
				mContext.startActivity(Intent.createChooser(sharingIntent, "Share"));
			}
		});
		return convertView;
	}

	/**
	 * Holds a row's child views. It is stored as the row's tag so recycled rows skip the view
	 * lookups.
	 */
	private static class ViewHolder {
		private ImageView image;
		private TextView text;
		private ImageView share;
	}
}
