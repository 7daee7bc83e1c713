/*
 * Lists catalogs in a vertical list and opens the one whose image is tapped. onActivityCreated
 * restarts loader 0, and CatalogsLoader runs against CatalogsService. Each result is swapped into
 * CustomCatalogAdapter, which binds titles, thumbnails and download progress, and shows a waiting
 * text while the list is empty. A tap opens Gallery or DynamicCatalogActivity for StartAt content,
 * or hands other files to Utils.openFile, then marks the catalog read and logs it. The action bar
 * logo comes from the brand feed and is refreshed through update() while the fragment is resumed.
 * When the affiliates flag is on, a right drawer lists affiliates from saved campaign JSON, and
 * picking one sets the catalog clearance filter.
 */
package com.nordenia.shopfactor.vcatalogs;

import android.app.ActionBar;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.inject.Inject;
import com.nordenia.dsa.ui.catalogs.VerticalCatalogImageFetcherUsingThumbnailGenerator;
import com.nordenia.shopfactor.data.Affiliate;
import com.nordenia.shopfactor.data.AffiliateResponse;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.core.analytics.LFCampaignData;
import com.nordenia.stencil.lib.core.assets.entity.Asset;
import com.nordenia.stencil.lib.core.catalogs.CatalogsService;
import com.nordenia.stencil.lib.core.catalogs.entity.Catalog;
import com.nordenia.stencil.lib.core.commons.CommonsService;
import com.nordenia.stencil.lib.core.director.TTAHelper;
import com.nordenia.stencil.lib.core.resources.Type;
import com.nordenia.stencil.lib.core.resources.entity.Resource;
import com.nordenia.stencil.lib.core.utils.FeedUtil;
import com.nordenia.stencil.lib.ui.activity.MainActivity;
import com.nordenia.stencil.lib.ui.catalogs.CatalogsLoader;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.DynamicCatalogActivity;
import com.nordenia.stencil.lib.ui.fragment.BaseFragment;
import com.nordenia.stencil.lib.ui.fragment.MyAlertDialogFragment;
import com.nordenia.stencil.lib.ui.gallery3d.Gallery;
import com.nordenia.stencil.lib.ui.resource.ListAdapterMenuRight;
import com.nordenia.stencil.lib.ui.resource.ThumbnailItem;
import com.nordenia.stencil.lib.ui.util.ActionBarCustomizationUtil;
import com.nordenia.stencil.lib.ui.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class VerticalCatalogsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<Catalog>>, Observer {
	
	private CustomCatalogAdapter adapter;
	private ListView gridView;
	@Inject
	private CatalogsService catalogsService;
	@Inject
	private Application application;
	@Inject
	private CommonsService commonsService;
	@Inject
	private TTAHelper ttaService;
	@Inject
	private LFCampaignData campaignData;
	
	/**
	 * Section name sent with every ViewContent log entry.
	 */
	private final String ttaTitle = "Catalogs";	
	/**
	 * Name of the thumbnail cache handed to the image fetcher.
	 */
	private static final String CACHE_DIR = "thumb.catalog";
	/**
	 * onActivityResult only logs CloseContent for results carrying this code.
	 */
	private static final int REQUEST_CODE = 1;
	private TextView textWaitDownload;
	/**
	 * Passed as the productscount extra when a StartAt catalog opens.
	 */
	private int catalogProductsCount = 0;
	/**
	 * Set in onCreateView from a resource flag; onViewCreated uses it to decide whether the
	 * affiliate drawer is set up.
	 */
	private boolean hasCampaign;
	
	private static final String IS_TABLET_ARG = "isTablet"; 
	
    private static final String OPT_NAME = "name";
    private static final String OPT_CONTENT = "content";
    
	/**
	 * Keeps the tablet flag in the arguments bundle so it survives fragment recreation.
	 * onViewCreated reads it, so the fragment must be built here or have equivalent arguments.
	 */
	public static VerticalCatalogsFragment createNewInstance(boolean isTablet) {
		VerticalCatalogsFragment f = new VerticalCatalogsFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_TABLET_ARG, isTablet);
        f.setArguments(bundle);
        
		return f;
	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Read here because onViewCreated runs after onCreateView and depends on it.
		hasCampaign = getResources().getBoolean(R.bool.STENCIL_USE_AFFILIATES);
	    return inflater.inflate(R.layout.stencil__fragment_catalog_catalogs_vertical, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	    // Locks orientation: landscape on tablets, portrait otherwise.
	    getActivity().setRequestedOrientation(getArguments().getBoolean(IS_TABLET_ARG) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    super.onViewCreated(view, savedInstanceState);
		ActionBarCustomizationUtil.makeActionBar("", getActivity(), getResources().getDrawable(R.drawable.stencil__menu_logo));
		// Replaces the default logo just set with the brand feed image, if one is found.
		getBitmapActionBar();
		gridView = (ListView) view.findViewById(R.id.listview);
		textWaitDownload = (TextView)view.findViewById(R.id.stencil__catalogs_text);
		
		if (hasCampaign) {
			setupAffiliates();
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// restartLoader drops any existing loader 0, so every activity creation starts a fresh
		// catalog load.
		getLoaderManager().restartLoader(0, null, this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Paired with the unregister in onPause, so feed changes only touch the action bar while
		// the fragment is resumed.
		commonsService.registerFeedsObserver(this);
	}
	
	@Override
	public void onPause() {				
		super.onPause();
		
		commonsService.unregisterFeedsObserver(this);
	}

	@Override
	public Loader<List<Catalog>> onCreateLoader(int id, Bundle args) {
		AsyncTaskLoader<List<Catalog>> loader = new CatalogsLoader(getActivity(), catalogsService);
		// Delivers repeated reloads at most once every 2000 ms, which damps bursts of content
		// changes.
		loader.setUpdateThrottle(2000);
		
		return loader;
	}
	
	@Override
	public void onLoaderReset(Loader<List<Catalog>> loader) {
		
	}
	
	@Override
	public void onLoadFinished(Loader<List<Catalog>> loader, List<Catalog> data) {
		// The adapter is created once and reused; later loads only swap its contents.
		if (adapter == null) {
			adapter = new CustomCatalogAdapter(getActivity());
		}
		
		adapter.swap(data);
		
		gridView.setAdapter(adapter);		
	}
	
	/**
	 * Row adapter. It reads and writes outer fragment state (textWaitDownload, catalogsService,
	 * ttaService, catalogProductsCount), so it only works as an inner class of a live fragment.
	 */
	public class CustomCatalogAdapter extends BaseAdapter {
		
		private final List<Catalog> catalogs = new ArrayList<Catalog>();
		private final VerticalCatalogImageFetcherUsingThumbnailGenerator docImageFetcher;
		private final OnClickListenerImpl listener;
		private final LayoutInflater inflater;
		
		public CustomCatalogAdapter(Context ctx) {
			// The thumbnail fetcher uses the fragment manager and CACHE_DIR; the black placeholder
			// shows until a thumbnail arrives.
			docImageFetcher = VerticalCatalogImageFetcherUsingThumbnailGenerator.createGenerator(ctx, getFragmentManager(), CACHE_DIR);
			docImageFetcher.setLoadingImage(R.drawable.empty_250_black);
			
			listener = new OnClickListenerImpl();
			inflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return catalogs.size();
		}
		
		@Override
		public Catalog getItem(int position) {
			return catalogs.get(position);
		} 

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Copies the new list instead of keeping it, and a null list counts as empty. For example,
		 * null leaves 0 items, so the waiting text becomes visible; any item hides it.
		 */
		public void swap(List<Catalog> newCatalogs) {
			catalogs.clear();
			
			if (newCatalogs != null) {
				catalogs.addAll(newCatalogs);
			}			
			
			if (catalogs.size() > 0) {
				textWaitDownload.setVisibility(View.GONE);
			}
			else {
				textWaitDownload.setVisibility(View.VISIBLE);
			}	
						
			notifyDataSetChanged();
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;
			Catalog catalog = getItem(position);
			// Strips every "Name:" from custom1 and trims, so "Name: Spring " becomes "Spring".
			String titleCatalog = catalog.getContent().custom1.replaceAll("Name:", "").trim();
			String contentPath = catalog.getContent().contentPath;
			String preview = catalog.getPreviewImagePath();		
			boolean downloading = catalog.isDownloading();
			boolean bookproducts = catalog.isBookWithProducts();
			long timestamp = catalog.getDate();
			String assetType  = catalog.getContent().custom4;
			Asset asset = catalog.getContent();		
			
			// Inflates and caches child lookups only for new rows; recycled rows reuse the
			// ViewHolder stored in the tag.
			if (view == null) {
				view = inflater.inflate(R.layout.stencil__view_catalog_vertical_item, null);
				holder = new ViewHolder();
				holder.image = (VerticalCatalogImageView)view.findViewById(R.id.stencil__catalog_image);
				holder.cartIcon = (ImageView)view.findViewById(R.id.stencil__catalog_image_icon);
				holder.title = (TextView)view.findViewById(R.id.stencil__catalog_image_title);				
				holder.progressBar = (ProgressBar)view.findViewById(R.id.stencil__catalog_progressBar);
				
				view.setTag(holder);
			}
			else {
				holder = (ViewHolder)view.getTag();
			}
			
			holder.title.setText(titleCatalog);
			
			//load image
			if (assetType.contains("StartAt")) {			
				// When the stored preview file is missing, this falls back to the first page of
				// the unpacked archive: "/d/cat.zip" becomes "/d/cat_zip/1.jpg".
				if (!(new File(preview).exists()) && contentPath != null) {
					preview = contentPath.replace(".zip", "_zip") + File.separator + "1.jpg";
				}	
				
				if (contentPath != null) {						
					docImageFetcher.loadImage(new ThumbnailItem(bookproducts, bookproducts, preview, timestamp, null), holder.image);				
				}
			}
			else {
				if (asset != null) {					
					Resource res = null;
					
					// Docs maps to DOCUMENT and Videos to VIDEO; any other type reaches
					// ThumbnailItem with a null resource.
					if (assetType.contains("Docs")) {					
						res = Resource.create(Type.DOCUMENT, asset, false, assetType);
					}					
					else if (assetType.contains("Videos")) {
						res = Resource.create(Type.VIDEO, asset, false, assetType);
					}	
					
					docImageFetcher.loadImage(new ThumbnailItem(res), holder.image);			
				}
			}
						
			if (downloading) {
				holder.progressBar.setVisibility(View.VISIBLE);
			}
			else {
				holder.progressBar.setVisibility(View.GONE);
			}
			
			// The catalog rides on the image view's tag so the single shared listener knows which
			// one was tapped.
			holder.image.setTag(catalog);			
			holder.image.setOnClickListener(listener);
			
			return view;
		}
		
		/**
		 * One instance serves every row; it reads the catalog back from the clicked view's tag.
		 */
		private class OnClickListenerImpl implements View.OnClickListener {

			@Override
			public void onClick(View view) {
				Catalog catalog = (Catalog)view.getTag();
				String titleCatalog = catalog.getContent().custom1.replaceAll("Name:", "").trim();
				String name = catalog.getContent().assetname;
				// Drops the last six characters of the asset name, so "SpringABCDEF" gives
				// "Spring". A name shorter than six characters throws
				// StringIndexOutOfBoundsException.
				String catalogName = name.substring(0, name.length() - 6);
				String contentPath = catalog.getContent().contentPath;
				String preview = catalog.getPreviewImagePath();
				boolean bookdynamic = catalog.isBookDynamic();
				boolean bookproducts = catalog.isBookWithProducts();
				boolean bookresources = catalog.hasReources();
				boolean downloading = catalog.isDownloading();
				boolean catalogdynamic = catalog.isDynamic();
				String assetType  = catalog.getContent().custom4;
								
				// Taps do nothing while the catalog is still downloading or has no content path.
				if (!downloading && contentPath != null) {
					if (assetType.contains("StartAt")) {					
						Intent newIntent;
						Bundle args = new Bundle();
						args.putString("catalogId", catalogName);
						args.putString("title", titleCatalog);
						args.putString("name", catalogName);
				        args.putString("file", contentPath);
				        args.putString("preview", preview);
				        args.putBoolean("bookdynamic", bookdynamic);
				        args.putBoolean("bookproduct", bookproducts);
				        args.putBoolean("bookresources", bookresources);				        
				        args.putBoolean("dynamic", catalogdynamic);
				        args.putInt("productscount", catalogProductsCount);
				        
				        boolean isTablet = isTablet();
				        
				        // Gallery opens only for a non-dynamic catalog whose book is non-dynamic
				        // or which is shown on a tablet. For example, catalogdynamic false and
				        // bookdynamic true gives DynamicCatalogActivity on a phone and Gallery on
				        // a tablet.
				        if (!catalogdynamic && (!bookdynamic || isTablet)) {
				        	newIntent = new Intent(getActivity(), Gallery.class);
				        }
				        else {
				        	newIntent = new Intent(getActivity(), DynamicCatalogActivity.class);
				        }
					
				        newIntent.putExtras(args);
				        startActivity(newIntent);
					}
					else {
						Utils.openFile(getActivity(), contentPath, null, null);
					}
					
					// Both branches mark the catalog read by its full asset name but log it under
					// the shortened catalogName.
					catalogsService.setAsReaded(name);
					ttaService.sendLog("ViewContent", ttaTitle, catalogName, "", contentPath, "");
				}
			}			
		}		
	}
	
	/**
	 * Caches a row's child views so recycled rows skip repeated findViewById lookups.
	 */
	private static class ViewHolder {
		VerticalCatalogImageView image;
		ImageView cartIcon;
		TextView title;		
		ProgressBar progressBar;
	}
	
	
    /**
     * Builds the brand feed id from FEED_PREFIX plus "_Brand" and asks CommonsService for the
     * configured action bar image. A null path falls back to the bundled logo. A path whose file
     * is missing leaves the drawable null, and null is what gets passed to setDrawable.
     */
    private void getBitmapActionBar() {
        String configFeedPrefix = application.getString(R.string.FEED_PREFIX);
        String brandFeedId = FeedUtil.name2Id(configFeedPrefix + "_Brand");
        String nameFile = application.getString(R.string.STENCIL_IMAGE_ACTIONBAR);
        String path = commonsService.getImagePath(brandFeedId, nameFile);
        Drawable d = null;

		if(path != null) {
			File f = new File(path);
			if(f.exists()){
				d = Drawable.createFromPath(f.getAbsolutePath());
			}
		} else {
			d = getResources().getDrawable(R.drawable.stencil__menu_logo);
		}
	
		ActionBarCustomizationUtil.setDrawable(getActivity().getActionBar(), "", d);
    }
	
	/**
	 * Requires an action bar custom view containing actionbar_language and a host that is a
	 * MainActivity.
	 */
	private void setupAffiliates() {
		ActionBar actionBar = getActivity().getActionBar();
		View languageTV = actionBar.getCustomView().findViewById(R.id.actionbar_language);
		languageTV.setVisibility(View.VISIBLE);
		
		languageTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				// All drawers are closed first, so the check below sees the right drawer already
				// closing and normally opens it again.
				DrawerLayout dLayout = ((MainActivity) getActivity()).getDrawerLayout();
				dLayout.closeDrawers();
				if (dLayout.isDrawerOpen(Gravity.RIGHT)) {
					dLayout.closeDrawer(Gravity.RIGHT);
				}
				else {
		            dLayout.openDrawer(Gravity.RIGHT);
				}
			}
		});
		
		final AffiliateResponse affiliateResponse;		
		SharedPreferences campaign = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Campaign data comes from default preferences; with no saved value, "{}" is parsed.
		String json = campaign.getString("CAMPAIGN_JSON", "{}");
		affiliateResponse = gson.fromJson(json, AffiliateResponse.class);
		
		// Position 0 holds a section header and affiliates follow from position 1, so affiliate i
		// sits at position i + 1.
		final ListAdapterMenuRight listAdapterMenu = createItemsAdapter(affiliateResponse.Affiliates);
		((MainActivity) getActivity()).setMenuListRightAdapter(listAdapterMenu);
		
		ListView mDrawerList = ((MainActivity) getActivity()).getMenuListRight();
		mDrawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mDrawerList.setSelector(getResources().getDrawable(R.drawable.bg_menu_right));
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {		
				// Only rows of view type 0 react to taps.
				if (listAdapterMenu.getItemViewType(position) == 0) {
					updateSelectMenuRight(listAdapterMenu, position, false, affiliateResponse.Affiliates.size());
					// Maps the row back to its affiliate: with 3 affiliates, position 2 gives
					// index 1.
					if (position -1 < affiliateResponse.Affiliates.size()) {
						saveCampaign(affiliateResponse.Affiliates.get(position - 1));
					}
				}
			}
		});		
	}
		
	private void saveCampaign(Affiliate affiliate) {
		// The chosen affiliate's Realm becomes the catalog service's clearance filter.
		catalogsService.setClearanceFilter(affiliate.Realm);
	}
	
	private ListAdapterMenuRight createItemsAdapter(List<Affiliate> data) {
		
		ListAdapterMenuRight menuAdapter= new ListAdapterMenuRight(getActivity());
					
		ListAdapterMenuRight.ItemMenuRight itemMenuRight = new ListAdapterMenuRight.ItemMenuRight(0, "", false);
		menuAdapter.addSectionHeaderItem(itemMenuRight);
		int pos = 1;
		for (Affiliate entry :  data) {
			// Positions count up from 1 to match the list rows; the third argument is true only
			// for the first affiliate.
			ListAdapterMenuRight.ItemMenuRight entryItem = new ListAdapterMenuRight.ItemMenuRight(pos, entry.Name, pos == 1);
			menuAdapter.addItem(entryItem);
			pos ++ ;
		}

        return menuAdapter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        switch (requestCode) {
            case REQUEST_CODE :
                // The name and content for the CloseContent log are read from the fragment
                // arguments under OPT_NAME and OPT_CONTENT.
                ttaService.sendLog("CloseContent", "Catalogs", getArguments().getString(OPT_NAME), "",
                    getArguments().getString(OPT_CONTENT), "");
        }
    }

    private void showSimpleDialog(String title, String message) {
        
        // Built with this fragment as target and a single "OK" button, then shown above the
        // current content.
        DialogFragment dialog = MyAlertDialogFragment.newInstance(VerticalCatalogsFragment.this,
            0, title, message, "OK", null);
        
        showDialogOnTop(dialog);
    }
	
	
	@Override
	public void update(Observable observable, Object data) {
		// A feed change can replace the brand image, so the action bar drawable is resolved again.
		getBitmapActionBar();
	}	
	
}
