/*
 * Renders Product rows for a list as collapsible cards whose header shows name, date and image and
 * whose body shows an HTML description in a web view. getView inflates a row through newView only
 * when no recycled view is given, and then always calls bindView, which fills the row from the
 * item and sets up the buttons for the adapter's Product.Type: booking for ELS, resources, tweet
 * and calendar for SESIONS, and an evaluation fragment for EVALUATE. Which rows are open is kept
 * in expandedSkus, keyed by Sku rather than by view, so a recycled row shows the right state for
 * the item it is now bound to.
 */
package com.nordenia.dsa.ui.products;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.nordenia.dsa.core.products.Product;
import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.dsa.stencil.util.Util;
import com.nordenia.dsa.ui.evaluation.EvaluationFragment;
import com.nordenia.dsa.ui.htmlviewver.WebAppInterface;
import com.nordenia.dsa.ui.session.BookingSessionActivity;
import com.nordenia.stencil.lib.core.resources.entity.Resource;
import com.nordenia.stencil.lib.ui.activity.MainActivity;
import com.nordenia.stencil.lib.ui.resource.ImageViewActivity;
import com.nordenia.stencil.lib.ui.resource.PDFViewActivity;
import com.nordenia.stencil.lib.ui.resource.VideoViewActivity;
import com.nordenia.stencil.lib.ui.resource.htmlviewer.HTML5WebView;
import com.nordenia.stencil.lib.ui.util.Utils;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

public class ProductsAdapter extends ArrayAdapter<Product> {

    //region - Fields
    private final LayoutInflater mInflater;
    private final Product.Type mType;
    /**
     * Skus of the rows that are currently open. The header listener adds a Sku only when it is
     * absent, so each Sku appears at most once. Items that share a Sku open and close together.
     */
    private List<String> expandedSkus = new ArrayList<>();
    /**
     * Replaced each time newView inflates a row, so bindView registers whichever interface was
     * created most recently, not one tied to that row.
     */
    private WebAppInterface webAppInterface;
    /**
     * Applied only to interfaces created after setNotification is called; rows inflated earlier
     * keep the interface they already had.
     */
    private WebAppInterface.WebNotification webNotification;
    private MainActivity ctxActivity;
    private Context ctx;
    /**
     * Filled with the date and the two hours. For example, date "D" and hours "9" and "10" give "D
     * - from 9 to 10".
     */
    private final String dateFormat = "%s - from %s to %s";

    //endregion

    //region - Constructors
    public ProductsAdapter(Context context, Product.Type type, List<Product> objects, MainActivity ctxActivity) {
        // The resource id 0 is never used to inflate anything, because getView builds rows itself
        // through newView.
        super(context, 0, objects);
        this.ctxActivity = ctxActivity;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mType = type;
        ctx = context;
    }
    //endregion

    //region - ArrayAdapter methods
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.

        if (convertView == null) {
            // A recycled view already carries the ViewHolder tag from its own newView call, so
            // only fresh rows are inflated.
            convertView = newView(parent);
        }

        // Bind the data efficiently with the holder.
        bindView(convertView, position);

