/*
 * Screen that lists the device's video resources and opens a video when it is tapped.
 * VideosLoader, started through the LoaderManager, supplies the sorted list, which onLoadFinished
 * passes to a VideosAdapter. While that list is empty, a waiting message is shown instead. A tap
 * opens the file with an ACTION_VIEW intent, and only when an app accepts it is the resource
 * marked as read in ResourcesService and a "ViewContent" log sent. The adapter and image fetcher
 * are created in onViewCreated, before onActivityCreated starts the loader, so they exist when
 * results arrive.
 */
package com.nordenia.dsa.ui.videos;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.dsa.ui.catalogs.VerticalCatalogImageFetcherUsingThumbnailGenerator;
import com.nordenia.stencil.lib.core.director.TTAHelper;
import com.nordenia.stencil.lib.core.resources.ResourcesService;
import com.nordenia.stencil.lib.core.resources.Type;
import com.nordenia.stencil.lib.core.resources.entity.Resource;
import com.nordenia.stencil.lib.ui.fragment.BaseFragment;
import com.nordenia.stencil.lib.ui.fragment.MyAlertDialogFragment;
import com.nordenia.stencil.lib.ui.util.ActionBarCustomizationUtil;
import com.nordenia.stencil.lib.ui.util.MimeUtils;

import java.io.File;
import java.util.List;

public class VideosFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		LoaderManager.LoaderCallbacks<List<Resource>> {

	/**
	 * Name of the thumbnail cache directory passed to the image fetcher.
	 */
	private final static String CACHE_DIR = "thumb.videos";

	private VideosAdapter adapter;
	private VerticalCatalogImageFetcherUsingThumbnailGenerator imageFetcher;

	private ListView grid;

	@Inject
	private ResourcesService resourceService;

	/**
	 * The resource tapped most recently. onItemClick sets it before calling openFile, which reads
	 * it for its log entry.
	 */
	private Resource item;

	private TextView textWaitDownload;
	@Inject
	TTAHelper ttaService;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.limu__fragment_videos, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		imageFetcher = VerticalCatalogImageFetcherUsingThumbnailGenerator.createGenerator(getActivity(),
				getFragmentManager(), CACHE_DIR);
		grid = (ListView) view.findViewById(R.id.stencil__resource_main_list);
		textWaitDownload = (TextView) view.findViewById(R.id.stencil__resource_available_text);
		ActionBarCustomizationUtil.makeActionBar("Videos", getActivity());
		textWaitDownload.setText(getString(R.string.stencil__resource_video_application_available));
		grid.setOnItemClickListener(this);
		// Pausing the fetcher while a fling is in progress avoids decoding thumbnails for rows
		// that scroll past. Any other scroll state resumes it.
		grid.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				// Pause thumbnail loading while the list is flinging
				if (scrollState == SCROLL_STATE_FLING) {
					imageFetcher.setPauseWork(true);
				} else {
					imageFetcher.setPauseWork(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

		});

		adapter = new VideosAdapter(getActivity(), imageFetcher);
		grid.setAdapter(adapter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loader id 0 with no arguments. initLoader reuses an existing loader with this id, for
		// example after a configuration change, instead of creating a new one.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The item field must be set here before openFile runs, because openFile reads it to build
		// its log entry.
		item = (Resource) parent.getItemAtPosition(position);
		String path = item.getContent().contentPath;
		// The resource is marked read and logged only when openFile reports that an app was found
		// for the file.
		if (openFile(path)) {
			String resourceId = item.getContent().assetId;
			resourceService.setAsReaded(Type.VIDEO, resourceId);
			ttaService.sendLog("ViewContent", item.getType().toString(), item.getContent().assetname, "",
					item.getFilePath(), "");
		}
	}

	/**
	 * Returns true unless no activity can handle the view intent. In that case it shows a "cannot
	 * open" dialog and returns false.
	 */
	private boolean openFile(String uri) {
		boolean result = true;
		File file = new File(uri);

		if (!file.exists())
			;
		Uri path = Uri.fromFile(file);
		Intent intent = new Intent(Intent.ACTION_VIEW);

		// Pick the MIME type from the file extension so Android knows
		// which application to use to open the file
		if (uri.endsWith(".zip")) {
			// ZIP file
			intent.setDataAndType(path, "application/x-html+zip");
		} else {
			intent.setDataAndType(path, MimeUtils.getType(uri));
		}
		// FLAG_ACTIVITY_CLEAR_TOP replaces any other flags on the intent.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		try {
			startActivity(intent);
			// startActivity returns right after the launch request, so this "CloseContent" entry
			// is logged at launch time, just after the call succeeds.
			ttaService.sendLog("CloseContent", item.getType().toString(), item.getContent().assetname, "",
					item.getFilePath(), "");
		} catch (ActivityNotFoundException e) {
			// A false result makes onItemClick skip marking the resource read and sending the view
			// log.
			result = false;
			DialogFragment dialog = MyAlertDialogFragment.newInstance(this, getResources(),
					getString(R.string.stencil__resource_cannot_open));
			showDialogOnTop(dialog);
		}
		return result;
	}

	@Override
	public Loader<List<Resource>> onCreateLoader(int id, Bundle args) {
		AsyncTaskLoader<List<Resource>> cl = new VideosLoader(getActivity(), resourceService);
		// Limits deliveries from this loader to at most one every 100 ms when the observed data
		// changes in bursts.
		cl.setUpdateThrottle(100);
		return cl;
	}

	@Override
	public void onLoadFinished(Loader<List<Resource>> loader, List<Resource> data) {
		// The count is read after swap, so the waiting text tracks the data just delivered: zero
		// resources show it, one or more hide it.
		adapter.swap(data);
		if (adapter.getCount() > 0) {
			textWaitDownload.setVisibility(View.GONE);
		} else {
			textWaitDownload.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLoaderReset(Loader<List<Resource>> loader) {
		// Emptying the adapter drops its references to the loader's data once the loader is reset.
		adapter.swap(null);
	}
}
