/*
 * Feeds an Android list with a mixed sequence in which Product and both OrderItem classes become
 * product rows and every other element is drawn as a section header string. The adapter keeps its
 * own copy of the elements, replaced as a whole by reloadItems. getItemViewType decides for each
 * position which of the two layouts getView inflates or reuses. Product rows cache their child
 * views in a ViewHolder stored as the row's tag, so a recycled row skips the lookups.
 */
package com.nordenia.networkbuilder.ui.enroll.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordenia.networkbuilder.core.common.entity.OrderItem;
import com.nordenia.networkbuilder.core.common.entity.Product;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.ui.util.bitmaps.util.ImageLoader;
import com.nordenia.stencil.lib.ui.widget.PriceView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SummaryProductsAdapter extends BaseAdapter {

    /**
     * The constructor and reloadItems copy the caller's elements into this list, so later changes
     * to the caller's list show only after another reloadItems call.
     */
    private List<Object> products = new ArrayList<Object>();
    private final LayoutInflater inflater;

    /**
     * Kept only to reach Resources when loading row images.
     */
    private Context ctx;

    public SummaryProductsAdapter(Context context, List<Object> products) {
        ctx = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.products.addAll(products);
    }

    /**
     * The number of view types
     *
     * @see #getItemViewType
     */
    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns, so the list keeps a
        // separate recycle pool for header rows and product rows.
        return 2;
    }

    /**
     * @param position The position of the item within the adapter's data set whose view
     *                 type we want.
     * @see android.widget.Adapter#getItemViewType(int)
     */
    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        // Any element that is none of the three entry classes, null included, counts as a header,
        // and getView then casts it to String.
        return (item instanceof Product
                || item instanceof OrderItem
                || item instanceof com.nordenia.partyplanning.core.entity.OrderItem) ? TYPE_CONTENT : TYPE_HEADER;
    }

    /**
     * The values 0 and 1 lie in the range 0 to getViewTypeCount() minus one, which the framework
     * requires of view types.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_CONTENT = 1;

    /**
     * Clears before adding so the new list replaces the old, then notifyDataSetChanged makes the
     * list query the count and views again.
     */
    public void reloadItems(List<Object> items) {
        products.clear();
        products.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Only a Product with a numeric Sku gets a real id, for example "12345" gives 12345. A Sku
        // such as "SKU-12", a header or an OrderItem all give 0, so ids can repeat.
        Object item = getItem(position);
        if (item instanceof Product) {
            try {
                return Long.parseLong(((Product) products.get(position)).Sku);
            } catch (NumberFormatException ex) {
//              Nothing to do here since it does not allow returning exception, default 0 return type
            }
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (getItemViewType(position) == TYPE_CONTENT) {
            ViewHolder holder;
            // A non-null convertView comes from the pool of the same view type, so its tag is
            // always a ViewHolder set below.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_product_enroll, parent, false);
                holder = new ViewHolder();

                holder.mPriceView = (PriceView) convertView.findViewById(R.id.limu__product_price);
                holder.nameTextView = (TextView) convertView
                        .findViewById(R.id.limu__product_title);
                holder.skuTextView = (TextView) convertView.findViewById(R.id.limu__product_sku);
                holder.pvTextView = (TextView) convertView.findViewById(R.id.limu__product_pv);
                holder.qtyTextView = (TextView) convertView
                        .findViewById(R.id.limu__product_quantity);
                holder.subButton = (ImageView) convertView
                        .findViewById(R.id.limu__product_substract_button);
                holder.image = (ImageView) convertView.findViewById(R.id.limu__product_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }

            Object item = getItem(position);

            if (item instanceof Product) {
                Product product = (Product) item;
                holder.mPriceView.setPrice(product.Price);
                holder.nameTextView.setText(product.name);
                // The prefix test ignores case, so "sku 100" is shown unchanged while "100"
                // becomes "SKU: 100".
                holder.skuTextView
                        .setText((product.Sku.toLowerCase(Locale.getDefault()).startsWith("sku")) ?
                                product.Sku : "SKU: " + product.Sku);
                holder.pvTextView.setText("PV: " + product.PV);

                // At least two integer digits, so a Qty of 3 shows as "03" and 12 stays "12", with
                // grouping and digits from the default locale.
                NumberFormat formatter = NumberFormat.getNumberInstance();
                formatter.setMinimumIntegerDigits(2);
                holder.qtyTextView.setText(formatter.format(product.Qty));

                // An image is only requested when a path exists. A null or empty path clears the
                // picture a recycled row may still show, and any load still pending for it.
                if (product.path != null && !product.path.isEmpty()) {
                    ImageLoader.loadBitmap(ctx.getResources(), product.path, holder.image);
                } else {
                    ImageLoader.loadBitmap(ctx.getResources(), null, holder.image);
                }
                // The subtract button is hidden in all three entry branches, so no product row of
                // this adapter ever shows it.
                holder.subButton.setVisibility(View.GONE);
            } else if (item instanceof OrderItem) {
                // Binds like the Product branch but reads Description instead of name and Path
                // instead of path.
                OrderItem orderItem = (OrderItem) item;
                holder.mPriceView.setPrice(orderItem.Price);
                holder.nameTextView.setText(orderItem.Description);
                holder.skuTextView
                        .setText((orderItem.Sku.toLowerCase(Locale.getDefault()).startsWith("sku"))
                                ? orderItem.Sku : "SKU: " + orderItem.Sku);
                holder.pvTextView.setText("PV: " + orderItem.PV);

                NumberFormat formatter = NumberFormat.getNumberInstance();
                formatter.setMinimumIntegerDigits(2);
                holder.qtyTextView.setText(formatter.format(orderItem.Qty));

                if (orderItem.Path != null && !orderItem.Path.isEmpty()) {
                    ImageLoader.loadBitmap(ctx.getResources(), orderItem.Path, holder.image);
                } else {
                    ImageLoader.loadBitmap(ctx.getResources(), null, holder.image);
                }
                holder.subButton.setVisibility(View.GONE);
            } else if (item instanceof com.nordenia.partyplanning.core.entity.OrderItem) {
                // A separate OrderItem class with fields of the same names, written out in full
                // because the short name already refers to the imported class.
                com.nordenia.partyplanning.core.entity.OrderItem orderItem =
                        (com.nordenia.partyplanning.core.entity.OrderItem) item;
                holder.mPriceView.setPrice(orderItem.Price);
                holder.nameTextView.setText(orderItem.Description);
                holder.skuTextView
                        .setText((orderItem.Sku.toLowerCase(Locale.getDefault()).startsWith("sku"))
                                ? orderItem.Sku : "SKU: " + orderItem.Sku);
                holder.pvTextView.setText("PV: " + orderItem.PV);

                NumberFormat formatter = NumberFormat.getNumberInstance();
                formatter.setMinimumIntegerDigits(2);
                holder.qtyTextView.setText(formatter.format(orderItem.Qty));

                if (orderItem.Path != null && !orderItem.Path.isEmpty()) {
                    ImageLoader.loadBitmap(ctx.getResources(), orderItem.Path, holder.image);
                } else {
                    ImageLoader.loadBitmap(ctx.getResources(), null, holder.image);
                }
                holder.subButton.setVisibility(View.GONE);
            }
        } else {
            // Header rows keep no holder and look up their single TextView on every bind.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.stencil__enroll_summary_item_header,
                        parent, false);
            }
            TextView title = (TextView) convertView.findViewById(R.id.text);

            // Header elements must be Strings, because any other class reaching this branch makes
            // the cast throw ClassCastException.
            String item = (String) getItem(position);
            title.setText(item);
        }

        return convertView;
    }

    /**
     * Holds the child views of one product row, filled once when the row is inflated and read back
     * through the row's tag on reuse.
     */
    static class ViewHolder {

        PriceView mPriceView;
        TextView nameTextView;
        TextView pvTextView;
        TextView skuTextView;
        TextView qtyTextView;
        ImageView subButton;
        ImageView image;
    }
}
