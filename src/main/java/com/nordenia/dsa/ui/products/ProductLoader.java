/*
 * Loads the products of one catalog and attaches to each the resources whose custom3 field lists
 * its SKU. The constructor picks the catalog id from the product type and prepares a CursorLoader
 * over the product price URI. loadInBackground runs that query synchronously and calls
 * getResources for each row. onStartLoading and deliverResult keep the last list in products as a
 * cache.
 */
package com.nordenia.dsa.ui.products;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.CursorLoader;

import com.nordenia.dsa.core.products.Product;
import com.nordenia.stencil.lib.core.provider.StencilContentUri;
import com.nordenia.stencil.lib.core.resources.ResourcesService;
import com.nordenia.stencil.lib.core.resources.entity.Resource;

import java.util.ArrayList;
import java.util.List;

public class ProductLoader extends AsyncTaskLoader<List<Product>>{
	private List<Product> products;
	private final Product.Type mType;
	private final CursorLoader mCursorLoader;
	private final ResourcesService service;
	private Context ctx;

	public ProductLoader(Context context, Product.Type type, ResourcesService service) {
		super(context);
		this.mType = type;
		this.ctx = context;
		this.service = service;

		StringBuilder selection = new StringBuilder();
		selection.append("products").append(".").append("catalogId").append(" = '");
		// ELS selects the first exhibitor catalog; every other type selects the second.
		String catalogId =(this.mType == Product.Type.ELS)?"exhibitors-june-2016":"exhibitors-june-2016-2";

		selection.append(catalogId).append("'");

		StencilContentUri contentUri = new StencilContentUri(context);
		mCursorLoader = new CursorLoader(context, contentUri.getProductPriceUri(), Product.ProductsQuery.PROJECTION, selection.toString(), null, null);
	}

	@Override
	public List<Product> loadInBackground() {
		Cursor data = mCursorLoader.loadInBackground();
		List<Product> productsList = new ArrayList<>();

		while(data.moveToNext()){
			Product product = new Product(data, this.mType);
			product.resources = getResources(product.Sku);
			productsList.add(product);
		}

		data.close();

		return productsList;
	}

	@Override
	protected void onStartLoading() {
		if (products != null) {
			deliverResult(products);
		}

		// The cached list is delivered first, and a reload runs only when the content changed or
		// nothing is cached yet.
		if (takeContentChanged() || products == null) {
			forceLoad();
		}
	}

	@Override
	public void deliverResult(List<Product> data) {
		if (isReset()) {
			data.clear();
			return;
		}

		List<Product> oldData = products;
		products = data;

		if (isStarted()) {
			super.deliverResult(data);
		}

		// The replaced list is cleared, so any holder of the old list sees it empty.
		if (oldData != null && oldData != data) {
			oldData.clear();
		}
	}

	private List<Resource> getResources(String skuProduct){
		List<Resource> products = new ArrayList<Resource>();

		// The service's list is copied again for every product row.
		ArrayList<Resource> auxList = new ArrayList<Resource>(this.service.getResources());

		for(Resource item:auxList){
			try {
				// The first four characters are dropped before matching; for example, four
				// characters followed by "A1|B2" gives "A1|B2", which the split matches to SKU B2.
				// A resource whose content or custom3 is null, or whose custom3 is shorter than
				// four characters, throws and is skipped silently.
				String aux = item.getContent().custom3.substring(4).trim();

				if(aux.length() > 0 && aux.contains("|")){
					String[] itemsSku = aux.split("[|]");

					for(String sku : itemsSku) {
						if(sku.equals(skuProduct)) {
							products.add(item);
							break;
						}
					}

				}else if(aux.length() > 0 && aux.equals(skuProduct)){
					products.add(item);
				}
			}catch(NullPointerException | IndexOutOfBoundsException e){

			}
		}

		return products;
	}
}
