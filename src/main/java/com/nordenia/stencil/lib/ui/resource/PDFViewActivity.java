/*
 * Opens the file at the intent's path with PdfRenderer and pages through it in a ViewPager,
 * rendering each page to a screen-wide bitmap only when the pager instantiates it. The renderer is
 * the shared state: the adapter reads its page count and pages, and onDestroy closes it.
 */
package com.nordenia.stencil.lib.ui.resource;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.nordenia.stencil.lib.R;

import java.io.File;
import java.io.IOException;

/**
 * Shows the PDF file given in the extra "path" (".pdflf": plain PDF bytes), one page per screen.
 */
public class PDFViewActivity extends Activity {
    private static final String TAG = "PDFViewActivity";

    private PdfRenderer renderer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            renderer = new PdfRenderer(ParcelFileDescriptor.open(new File(getIntent().getStringExtra("path")),
                    ParcelFileDescriptor.MODE_READ_ONLY));
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Cannot open " + getIntent().getStringExtra("path"), e);
            Toast.makeText(this, R.string.stencil__resource_cannot_open, Toast.LENGTH_SHORT).show();
            finish();
            // Returning here leaves renderer null, which onDestroy checks.
            return;
        }
        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(Color.DKGRAY);
        // The adapter is set only after the renderer has opened, because getCount reads it.
        pager.setAdapter(new PagesAdapter());
        setContentView(pager);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (renderer != null) {
            renderer.close();
        }
    }

    private class PagesAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return renderer.getPageCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PdfRenderer.Page page = renderer.openPage(position);
            int width = getResources().getDisplayMetrics().widthPixels;
            // The height keeps the page's aspect ratio at screen width: a 612 by 792 page on a
            // 1080 pixel screen gives 1080 * 792 / 612 = 1397. The max calls keep both the divisor
            // and the height at least 1.
            Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth())),
                    Bitmap.Config.ARGB_8888);
            // Cleared to white so transparent page areas show as paper rather than the dark grey
            // pager.
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            // Closed before returning, since PdfRenderer allows only one open page at a time.
            page.close();
            ImageView view = new ImageView(PDFViewActivity.this);
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            view.setImageBitmap(bitmap);
            container.addView(view);
            // The view itself is the page key, which isViewFromObject compares by identity.
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
