package com.nordenia.dsa.ui.videos;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.nordenia.stencil.lib.core.resources.ResourcesService;
import com.nordenia.stencil.lib.core.resources.Type;
import com.nordenia.stencil.lib.core.resources.entity.Category;
import com.nordenia.stencil.lib.core.resources.entity.Resource;
import com.nordenia.stencil.lib.core.resources.entity.ResourceComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Loads the video resources of all categories and reloads when the service reports a video change.
 */
public class VideosLoader extends AsyncTaskLoader<List<Resource>> {

	private List<Resource> loadedData;
	private Observer observer;
	private final ResourcesService service;

	public VideosLoader(Context context, ResourcesService resourceService) {
		super(context);
		this.service = resourceService;
	}

	@Override
	public List<Resource> loadInBackground() {
		// Every category's resources go into one sorted list, so a resource listed in two
		// categories appears twice.
		List<Category> categories = service.getCategories(Type.VIDEO);
		List<Resource> resoucers = new ArrayList<Resource>();
		Iterator<Category> iterator = categories.iterator();
		while (iterator.hasNext()) {
			Category category = iterator.next();
			resoucers.addAll(category.getResources());
		}
		Collections.sort(resoucers, ResourceComparator.comparator);
		return resoucers;
	}

	/* Runs on the UI thread */
	@Override
	public void deliverResult(List<Resource> data) {
		if (isReset()) {
			// An async query came in while the loader is reset
			releaseResources(data);
			return;
		}
		List<Resource> oldData = loadedData;
		// Cached so that onStartLoading can deliver it again without a new load.
		loadedData = data;

		// While stopped, the result is kept but not delivered, and the next onStartLoading
		// delivers it.
		if (isStarted()) {
			super.deliverResult(data);
		}

		// Invalidate the old data as we don't need it any more.
		if (oldData != null && oldData != data) {
			releaseResources(oldData);
		}
	}

	@Override
	protected void onStartLoading() {
		if (loadedData != null) {
			deliverResult(loadedData);
		}
		// The observer is registered only once and stays registered until onReset, even while
		// stopped. Changes in that time set the content-changed flag checked below.
		if (observer == null) {
			observer = new Observer() {

				@Override
				public void update(Observable observable, Object data) {
					// Forces a load when started. Otherwise it only records that the content
					// changed.
					onContentChanged();
				}
			};
			service.registerObserver(Type.VIDEO, observer);
		}
		if (takeContentChanged() || loadedData == null) {
			// If the data has changed since the last time it was loaded
			// or is not currently available, start a load.
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		// Attempt to cancel the current load task if possible.
		cancelLoad();
	}

	@Override
	public void onCanceled(List<Resource> data) {
		super.onCanceled(data);
		releaseResources(data);
	}

	@Override
	protected void onReset() {
		// Ensure the loader is stopped
		onStopLoading();

		// At this point we can release the resources associated with 'loadedData'.
		if (loadedData != null) {
			releaseResources(loadedData);
			loadedData = null;
		}
		// We need to unregister our content observer, since we will no longer
		// be publishing loadedData.
		if (observer != null) {
			service.unregisterObserver(Type.VIDEO, observer);
			observer = null;
		}
	}

	/**
	 * Helper function to take care of releasing resources associated with an
	 * actively loaded data set.
	 */
	private void releaseResources(List<Resource> data) {

	}
}