        return convertView;
    }

    //endregion

    //region - Helper methods
    private void bindView(final View convertView, int position) {
        // The tag is set in newView, so every view passed here must have come from newView.
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        final Product item = getItem(position);

        // A new popup is built on every bind and anchored to the resource button. It uses the
        // action bar's themed context, so the activity must have an action bar at this point.
        final PopupMenu popupResource = new PopupMenu(ctxActivity.getActionBar().getThemedContext(), holder.resource);


        // get header information
        holder.nameTextView.setText(item.name);


        // External storage root that the stylesheet and image locations below are built on.
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String filePathStyle = "file://" + filePath + "/Android/data/com.nordenia.dsa.phone.salesfactor/files/DSASalesFactorHD/c35f0d93-1907-4ab9-a0f9-a33c5d36d02c/sessionStyle4.css_zip/";
        String filePathImages = "file://" + filePath + "/Android/data/com.nordenia.dsa.phone.salesfactor/files/DSASalesFactorHD/c35f0d93-1907-4ab9-a0f9-a33c5d36d02c/Sessions-June16-V1_zip/";

        // The rewrite is written back into item.Description, so after the first bind no
        // placeholder remains and later binds leave the text unchanged.
        item.Description = item.Description.replace("{URL_IMAGES}", filePathImages);

        // The check stops a second bind of the same item from turning ".pnglf" into ".pnglflf",
        // since the earlier rewrite is stored on the item.
        if (!item.Description.contains(".pnglf"))
            item.Description = item.Description.replace(".png", ".pnglf");

        // Page script reaches the interface under the name "Android".
        holder.descriptionWebView.addJavascriptInterface(webAppInterface, "Android");
        // The stylesheet folder is passed as the base location, so relative links in the
        // description resolve against it.
        holder.descriptionWebView.loadDataWithCCS(item.Description, "text/html", "UTF-8", filePathStyle);

        holder.dateTextView.setText(String.format(dateFormat, item.custom1.date, item.custom1.HourFrom, item.custom1.HourTo));

        // Contact and email are hidden for every type.
        holder.contactTextView.setVisibility(View.GONE);
        holder.emailTextView.setVisibility(View.GONE);

        if (item.path != null && item.path.length() > 0) {
            // The bitmap is decoded synchronously on the calling thread each time the row is
            // bound.
            holder.image.setImageBitmap(BitmapFactory.decodeFile(item.path));
        } else {
            // Clearing the image stops a recycled row from showing the previous item's picture.
            holder.image.setImageBitmap(null);
        }

        // get popup information or resources
        if (mType == Product.Type.ELS) {
            // For ELS the row shows booth and company with a register button, and it has no
            // evaluate button or date line.
            holder.evaluate.setVisibility(View.GONE);
            holder.dateTextView.setVisibility(View.GONE);
            String boothText = "Booth:" + item.custom1.booth;
            holder.boothTextView.setText(boothText);

            holder.companyTextView.setText(item.custom1.company);
            // The booking screen gets the session fields as string extras. Both "title" and
            // "sessionName" carry item.name.
            final View.OnClickListener registerClickListener = new View.OnClickListener() {
                public void onClick(View v) {
                    Bundle dates = new Bundle();
                    dates.putString("title", item.name);
                    dates.putString("booth", item.custom1.booth);
                    dates.putString("sessionName", item.name);
                    dates.putString("sessionCompany", item.custom1.company);
                    dates.putString("sessionContact", item.custom1.contact);
                    dates.putString("sessionEmail", item.custom1.email);
                    dates.putString("date", item.custom1.date);
                    dates.putString("hourFrom", item.custom1.HourFrom);
                    dates.putString("hourTo", item.custom1.HourTo);

                    Intent intent = new Intent(ctxActivity, BookingSessionActivity.class);
                    intent.putExtras(dates);
                    ctxActivity.startActivity(intent);
                }
            };
            // Only the register button is shown; the session button bar stays hidden for this
            // type.
            holder.tabletButtonsView.setVisibility(View.GONE);
            holder.register.setVisibility(View.VISIBLE);
            holder.register.setOnClickListener(registerClickListener);

            // findViewById returns null when the inflated layout has no such button, so the second
            // register button is optional.
            if (holder.registerInGroup != null)
                holder.registerInGroup.setOnClickListener(registerClickListener);

        } else if (mType == Product.Type.SESIONS) {
            // For SESIONS the session button bar is shown, while the company, booth, register and
            // evaluate views are hidden.
            holder.evaluate.setVisibility(View.GONE);
            holder.companyTextView.setVisibility(View.GONE);
            holder.boothTextView.setVisibility(View.GONE);
            holder.register.setVisibility(View.GONE);
            // here we show the resources buttons
            holder.tabletButtonsView.setVisibility(View.VISIBLE);

            // The tweet and ask buttons are hidden here, but their listeners are still attached
            // further down.
            holder.twitter.setVisibility(View.GONE);
            holder.ask.setVisibility(View.GONE);
            // Each click initialises Fabric with a TweetComposer kit and then opens a composer
            // prefilled with the session's hashtag.
            View.OnClickListener twitterClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //TWITTER
                    Fabric.with(ctxActivity, new TweetComposer());
                    TweetComposer.Builder builder = new TweetComposer.Builder(ctxActivity)
                            .text(item.custom1.hashtag);
                    builder.show();

                }
            };

            // The menu is rebuilt on each click from item.resources. A selected entry is matched
            // back to its resources by applying the same substring(5).trim() to custom1, so every
            // resource with that title opens. For example, custom1 "12345 Slides " gives the title
            // "Slides". custom1 must be at least five characters long, or substring throws.
            View.OnClickListener resourceClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //POPUP
                    fillPopup(popupResource, item.resources);
                    popupResource.show();
                    popupResource.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            for (Resource res : item.resources) {
                                if (res.getContent().custom1.substring(5).trim().equals(menuItem.getTitle())) {
                                    showResource(res);
                                }
                            }
                            // Returning false tells the popup that the click was not consumed.
                            return false;
                        }
                    });
                }
            };

            // Does the same work as the tweet listener: it initialises Fabric and opens a composer
            // with the hashtag.
            View.OnClickListener askClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Fabric.with(ctxActivity, new TweetComposer());
                    TweetComposer.Builder builder = new TweetComposer.Builder(ctxActivity)
                            .text(item.custom1.hashtag);
                    builder.show();
                }
            };

            // Adds the session to the calendar only when Util finds no matching event. Either way
            // a dialog reports what happened.
            View.OnClickListener calendarClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //CALENDAR
                    if (!Util.isExistEventInCalendar(ctxActivity, item)) {
                        Util.addEventCalendar(ctxActivity, item);
                        String alertText = ctxActivity.getResources().getString(R.string.stencil__calendar_register_event);
                        showDialogEvent(alertText);
                    } else {
                        String alertText = ctxActivity.getResources().getString(R.string.stencil__calendar_has_already_event);
                        showDialogEvent(alertText);
                    }
                }
            };

            holder.twitter.setOnClickListener(twitterClickListener);
            // item.resources must not be null. The resource button appears only when there is at
            // least one resource.
            if (item.resources.size() > 0) {
                holder.resource.setVisibility(View.VISIBLE);
                holder.resource.setOnClickListener(resourceClickListener);
            } else
                holder.resource.setVisibility(View.GONE);
            holder.ask.setOnClickListener(askClickListener);
            holder.calendar.setOnClickListener(calendarClickListener);

        } else if (mType == Product.Type.EVALUATE) {
            // For EVALUATE only the evaluate button is shown, and the header click never opens
            // these rows.
            holder.companyTextView.setVisibility(View.GONE);
            holder.boothTextView.setVisibility(View.GONE);
            holder.register.setVisibility(View.GONE);
            holder.evaluate.setVisibility(View.VISIBLE);
            holder.evaluate.setText(getContext().getResources().getString(R.string.stencil__product_evaluation));

            holder.tabletButtonsView.setVisibility(View.GONE);

            View.OnClickListener evaluateClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fragment is built from the item's Sku and name and handed to the
                    // activity to display.
                    EvaluationFragment f = EvaluationFragment.newInstance(item.Sku, item.name);
                    ctxActivity.addFragment(f);
                }
            };

            holder.evaluate.setOnClickListener(evaluateClickListener);
        }


        // Expanded content (Description + Resources + Register)

        if (expandedSkus.contains(item.Sku)) {
            // expanded

            setTextColor(holder, getContext().getResources().getColor(R.color.stencil__blue));

            // The open state is restored on every bind because the view may have belonged to
            // another item before.
            holder.descriptionView.setVisibility(View.VISIBLE);
            if (holder.tabletButtonsInGroupView != null)
                holder.tabletButtonsInGroupView.setVisibility(View.GONE);
            if (holder.registerInGroup != null)
                holder.registerInGroup.setVisibility(View.GONE);

        } else {
            // not expanded

            setTextColor(holder, getContext().getResources().getColor(com.nordenia.stencil.lib.R.color.stencil__black));
            // setTextColor has just set the name to black, and this line sets it again; the date
            // then gets the lighter black60 shade instead.
            holder.nameTextView.setTextColor(getContext().getResources().getColor(com.nordenia.stencil.lib.R.color.stencil__black));
            holder.dateTextView.setTextColor(getContext().getResources().getColor(com.nordenia.stencil.lib.R.color.stencil__black60));
            holder.descriptionView.setVisibility(View.GONE);
            // In the closed state only the in-group view that belongs to the current type is
            // hidden.
            if (mType == Product.Type.SESIONS && holder.tabletButtonsInGroupView != null)
                holder.tabletButtonsInGroupView.setVisibility(View.GONE);
            if (mType == Product.Type.ELS && holder.registerInGroup != null)
                holder.registerInGroup.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind, so it always captures the item the row currently
        // shows.
        holder.headerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // expand/shrink...
                if (expandedSkus.contains(item.Sku)) {
                    // shrink

                    holder.descriptionView.setVisibility(View.GONE);
                    // Closing mirrors the closed branch of bindView: body hidden, the type's
                    // in-group view hidden, Sku removed, and colours reset.
                    if (mType == Product.Type.SESIONS && holder.tabletButtonsInGroupView != null)
                        holder.tabletButtonsInGroupView.setVisibility(View.GONE);
                    if (mType == Product.Type.ELS && holder.registerInGroup != null)
                        holder.registerInGroup.setVisibility(View.GONE);

                    // remove(Object) drops the single stored entry, since an open Sku is stored
                    // only once.
                    expandedSkus.remove(item.Sku);
                    setTextColor(holder, getContext().getResources().getColor(com.nordenia.stencil.lib.R.color.stencil__black));
                    holder.nameTextView.setTextColor(getContext().getResources().getColor(com.nordenia.stencil.lib.R.color.stencil__black));
                    holder.dateTextView.setTextColor(getContext().getResources().getColor(com.nordenia.stencil.lib.R.color.stencil__black60));

                } else if (mType != Product.Type.EVALUATE) {
                    // expand

                    holder.descriptionView.setVisibility(View.VISIBLE);
                    // Opening hides both in-group views whatever the type, because the body is
                    // shown instead.
                    if (holder.tabletButtonsInGroupView != null)
                        holder.tabletButtonsInGroupView.setVisibility(View.GONE);
                    if (holder.registerInGroup != null)
                        holder.registerInGroup.setVisibility(View.GONE);

                    // Recording the Sku lets a later bind of this item, even in another view,
                    // redraw it as open.
                    expandedSkus.add(item.Sku);
                    setTextColor(holder, getContext().getResources().getColor(R.color.stencil__blue));
                }
            }
        });
    }

    /**
     * Clearing first stops entries from piling up when the same popup is opened more than once.
     * Titles use the same substring(5).trim() rule that the click handler matches against.
     */
    private void fillPopup(PopupMenu popupMenu, List<Resource> resources) {
        // Without this, a second click would append every resource title again.
        popupMenu.getMenu().clear();
        for (Resource res : resources) {
            popupMenu.getMenu().add(res.getContent().custom1.substring(5).trim());
        }


    }

    /**
     * The dialog cannot be cancelled by back or outside taps; only the OK button closes it.
     */
    private void showDialogEvent(String alertText) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctxActivity);

        // set dialog message
        alertDialogBuilder
                .setMessage(alertText)
                .setCancelable(false)
                .setPositiveButton(ctxActivity.getResources().getString(R.string.stencil__ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // if this button is clicked, close the dialog
                        dialog.dismiss();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * The viewer is chosen from markers in the file path, checked in order: video, then PDF, then
     * image, and otherwise a generic open. A path that contains both ".mp4lf" and ".pdflf"
     * therefore opens as video.
     */
    private void showResource(Resource resource) {
        String extraPath = resource.getFilePath();
        Bundle dates = new Bundle();
        // Every viewer activity receives the file path under the "path" key.
        dates.putString("path", resource.getFilePath());
        if (extraPath.contains(".mp4lf") || extraPath.contains(".movlf")) {
            Intent intent = new Intent(ctxActivity, VideoViewActivity.class);
            intent.putExtras(dates);
            ctxActivity.startActivity(intent);
        } else if (extraPath.contains(".pdflf")) {
            Intent intent = new Intent(ctxActivity, PDFViewActivity.class);
            intent.putExtras(dates);
            ctxActivity.startActivity(intent);
        } else if (extraPath.contains(".pnglf") || extraPath.contains(".jpglf")) {
            Intent intent = new Intent(ctxActivity, ImageViewActivity.class);
            intent.putExtras(dates);
            ctxActivity.startActivity(intent);
        } else {
            // For the generic open, the text after the first colon in custom9 is passed as the
            // uri. For example, "x:abc" gives "abc". A missing colon, or one at index 0, gives an
            // empty uri.
            int posId = resource.getContent().custom9.indexOf(":");
            String uri;
            if (posId > 0)
                uri = resource.getContent().custom9.substring(posId + 1, resource.getContent().custom9.length());
            else
                uri = "";
            Utils.openFile(ctxActivity, extraPath, uri, null, null);
        }
    }


    /**
     * Colours the four text views together. Callers that need a different date or name shade set
     * it again after this call.
     */
    private static void setTextColor(final ViewHolder holder, int color) {
        holder.nameTextView.setTextColor(color);
        holder.dateTextView.setTextColor(color);
        holder.boothTextView.setTextColor(color);
        holder.companyTextView.setTextColor(color);
    }


    /**
     * Builds a fresh web interface before inflating and attaches the current notification, if one
     * is set.
     */
    private View newView(ViewGroup parent) {
        webAppInterface = new WebAppInterface();
        if (webNotification != null) {
            webAppInterface.setNotification(webNotification);
        }
        // Inflating with a null root means the row's own layout_* attributes are not applied from
        // a parent.
        final View view = mInflater.inflate(R.layout.stencil__products_item_product_group, null, false);
        final ViewHolder holder = new ViewHolder();
        holder.companyTextView = (TextView) view.findViewById(R.id.stencil__products_company);
        holder.nameTextView = (TextView) view.findViewById(R.id.stencil__products_title);
        holder.dateTextView = (TextView) view.findViewById(R.id.stencil__products_date);
        holder.boothTextView = (TextView) view.findViewById(R.id.stencil__products_booth);
        holder.image = (ImageView) view.findViewById(R.id.stencil__products_image);
        holder.descriptionView = view.findViewById(R.id.stencil__products_content_layout);
        holder.headerView = view.findViewById(R.id.stencil__products_header_layout);

        holder.descriptionWebView = (HTML5WebView)
                view.findViewById(R.id.stencil__products_content_description);

        holder.contactTextView = (TextView) view.findViewById(R.id.stencil__products_content_contact);
        holder.emailTextView = (TextView) view.findViewById(R.id.stencil__products_content_email);
        holder.register = (Button) view.findViewById(R.id.stencil__products_content_register_btn);
        holder.twitter = (Button) view.findViewById(R.id.stencil__products_content_tweet_btn);
        holder.resource = (Button) view.findViewById(R.id.stencil__products_content_resources_btn);
        holder.ask = (Button) view.findViewById(R.id.stencil__products_content_ask_btn);
        holder.calendar = (Button) view.findViewById(R.id.stencil__products_content_calendar_btn);
        holder.evaluate = (Button) view.findViewById(R.id.stencil__products_content_evaluate_btn);
        holder.registerInGroup = (Button) view.findViewById(R.id.stencil__products_content_register_land_btn);
        // The two session button containers are looked up separately. The in-group one may be
        // absent, and bindView null-checks it.
        holder.tabletButtonsView = view.findViewById(R.id.stencil__products_sessions_layout);
        holder.tabletButtonsInGroupView = view.findViewById(R.id.stencil__products_sessions_land_layout);
        // getView and bindView read the holder back from this tag.
        view.setTag(holder);

        return view;
    }


    //endregion

    //region - Getter and Setter
    public void setNotification(WebAppInterface.WebNotification webNotification) {
        // Takes effect only for rows inflated after this call, because newView is where the
        // notification is attached.
        this.webNotification = webNotification;
    }

    //endregion

    private static class ViewHolder {
        /**
         * Filled once per inflated row by newView and then reused through the view's tag on every
         * bind.
         */
        TextView nameTextView;
        TextView companyTextView;
        TextView contactTextView;
        TextView emailTextView;
        TextView dateTextView;
        TextView boothTextView;
        ImageView image;
        HTML5WebView descriptionWebView;
        View descriptionView;
        View headerView;
        View tabletButtonsView;
        View tabletButtonsInGroupView;
        Button register;
        Button twitter;
        Button ask;
        Button resource;
        Button calendar;
        Button evaluate;
        Button registerInGroup;
    }
}
