/*
 * Builds the navigation drawer's menu. getItems creates one MenuItem per row in display order, and
 * the catalog, message and resource rows get the injected services so they can show counts. The
 * other methods give the drawer's header view, its initial row and a size for each screen density.
 * Each nested row sets its look in its constructor; on click it casts the context to MainActivity,
 * swaps in its fragment and refreshes the menu adapter. Counting rows register with their service
 * in subscribe, recompute quantity and unread state in update, and are removed in unsubscribe.
 */
package com.nordenia.stencil.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;

import com.google.inject.Inject;
import com.nordenia.dsa.core.products.Product;
import com.nordenia.dsa.ui.auth.MyAccountFragment;
import com.nordenia.dsa.ui.catalogs.CatalogsFragment;
import com.nordenia.dsa.ui.dynamiccatalogs.DynamicCatalogFragment;
import com.nordenia.dsa.ui.products.ProductsFragment;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.core.catalogs.CatalogsService;
import com.nordenia.stencil.lib.core.messages.MessagesService;
import com.nordenia.stencil.lib.core.provider.StencilContentUri;
import com.nordenia.stencil.lib.core.resources.ResourcesService;
import com.nordenia.stencil.lib.core.resources.Type;
import com.nordenia.stencil.lib.ui.activity.MainActivity;
import com.nordenia.stencil.lib.ui.adapter.MenuAdapter;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.interfaces.ProductsQuery;
import com.nordenia.stencil.lib.ui.menu.FactoryMenu;
import com.nordenia.stencil.lib.ui.menu.MenuItem;
import com.nordenia.stencil.lib.ui.resource.CategoryTreeFragment;
import com.nordenia.stencil.lib.ui.resource.ResourceType;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class FactoryMenuImpl implements FactoryMenu {



	/**
	 * Maps a DisplayMetrics density constant to a size: for example, DENSITY_HIGH gives 400. Any
	 * density not listed here, such as low or xxxhigh, falls through and returns 0.
	 */
	@Override
	public int getApertureSize(int density) {
		
		int size = 0;
		
		switch (density) {
			case DisplayMetrics.DENSITY_MEDIUM:
				size = 300;
				break;
			case DisplayMetrics.DENSITY_HIGH:
				size = 400;
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				size = 600;
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				size = 800;
				break;
		}
		
		return size;
		
	}

	@Override
	public int getInitialItem() {
		// Index 0 of the list built by getItems, which is the catalog row on both phones and
		// tablets.
		return 0;
	}

	@Override
	public View getHeader(Context ctx) {
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null root and attachToRoot false, the inflated view is returned unattached, and
		// the layout's root layout params are not applied.
		View view = inflater.inflate(R.layout.stencil__menu_logo, null,false);
		return view;
	}
	
	/**
	 * Filled by Guice injection, so these are null unless getItems runs on an injected instance;
	 * the rows would then hold null services.
	 */
	@Inject
	private CatalogsService catalogsService;
	
	@Inject
	private ResourcesService resourcesService;
	
	@Inject
	private MessagesService messagesService;
	
	@Override
	public List<MenuItem> getItems(Context ctx) {
		
		List<MenuItem> result = new ArrayList<MenuItem>();

		// A boolean resource picks the catalog row: a tablet gets CatalogMenuItem, and a phone
		// gets VerticalCatalogMenuItem.
		boolean isTablet = ctx.getResources().getBoolean(com.nordenia.dsa.phone.salesfactor.R.bool.isTablet);


		if(isTablet){
			result.add(new CatalogMenuItem(catalogsService,ctx));
		} else {
			result.add(new VerticalCatalogMenuItem(catalogsService,ctx));
		}
		// The order of these adds is the row order. The drawer listener indexes this list by
		// position, so inserting a row shifts every later index.
		result.add(new MenuItem.MessageMenuItem(messagesService,ctx));
		result.add(new DocumentMenuItem(resourcesService,ctx));
		result.add(new SessionsItem());
		result.add(new ExhibitorsItem());
		result.add(new EvaluationsItem());
		result.add(new AccountMenuItem());
		// Keeps VideoMenuItem's counts but opens a flat videos screen.
		result.add(new VerticalVideoMenuItem(resourcesService,ctx));
		result.add(new ElsItem());
		result.add(new ProfilingMenuItem());
		result.add(new EnrollItem());
		result.add(new MyOrderItem());
		result.add(new ShareMenuItem());
		result.add(new SettingsMenuItem());
		result.add(new AffiliateCatalogsMenuItem());
		result.add(new PartiesMenuItem());
		
		return result;
	}

	
	/**
	 * The empty listener is enough, because pressing a dialog button closes an AlertDialog.
	 */
	private static void showSimpleDialog(Context ctx,String header,String message){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctx);
        alertDialog.setTitle(header);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        }
        });
        alertDialog.show();
	}
	
	
	
	/**
	 * Documents row: its count and unread flag come from resourcesService for the DOCUMENT type,
	 * and a click opens the document category tree.
	 */
	public static class DocumentMenuItem extends MenuItem {
		private final ResourcesService resourcesService;
		private final String ttaTitle = "Documents";
		private static final String hierarchyName="030";
		public DocumentMenuItem(ResourcesService resourcesService,Context ctx) {
			
			// The rows in this file pass the same look arguments to MenuItem; only icons, title
			// and accessibility title differ.
			super(com.nordenia.dsa.phone.salesfactor.R.layout.stencil__view_menuitem_type2
					, com.nordenia.dsa.phone.salesfactor.R.
					drawable.stencil__menu_countbgread,
					R.drawable.stencil__menu_countbgunread,
					com.nordenia.dsa.phone.salesfactor.R.drawable.ic_menu_selected, 0,
					com.nordenia.dsa.phone.salesfactor.R.color.stencil__menu_item_text,
					com.nordenia.dsa.phone.salesfactor.R.color.stencil__white);

			setIcons(com.nordenia.dsa.phone.salesfactor.R.drawable.ic_resources, com.nordenia.stencil.lib.R.drawable.resources_on);
			setTitle(com.nordenia.dsa.phone.salesfactor.R.string.stencil__item_document);
			setTtaTitle(ttaTitle);
			this.resourcesService = resourcesService;
		}

		@Override
		public void click(Context context) {
			MainActivity act = (MainActivity)context;
			CategoryTreeFragment mCategoryTreeFragment=CategoryTreeFragment.newInstance(ResourceType.DOCUMENT);
			act.replaceFragment(mCategoryTreeFragment);
			
			// Redraws the rows so the check state, set by the listener just before click, is
			// shown.
			getAdapter().notifyDataSetChanged();
		}
		
		@Override
		public void subscribe() {
			resourcesService.registerObserver(Type.DOCUMENT, this);
			// The count the row shows from the start, as later changes tell it.
			update(null, null);
		}
		
		@Override
		public void unsubscribe() {
			resourcesService.unregisterObserver(Type.DOCUMENT, this);
			
		}

		@Override
		public void update(Observable observable, Object data) {
			// Re-queries the service and ignores both arguments, which is why subscribe can call
			// update(null, null).
			setQuantity(resourcesService.count(ResourceType.DOCUMENT.type));
			setUnreaded(resourcesService.hasUnreaded(ResourceType.DOCUMENT.type));
		}
	}
	
	/**
	 * Videos row: same pattern as DocumentMenuItem for the VIDEO type. VerticalVideoMenuItem
	 * extends it to open a different screen.
	 */
	public static class VideoMenuItem extends MenuItem {
		private final ResourcesService resourcesService;
		private final String ttaTitle = "Videos";
		public VideoMenuItem(ResourcesService resourcesService,Context ctx) {
			super(com.nordenia.dsa.phone.salesfactor.R.layout.stencil__view_menuitem_type2,
					com.nordenia.dsa.phone.salesfactor.R.drawable.stencil__menu_countbgread,
					R.drawable.stencil__menu_countbgunread,
					com.nordenia.dsa.phone.salesfactor.R.drawable.ic_menu_selected, 0,
					com.nordenia.dsa.phone.salesfactor.R.color.stencil__menu_item_text,
					com.nordenia.dsa.phone.salesfactor.R.color.stencil__white);
			setIcons(com.nordenia.dsa.phone.salesfactor.R.drawable.ic_video, com.nordenia.stencil.lib.R.drawable.video_on);
			setTitle(com.nordenia.dsa.phone.salesfactor.R.string.stencil__item_video);
			setTtaTitle(ttaTitle);
			this.resourcesService = resourcesService;
		}

		@Override
		public void click(Context context) {
			MainActivity act = (MainActivity)context;
			act.replaceFragment(CategoryTreeFragment.newInstance(ResourceType.VIDEO));
			getAdapter().notifyDataSetChanged();
		}
		
		@Override
		public void subscribe() {
			resourcesService.registerObserver(Type.VIDEO, this);
			// The count the row shows from the start, as later changes tell it.
			update(null, null);
		}
		
		@Override
		public void unsubscribe() {
			resourcesService.unregisterObserver(Type.VIDEO, this);
			
		}

		@Override
		public void update(Observable observable, Object data) {
			setQuantity(resourcesService.count(ResourceType.VIDEO.type));
			setUnreaded(resourcesService.hasUnreaded(ResourceType.VIDEO.type));
		}
		
	}

	

	
	/**
	 * Tablet catalog row: its count and unread flag are pushed by CatalogsService notifications.
	 */
	public static class CatalogMenuItem extends MenuItem {
		private final CatalogsService catalogsService;
		private final String ttaTitle = "Catalogs";
		public CatalogMenuItem(CatalogsService catalogsService,Context ctx) {
			super(com.nordenia.dsa.phone.salesfactor.R.layout.stencil__view_menuitem_type2, 
					com.nordenia.dsa.phone.salesfactor.R.drawable.stencil__menu_countbgread, 
					R.drawable.stencil__menu_countbgunread, 
					com.nordenia.dsa.phone.salesfactor.R.drawable.ic_menu_selected, 0, 
					com.nordenia.dsa.phone.salesfactor.R.color.stencil__menu_item_text,
					com.nordenia.dsa.phone.salesfactor.R.color.stencil__white);
			setIcons(com.nordenia.dsa.phone.salesfactor.R.drawable.ic_home, R.drawable.home_on);
			setTitle(com.nordenia.dsa.phone.salesfactor.R.string.stencil__item_home);
			setTtaTitle(ttaTitle);
			this.catalogsService = catalogsService;
		}

		@Override
		public void click(Context context) {
			MainActivity act = (MainActivity)context;
			// A new fragment is built on every click, sized by the activity's tablet flag.
			CatalogsFragment catalogFragment = CatalogsFragment.createNewInstance(act.isTablet());
			act.replaceFragment(catalogFragment);
			MenuAdapter adapter = getAdapter();
			// The adapter may not be attached yet, so the refresh is skipped when it is null.
			if(adapter != null)
				adapter.notifyDataSetChanged();
		}

		@Override
		public void subscribe() {
			// Unlike the resource rows, this does not call update at once, so the badge keeps its
			// initial state until the service first notifies.
			catalogsService.registerObserver(this);
			
		}
		
		@Override
		public void unsubscribe() {
			catalogsService.unregisterObserver(this);
			
		}
		
		@Override
		public void update(Observable observable, Object data) {
			// The data must be a CatalogsService.Notification. A null, as the resource rows pass
			// to their own update, would fail at getCount.
			CatalogsService.Notification notification = (CatalogsService.Notification) data;
			setQuantity(notification.getCount());
			setUnreaded(notification.hasUnread());
		}
		
	}

	/**
	 * Account row: it uses the settings icons and title but opens MyAccountFragment.
	 * disableQuantity hides the count, and the row has no service.
	 */
	public static class AccountMenuItem extends MenuItem {
		private final String ttaTitle = "Account";
		public AccountMenuItem() {
			super(com.nordenia.dsa.phone.salesfactor.R.layout.stencil__view_menuitem_type2, 
					com.nordenia.dsa.phone.salesfactor.R.drawable.stencil__menu_countbgread, 
					R.drawable.stencil__menu_countbgunread, 
					com.nordenia.dsa.phone.salesfactor.R.drawable.ic_menu_selected, 0, 
					com.nordenia.dsa.phone.salesfactor.R.color.stencil__menu_item_text,
					com.nordenia.dsa.phone.salesfactor.R.color.stencil__white);
			setIcons(R.drawable.stencil__settings, R.drawable.stencil__settings_on);
			setTitle(com.nordenia.dsa.phone.salesfactor.R.string.stencil__item_setting);
			setTtaTitle(ttaTitle);
			disableQuantity();
		}

		@Override
		public void click(Context context) {
			MainActivity act = (MainActivity)context;
			MyAccountFragment myAccountFragment=new MyAccountFragment();
			act.replaceFragment(myAccountFragment);
			getAdapter().notifyDataSetChanged();
		}
    }
    /**
     * Opens the products list filtered to Product.Type.ELS.
     */
    public static class ElsItem extends MenuItem {
        private final String ttaTitle = "ELS";
        public ElsItem() {
            super(com.nordenia.dsa.phone.salesfactor.R.layout.stencil__view_menuitem_type2,
                    com.nordenia.dsa.phone.salesfactor.R.drawable.stencil__menu_countbgread,
                    R.drawable.stencil__menu_countbgunread,
                    com.nordenia.dsa.phone.salesfactor.R.drawable.ic_menu_selected, 0,
                    com.nordenia.dsa.phone.salesfactor.R.color.stencil__menu_item_text,
                    com.nordenia.dsa.phone.salesfactor.R.color.stencil__white);
            setIcons(com.nordenia.dsa.phone.salesfactor.R.drawable.ic_els, com.nordenia.dsa.phone.salesfactor.R.drawable.ic_els_on);
            setTitle(com.nordenia.dsa.phone.salesfactor.R.string.stencil__item_els);
            setTtaTitle(ttaTitle);
        }

        @Override
        public void click(Context context) {
            MainActivity act = (MainActivity) context;
            ProductsFragment fragment = ProductsFragment.newInstance(Product.Type.ELS);
            act.replaceFragment(fragment);
            getAdapter().notifyDataSetChanged();
        }
    }
	/**
	 * Opens the products list filtered to Product.Type.EVALUATE, with the same icons as the
	 * sessions row.
	 */
	public static class EvaluationsItem extends MenuItem {
		private final String ttaTitle = "Evaluations";
		
		public EvaluationsItem() {
			super(com.nordenia.dsa.phone.salesfactor.R.layout.stencil__view_menuitem_type2,
					com.nordenia.dsa.phone.salesfactor.R.drawable.stencil__menu_countbgread,
					R.drawable.stencil__menu_countbgunread,
					com.nordenia.dsa.phone.salesfactor.R.drawable.ic_menu_selected, 0,
					com.nordenia.dsa.phone.salesfactor.R.color.stencil__menu_item_text,
					com.nordenia.dsa.phone.salesfactor.R.color.stencil__white);
			setIcons(com.nordenia.dsa.phone.salesfactor.R.drawable.ic_session, com.nordenia.dsa.phone.salesfactor.R.drawable.ic_session_on);
			setTitle(com.nordenia.dsa.phone.salesfactor.R.string.stencil__item_evaluations);
			setTtaTitle(ttaTitle);
		}

		@Override
		public void click(Context context) {
			MainActivity act = (MainActivity) context;
			ProductsFragment fragment = ProductsFragment
					.newInstance(Product.Type.EVALUATE);
			act.replaceFragment(fragment);
			getAdapter().notifyDataSetChanged();
		}
    }
	/**
	 * Opens the products list filtered to Product.Type.SESIONS.
	 */
	public static class SessionsItem extends MenuItem {
	private final String ttaTitle = "Sessions";
	public SessionsItem() {
		super(com.nordenia.dsa.phone.salesfactor.R.layout.stencil__view_menuitem_type2,
				com.nordenia.dsa.phone.salesfactor.R.drawable.stencil__menu_countbgread,
				R.drawable.stencil__menu_countbgunread,
				com.nordenia.dsa.phone.salesfactor.R.drawable.ic_menu_selected, 0,
				com.nordenia.dsa.phone.salesfactor.R.color.stencil__menu_item_text,
				com.nordenia.dsa.phone.salesfactor.R.color.stencil__white);
		setIcons(com.nordenia.dsa.phone.salesfactor.R.drawable.ic_session, com.nordenia.dsa.phone.salesfactor.R.drawable.ic_session_on);
		setTitle(com.nordenia.dsa.phone.salesfactor.R.string.stencil__item_sessions);
		setTtaTitle(ttaTitle);
	}

	@Override
	public void click(Context context) {
		MainActivity act = (MainActivity) context;
		ProductsFragment fragment = ProductsFragment
				.newInstance(Product.Type.SESIONS);
		act.replaceFragment(fragment);
		getAdapter().notifyDataSetChanged();
	}
	}
		/**
		 * Opens a dynamic catalog screen for one fixed catalog id and passes it the number of
		 * products counted at click time.
		 */
		public static class ExhibitorsItem extends MenuItem {
			private final String ttaTitle = "Exhibitors";
			/**
			 * Static, so all instances share it. It is written only when the query finds rows, so
			 * an empty result leaves the earlier value in place, or 0 before any match.
			 */
			private static int count=0;
			public ExhibitorsItem() {
				super(com.nordenia.dsa.phone.salesfactor.R.layout.stencil__view_menuitem_type2,
						com.nordenia.dsa.phone.salesfactor.R.drawable.stencil__menu_countbgread,
						R.drawable.stencil__menu_countbgunread,
						com.nordenia.dsa.phone.salesfactor.R.drawable.ic_menu_selected, 0,
						com.nordenia.dsa.phone.salesfactor.R.color.stencil__menu_item_text,
						com.nordenia.dsa.phone.salesfactor.R.color.stencil__white);
				setIcons(com.nordenia.dsa.phone.salesfactor.R.drawable.ic_session, com.nordenia.dsa.phone.salesfactor.R.drawable.ic_session_on);
				setTitle(com.nordenia.dsa.phone.salesfactor.R.string.stencil__item_exhibitor);
				setTtaTitle(ttaTitle);
			}
			
			
			
			@Override
			public void click(Context ctx) {
			// The same id is passed as both catalogId and name; the other flags set up the
			// fragment as a dynamic catalog not opened from a catalog.
			String mCatalogId="exhibitors-june-2016";
			MainActivity act = (MainActivity) ctx;
			Bundle args = new Bundle();
			     args.putString("catalogId", mCatalogId);
			     args.putString("title", "Exhibitor Directory");
			     args.putString("name", mCatalogId);
		         args.putBoolean("bookdynamic", false);
		         args.putBoolean("bookproduct", false);
	             args.putBoolean("bookresources", false);
			     args.putBoolean("dynamic", true);
			     args.putBoolean("dynamic", true);
			     args.putBoolean("fromcatalog", false);
			     
			     // number of products in the catalog, counted now
				 containsProductInCatalog(mCatalogId, ctx);
				 // Read after containsProductInCatalog has run, so it holds the count from this
				 // click's query when that query found rows.
				 args.putInt("productscount",count);
				 DynamicCatalogFragment mDynamicCatalogFragment=new DynamicCatalogFragment();
				 mDynamicCatalogFragment.setArguments(args);
				 act.replaceFragment(mDynamicCatalogFragment);
				 getAdapter().notifyDataSetChanged();
			
			}
			/**
			 * Queries product prices for one catalog. It returns true when at least one row comes
			 * back, and only then stores the total row count in count.
			 */
			private static boolean containsProductInCatalog(String catalogId,Context ctx){
				boolean containsProduct=false;
				StencilContentUri content=new StencilContentUri(ctx);
				String selection="products.catalogId=?";
				// The id is bound to the ? placeholder through the selection arguments rather than
				// concatenated into the SQL.
				Cursor cursor=ctx.getContentResolver().query(content.getProductPriceUri(),ProductsQuery.PROJECTION, selection, new String[]{catalogId}, null);
				if (cursor.moveToNext()) {
					containsProduct=true;
					// getCount gives the total rows in the cursor, not the current position, so 12
					// matching products set 12.
					count=cursor.getCount();
				}
				if (cursor != null) {
					// Closing releases the cursor's resources on the way out.
					cursor.close();
				}
				return containsProduct;
			}
			
		}	

	/**
	 * A row that opens the first step of a network builder wizard, with its data reset, for the
	 * member type "Promoter".
	 */
	public abstract static class WizardItem extends FragmentMenuItem {
		public WizardItem(int icon, int iconOn, int title, String ttaTitle) {
			super(icon, iconOn, title, ttaTitle);
		}

		/** Resets the wizard's data and gives its first step. */
		protected abstract android.support.v4.app.Fragment firstStep(Context context);

		/**
		 * Calls firstStep first, so the wizard's stored data is reset before the fragment is
		 * shown. setArguments then installs a bundle holding only MemberType.
		 */
		@Override
		protected android.support.v4.app.Fragment newFragment(MainActivity act) {
			android.support.v4.app.Fragment fragment = firstStep(act);
			Bundle args = new Bundle();
			// The member type comes from a string resource, so the value passed follows the app's
			// resources.
			args.putString("MemberType", act.getString(R.string.networkbuilder__enroll_member_type));
			fragment.setArguments(args);
			return fragment;
		}
	}

	/**
	 * Opens a new member enrollment.
	 */
	public static class EnrollItem extends WizardItem {
		public EnrollItem() {
			super(R.drawable.networkbuilder__menu_enroll, R.drawable.networkbuilder__menu_enroll_on,
					R.string.networkbuilder__item_enroll, "Enroll");
		}

		@Override
		protected android.support.v4.app.Fragment firstStep(Context context) {
			// Writing an empty JSON object makes each click start enrollment from blank data; a
			// new manager is built from the context on each call.
			new com.nordenia.networkbuilder.core.enroll.EnrollmentNavegationManager(context).setJsonData("{}");
			return new com.nordenia.networkbuilder.ui.enroll.PersonalInformationFragment();
		}
	}

	/**
	 * Opens the member's order; a cart sent from the cart screen becomes its items.
	 */
	public static class MyOrderItem extends WizardItem {
		public MyOrderItem() {
			super(R.drawable.networkbuilder__menu_order, R.drawable.networkbuilder__menu_order_on,
					R.string.networkbuilder__item_myorder, "MyOrder");
		}

		@Override
		protected android.support.v4.app.Fragment firstStep(Context context) {
			// The same reset as enrollment, clearing the stored order data before the first order
			// screen opens.
			new com.nordenia.networkbuilder.core.myorder.MyOrderNavegationManager(context).setJsonData("{}");
			return new com.nordenia.networkbuilder.ui.myorder.MyOrderInfoFragment();
		}
	}
}
