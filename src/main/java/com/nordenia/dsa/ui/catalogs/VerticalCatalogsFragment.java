/*
 * Shows downloaded catalogs in a list or grid, opens the one the user taps, and checks for pending
 * polls once feed activity settles. A loader built from the catalogs service delivers catalog
 * lists to onLoadFinished, which fills the inner adapter. The adapter binds each row's title, cart
 * icon, progress bar and thumbnail, and sends taps to one shared click listener. That listener
 * picks a viewer by catalog type or file suffix, then marks the catalog read and logs the view.
 * While resumed, the fragment observes the polls and commons services: each update stamps
 * pollLastTimeMillis, and the first update arms a handler that shows the poll dialog once that
 * stamp is more than five seconds old.
 */
package com.nordenia.dsa.ui.catalogs;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.inject.Inject;
import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.dsa.ui.dynamiccatalogs.DynamicCatalogActivity;
import com.nordenia.shopfactor.vcatalogs.VerticalCatalogImageView;
import com.nordenia.stencil.lib.core.assets.entity.Asset;
import com.nordenia.stencil.lib.core.catalogs.CatalogsService;
import com.nordenia.stencil.lib.core.catalogs.entity.Catalog;
import com.nordenia.stencil.lib.core.commons.CommonsService;
import com.nordenia.stencil.lib.core.director.TTAHelper;
import com.nordenia.stencil.lib.core.polls.PollsService;
import com.nordenia.stencil.lib.core.provider.StencilContentUri;
import com.nordenia.stencil.lib.core.resources.Type;
import com.nordenia.stencil.lib.core.resources.entity.Resource;
import com.nordenia.stencil.lib.ui.catalogs.CatalogsLoader;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.interfaces.ProductsQuery;
import com.nordenia.stencil.lib.ui.fragment.BaseFragment;
import com.nordenia.stencil.lib.ui.gallery3d.Gallery;
import com.nordenia.stencil.lib.ui.poll.PollDialogFragment;
import com.nordenia.stencil.lib.ui.resource.ImageViewActivity;
import com.nordenia.stencil.lib.ui.resource.PDFViewActivity;
import com.nordenia.stencil.lib.ui.resource.ThumbnailItem;
import com.nordenia.stencil.lib.ui.resource.VideoViewActivity;
import com.nordenia.stencil.lib.ui.util.ActionBarCustomizationUtil;
import com.nordenia.stencil.lib.ui.util.MimeUtils;
import com.nordenia.stencil.lib.ui.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class VerticalCatalogsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<Catalog>>, Observer{

    /**
     * Argument key for the layout flag that createNewInstance stores and onViewCreated reads to
     * lock the orientation.
     */
    private static final String IS_TABLET_ARG = "isTablet";
    /**
     * Argument keys that onActivityResult reads to get the name and id sent with the CloseContent
     * log.
     */
    private static final String OPT_NAME = "name";
    private static final String OPT_CONTENT = "content";
    /**
     * Request code that onActivityResult matches before logging a closed content item.
     */
    private static final int REQUEST_CODE = 1;


    /**
     * Cache directory name handed to the thumbnail fetcher that each adapter creates.
     */
    private static final String CACHE_DIR = "thumb.catalog";
    @Inject
    private Application application;
    private CustomCatalogAdapter adapter;

    @Inject private CatalogsService catalogsService;
    @Inject private CommonsService commonsService;
    @Inject private PollsService pollsModule;
    private AbsListView gridView;
    private TextView textWaitDownload;
    @Inject private TTAHelper ttaService;
    /**
     * Screen title sent with every analytics log from this fragment.
     */
    private final String ttaTitle = "Catalogs";
    /**
     * Row count from the most recent product query that returned rows; onClick copies it into the
     * productscount extra.
     */
    private int  catalogProductsCount=0;

    /**
     * Time of the last feed update or checker repost; 0 means no check is scheduled, which is the
     * state update() tests before posting.
     */
    private long pollLastTimeMillis =0;
    /**
     * Delay in milliseconds between poll checks.
     */
    private int pollInterval = 5000;
    private Handler pollHandler = new Handler();
    /**
     * Shows the poll dialog only after more than 5000 ms have passed since pollLastTimeMillis;
     * otherwise it restamps and reposts itself. Example: an update at 0 arms it for 5000. An
     * update at 3000 restamps, so at 5000 the elapsed time is 2000 and it reposts for 10000. At
     * 10000 the elapsed time is 5000 plus any delivery delay, and only a value above 5000 shows
     * the dialog.
     */
    private Runnable pollStatusChecker = new Runnable() {
        @Override
        public void run() {
            long ellapsedTime = System.currentTimeMillis() - pollLastTimeMillis;
            Log.v("HANDLER","ELAPSED: "+ellapsedTime);
            if ( ellapsedTime> 5000L){
                if (pollsModule.findPolls() != null){
                    PollDialogFragment pollDialog = PollDialogFragment.getInstance();
                    // getInstance supplies the dialog, so the isAdded check keeps a dialog that is
                    // already added from being shown a second time.
                    if (!pollDialog.isAdded()){
                        pollDialog.show(getFragmentManager(), "dialog");
                    }
                }
            }else{
                // Restamping here makes the next run measure from this repost rather than from the
                // feed update.
                pollLastTimeMillis = System.currentTimeMillis();
                pollHandler.postDelayed(pollStatusChecker, pollInterval);
            }
        }
    };

    /**
     * Factory that stores the tablet flag in the fragment arguments, which the framework keeps
     * when it recreates the fragment.
     */
    public static VerticalCatalogsFragment createNewInstance(boolean isTabletLayout) {
        final VerticalCatalogsFragment fragment = new VerticalCatalogsFragment();
        final Bundle bundle = new Bundle();
        bundle.putBoolean(IS_TABLET_ARG, isTabletLayout);
        fragment.setArguments(bundle);
        return fragment;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.stencil__fragment_catalog_catalogs_vertical, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Orientation is locked before the rest of the setup: landscape when the tablet flag is
        // true, portrait otherwise.
        getActivity().setRequestedOrientation(getArguments().getBoolean(IS_TABLET_ARG) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onViewCreated(view, savedInstanceState);
        String title ="";
        ActionBarCustomizationUtil.makeActionBar(title, getActivity() );
        // Held as AbsListView, so any list or grid subclass under this id works with setAdapter.
        gridView = (AbsListView) view.findViewById(R.id.listview);
        // swap shows this text only while the catalog list is empty.
        textWaitDownload = (TextView) view.findViewById(R.id.stencil__catalogs_text);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // restartLoader with id 0 drops any earlier loader under that id and starts a fresh
        // CatalogsLoader through onCreateLoader; its results arrive in onLoadFinished.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Feed updates from both services call update(), and only between onResume and onPause.
        pollsModule.registerFeedsObserver(this);
        commonsService.registerFeedsObserver(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        pollsModule.unregisterFeedsObserver(this);
        commonsService.unregisterFeedsObserver(this);
        // A pending poll check does not outlive the screen; the next feed update schedules it anew.
        pollHandler.removeCallbacks(pollStatusChecker);
        pollLastTimeMillis = 0;
    }

    @Override
    public Loader<List<Catalog>> onCreateLoader(int id, Bundle args) {
        final AsyncTaskLoader<List<Catalog>> loader = new CatalogsLoader(getActivity(), catalogsService);
        // A throttle of 2000 ms sets the minimum gap between one background load finishing and the
        // next being scheduled.
        loader.setUpdateThrottle(2000);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<List<Catalog>> loader, List<Catalog> newCatalogs) {
        // The adapter and its thumbnail fetcher are built once; later loads only replace its list.
        if(adapter==null){
            adapter = new CustomCatalogAdapter(getActivity());
        }
        // swap accepts null and treats it as an empty result, which shows the wait text.
        adapter.swap(newCatalogs);
        gridView.setAdapter(adapter);
    }

    @Override
    public void onLoaderReset(Loader<List<Catalog>> loader) {
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUEST_CODE){
            String catalogname = getArguments().getString(OPT_NAME);
            String catalogId = getArguments().getString(OPT_CONTENT);
            ttaService.sendLog("CloseContent",ttaTitle,catalogname,"",catalogId,"");
        }
    }

    /**
     * Opens a file with whatever installed app handles its MIME type; a null path and a missing
     * handler both end in the same cannot-open alert with a single OK button.
     */
    private void openFile(String path ){
        if (path != null){

            File file = new File(path);
            if(!file.exists()){

            }
            Uri uj = Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_VIEW);

            // Paths ending in .zip are sent as application/x-html+zip; every other path takes the
            // type that MimeUtils maps from it.
            if(path.endsWith(".zip")){
                intent.setDataAndType(uj,"application/x-html+zip");
            }else{
                intent.setDataAndType(uj, MimeUtils.getType(path));
            }

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // startActivity throws ActivityNotFoundException when no app matches the data and
            // type, and the catch turns that into the alert.
            try {
                getActivity().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(null);
                builder.setMessage(getString(R.string.stencil__resource_cannot_open));
                builder.setCancelable(false);
                builder.setPositiveButton(getString(android.R.string.ok), null);

                AlertDialog alert = builder.create();
                alert.show();
            }
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(null);
            builder.setMessage(getString(R.string.stencil__resource_cannot_open));
            builder.setCancelable(false);
            builder.setPositiveButton(getString(android.R.string.ok), null);

            AlertDialog alert = builder.create();
            alert.show();
        }
    }
    /**
     * Keeps its own catalog list, filled by swap, and binds each row from one Catalog.
     */
    public class CustomCatalogAdapter extends BaseAdapter {
        private final List<Catalog> catalogs = new ArrayList<Catalog>();
        private final LayoutInflater inflater;
        private final VerticalCatalogImageFetcherUsingThumbnailGenerator docImageFetcher;
        private OnClickListenerImpl listener;

        public CustomCatalogAdapter(Context context) {
            // Each adapter builds a thumbnail fetcher with the fragment manager and CACHE_DIR;
            // rows show the empty_250_black drawable until their image loads.
            docImageFetcher = VerticalCatalogImageFetcherUsingThumbnailGenerator.createGenerator(context, getFragmentManager(), CACHE_DIR);
            docImageFetcher.setLoadingImage(R.drawable.empty_250_black);
            listener = new OnClickListenerImpl();
            inflater = LayoutInflater.from(context);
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
            // Ids are positions, so they change whenever swap reorders the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            Catalog catalog = getItem(position);
            // The title is custom1 with every "Name:" removed and then trimmed, so "Name: Spring"
            // becomes "Spring".
            String titleCatalog = catalog.getContent().custom1.replaceAll("Name:","").trim();
            String path_filezip = catalog.getContent().contentPath;
            String path_image = catalog.getPreviewImagePath();
            boolean isDowloanding = catalog.isDownloading();
            boolean isBookDynamic = catalog.isDynamic();
            boolean isBookDynamic_ = catalog.isBookDynamic();
            boolean isBookWithProducts = catalog.isBookWithProducts();
            long dateLong = catalog.getDate();
            String tipo = catalog.getContent().custom4;
            ViewHolder holder = null;
            Asset asset = catalog.getContent();
            
            // New rows cache their views in a ViewHolder kept as the row tag, and recycled rows
            // reuse it. Every visible state below is therefore set on both paths.
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.stencil__view_catalog_vertical_item, null);
                holder = new ViewHolder();

                holder.image = (VerticalCatalogImageView) rowView.findViewById(R.id.stencil__catalog_image);
                holder.cartIcon = (ImageView) rowView.findViewById(R.id.stencil__catalog_image_icon);
                holder.title = (TextView) rowView.findViewById(R.id.stencil__catalog_image_title);
                holder.progressBar = (ProgressBar) rowView.findViewById(R.id.stencil__catalog_progressBar);
                rowView.setTag(holder);
            }else {
                holder = (ViewHolder) rowView.getTag();
            }

            
            holder.title.setText(titleCatalog);

            // The cart icon shows when any one of the three product or dynamic flags is true.
            if (isBookDynamic || isBookDynamic_ || isBookWithProducts){
                holder.cartIcon.setVisibility(View.VISIBLE);
            }else{
                holder.cartIcon.setVisibility(View.GONE);
            }


            // StartAt catalogs get their thumbnail from a preview image path; other types get one
            // built from a Resource.
            if (tipo.contains("StartAt")){
                if(!(new File(path_image).exists()) && path_filezip!=null){
                    // Falls back to the first page inside the unpacked archive, so "/cat/book.zip"
                    // becomes "/cat/book_zip/1.jpg"; replace changes every ".zip" in the path.
                    path_image = path_filezip.replace(".zip", "_zip")+File.separator+"1.jpg";
                }
                if(path_filezip!=null)
                docImageFetcher.loadImage(new ThumbnailItem( isBookWithProducts,  isBookWithProducts,path_image,dateLong,null), holder.image);
            }else{
                // Docs maps to a document resource and Videos to a video resource; any other type
                // leaves resource null, and that null still goes into the ThumbnailItem.
                Resource resource = null;
                if(asset!=null) {
                    if (tipo.contains("Docs")) {
                        resource = Resource.create(Type.DOCUMENT, asset, false, tipo);
                    } else if (tipo.contains("Videos")) {
                        resource = Resource.create(Type.VIDEO, asset, false, tipo);
                    }

                    docImageFetcher.loadImage(new ThumbnailItem(resource), holder.image);
                }
            }

            // The progress bar follows the catalog's downloading flag on every bind.
            if (isDowloanding){
                holder.progressBar.setVisibility(View.VISIBLE);
            }else{
                holder.progressBar.setVisibility(View.GONE);
            }

            // The catalog is stored in the image's tag, which lets the one shared listener find
            // the item that was tapped.
            holder.image.setTag(catalog);
            holder.image.setOnClickListener(listener);
            return rowView;
        }


        /**
         * Opens the tapped catalog and logs it only when it is not downloading, has a content path
         * and, for product or dynamic catalogs, has at least one product row.
         */
        private class OnClickListenerImpl implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                Catalog catalogSelected = (Catalog)v.getTag();
                String catalogId =  catalogSelected.getContent().assetname;
                // Drops the last six characters of assetname, so "ABCDEFGHIJ" gives "ABCD"; an
                // assetname shorter than six makes substring throw. The shortened name serves as
                // the product catalog id and the bundle name.
                String catalogNamePersonalized=catalogId.substring(0,catalogId.length() - 6);
                String path_file = catalogSelected.getContent().contentPath;
                String path_image = catalogSelected.getPreviewImagePath();
                boolean isBook_ = catalogSelected.isBookDynamic();
                boolean isBookwithProducts = catalogSelected.isBookWithProducts();
                boolean hasResources = catalogSelected.hasReources();
                boolean isDownload = catalogSelected.isDownloading();
                boolean requierePage = catalogSelected.isDynamic();
                String tipo = catalogSelected.getContent().custom4;

                // Defaults to true, so catalogs without product or dynamic flags skip the product
                // query.
                boolean containsProductInCatalog= true;


                //comprueba si tienem productos asociados a catalogo para proceder mostrar cart
                if (isBook_|| isBookwithProducts || requierePage )
                    containsProductInCatalog= containsProductInCatalog(catalogNamePersonalized);

                if (!isDownload &&  path_file != null && containsProductInCatalog) {
                    // StartAt catalogs go to the in-app readers: DynamicCatalogActivity when
                    // isDynamic is set, Gallery otherwise, and both receive the same bundle.
                    if(tipo.contains("StartAt")){
                        Bundle bundle = new Bundle();
                        bundle.putString("catalogId", catalogNamePersonalized);
                        bundle.putString("title", catalogSelected.getContent().custom1.replaceAll("Name:","").trim());
                        bundle.putString("name", catalogNamePersonalized);
                        bundle.putString("file", path_file);
                        bundle.putString("preview", path_image);
                        bundle.putBoolean("bookdynamic", isBook_);
                        bundle.putBoolean("bookproduct", isBookwithProducts);
                        bundle.putBoolean("bookresources", hasResources);
                        bundle.putBoolean("dynamic", requierePage);
                        bundle.putBoolean("fromcatalog", true);
                        //usado para mostrar los productos de catalogo seleccionado
                        bundle.putInt("productscount", catalogProductsCount);

                        Intent intent;
                        if (requierePage) {
                            intent = new Intent(getActivity(), DynamicCatalogActivity.class);
                        } else {
                            intent = new Intent(getActivity(), Gallery.class);
                        }
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }else{
                        //open by Android Application
                        Bundle bundle = new Bundle();
                        bundle.putString("path", path_file);
                        // Other types are matched by suffix substrings in the path, checked in
                        // this order: video, PDF, image, then anything else.
                        if (path_file.contains(".mp4lf") || path_file.contains(".movlf")) {
                            //video media player
                            Intent intent = new Intent(getActivity(), VideoViewActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else if (path_file.contains(".pdflf")) {
                            //pdf
                            Intent intent = new Intent(getActivity(), PDFViewActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else if (path_file.contains(".pnglf") || path_file.contains(".jpglf")) {
                            //image
                            Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }else {
                            //system installed application
                            int index = catalogSelected.getAsset().custom9.indexOf(":");
                            String extension="";
                            if(index>0)
                                extension = catalogSelected.getAsset().custom9.substring(index+1, catalogSelected.getAsset().custom9.length());
                            Utils.openFile(getActivity(), path_file, extension,null,null);
                        }
                    }
                    // Marks the catalog read under the full assetname, while the log uses the
                    // shortened name and the file path.
                    catalogsService.setAsReaded(catalogId);
                    ttaService.sendLog("ViewContent",ttaTitle,catalogNamePersonalized,"",path_file,"");
                }
            }
        }
        /**
         * Replaces the whole list, copying the given items into the adapter's own list, then
         * toggles the wait text and refreshes the view.
         */
        public void swap(List<Catalog> newCatalogs) {
            catalogs.clear();
            if (newCatalogs != null) {
                catalogs.addAll(newCatalogs);
            }
            if (catalogs.size() > 0) {
                textWaitDownload.setVisibility(View.GONE);
            } else {
                textWaitDownload.setVisibility(View.VISIBLE);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Views looked up once per inflated row and stored as that row's tag.
     */
    private static class ViewHolder {
        ImageView cartIcon;
        VerticalCatalogImageView image;
        TextView title;
        ProgressBar progressBar;
    }

    /**
     * Queries product prices whose catalogId equals the given name and returns true when at least
     * one row comes back; in that case catalogProductsCount gets the cursor's row count. A null
     * cursor counts as no products, and the cursor is closed on both outcomes.
     */
    private boolean containsProductInCatalog(String catalogNamePersonalized){

        boolean containsProductInCatalog=false;
        String selection = "products.catalogId=?";
        StencilContentUri contentUri = new StencilContentUri(getActivity());
        ContentResolver cr = getActivity().getContentResolver();
        Cursor cursor = cr.query(contentUri.getProductPriceUri(), ProductsQuery.PROJECTION, selection, new String[]{catalogNamePersonalized}, null);
        if(cursor!=null && cursor.moveToNext())
        {
            containsProductInCatalog=true;
            catalogProductsCount=cursor.getCount();
        }

        if(cursor!=null) cursor.close();
        return  containsProductInCatalog;
    }

    @Override
    public void update(Observable observableble, Object o) {
        Log.v("HANDLER", "LAST TIME: " + pollLastTimeMillis);
        if (pollLastTimeMillis == 0){
            // pollLastTimeMillis is set back to 0 only in onPause, so this scheduling path is
            // taken once while the screen shows. After that, the checker keeps itself going only
            // through its own repost.
            pollHandler.postDelayed(pollStatusChecker, pollInterval);
        }
        pollLastTimeMillis =System.currentTimeMillis();
    }
}
