/*
 * Lists the page_<n>.jpglf files of the folder named by the media set path, sorts them by n, and
 * shows them in a ViewPager placed into the activity's stencil__gallery_pages container. Pages are
 * decoded on the activity's thread pool, then cached and set on the main thread. onCreate must run
 * before movePage or getData, since both use the pager it builds. Listeners are read at each
 * event, so they may be set at any time. getData writes the current index back into the starting
 * Bundle so the page can be reopened where it was.
 */
package com.nordenia.stencil.lib.ui.gallery3d;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.LruCache;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.ui.gallery3d.utils.GalleryUtils;
import com.nordenia.stencil.lib.ui.util.bitmaps.util.ImageResizer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the pages of a catalog folder (the files page_&lt;n&gt;.jpglf, plain image bytes) one per
 * screen; the user swipes between them. Taps, double taps and page changes are reported with the
 * page's index.
 * Data: "media-set-path" = "/local/image/" + the URL-encoded folder, "index-hint" = the first index.
 */
public class PhotoPage {
    public static final String KEY_MEDIA_SET_PATH = "media-set-path";
    public static final String KEY_INDEX_HINT = "index-hint";
    private static final String SET_PATH_PREFIX = "/local/image/";
    /**
     * Group 1 captures the page number: "page_12.jpglf" matches, while "page_12.jpg" and
     * "Page_12.jpglf" do not.
     */
    private static final Pattern PAGE_FILE = Pattern.compile("page_(\\d+)\\.jpglf");
    /**
     * sizeOf is not overridden, so the cache counts bitmaps rather than bytes and holds at most
     * five.
     */
    private static final int CACHED_PAGES = 5;

    public interface TapListener {
        public void onSingeTap(int mCurrentIndex);

        public void onDoubleTap(int mCurrentIndex);
    }

    public interface OnPageChangedListener {
        public void onPageChanged(int mCurrentIndex);
    }

    private AbstractGalleryActivity activity;
    private Bundle data;
    private ViewPager pager;
    /**
     * Filled once in onCreate; the adapter's count and positions index into this sorted list.
     */
    private final List<File> pages = new ArrayList<File>();
    private final LruCache<File, Bitmap> cache = new LruCache<File, Bitmap>(CACHED_PAGES);
    /**
     * Posts decode results to the main thread, where the cache and the views are touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TapListener tapListener;
    private OnPageChangedListener onPageChangedListener;

    void onCreate(AbstractGalleryActivity activity, Bundle data) {
        this.activity = activity;
        this.data = data;
        // folderOf drops as many characters as SET_PATH_PREFIX has, so the set path must begin
        // with that prefix.
        listPages(folderOf(data.getString(KEY_MEDIA_SET_PATH)));

        final GestureDetector detector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.onSingeTap(pager.getCurrentItem());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.onDoubleTap(pager.getCurrentItem());
                }
                return true;
            }
        });
        pager = new ViewPager(activity) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                // The detector sees every event before the pager does, and its result is ignored,
                // so swiping still pages normally.
                detector.onTouchEvent(ev);
                return super.dispatchTouchEvent(ev);
            }
        };
        pager.setAdapter(new PagesAdapter());
        // Set before the change listener is added, so the starting position is not reported as a
        // page change.
        pager.setCurrentItem(data.getInt(KEY_INDEX_HINT, 0));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (onPageChangedListener != null) {
                    onPageChangedListener.onPageChanged(position);
                }
            }
        });
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.stencil__gallery_pages);
        // Clears the container so that running onCreate again replaces the pager instead of
        // stacking a second one.
        container.removeAllViews();
        container.addView(pager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setTapListener(TapListener tapListener) {
        this.tapListener = tapListener;
    }

    public void setOnPageChangedListener(OnPageChangedListener onPageChangedListener) {
        this.onPageChangedListener = onPageChangedListener;
    }

    public void movePage(int index) {
        pager.setCurrentItem(index);
    }

    /**
     * The data this page was started with, holding the current index as the hint.
     */
    public Bundle getData() {
        // Writes into the same Bundle given to onCreate, so the caller's object is changed too.
        data.putInt(KEY_INDEX_HINT, pager.getCurrentItem());
        return data;
    }

    private static File folderOf(String setPath) {
        try {
            // Example: "/local/image/%2Fdata%2Fpages" gives "/data/pages". UTF-8 is always
            // supported in Java, so the catch is not reached in practice.
            return new File(URLDecoder.decode(setPath.substring(SET_PATH_PREFIX.length()), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void listPages(File folder) {
        File[] files = folder.listFiles();
        // listFiles returns null when the folder is missing or is not a directory, which leaves
        // zero pages.
        if (files != null) {
            for (File file : files) {
                if (PAGE_FILE.matcher(file.getName()).matches()) {
                    pages.add(file);
                }
            }
        }
        Collections.sort(pages, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Compares numerically, so page_10 comes after page_9, whereas name order would
                // put it before page_2.
                return Integer.valueOf(pageNumber(a)).compareTo(pageNumber(b));
            }
        });
    }

    private static int pageNumber(File file) {
        Matcher matcher = PAGE_FILE.matcher(file.getName());
        // matches() must run before group(); only files already filtered by the same pattern reach
        // here, so it succeeds.
        matcher.matches();
        return Integer.parseInt(matcher.group(1));
    }

    private class PagesAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's object is its own ImageView, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final ImageView view = new ImageView(activity);
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(view);
            final File page = pages.get(position);
            // The tag records which file the view shows; destroyItem clears it, so a decode that
            // finishes after the view is gone is not applied to it.
            view.setTag(page);
            Bitmap cached = cache.get(page);
            if (cached != null) {
                view.setImageBitmap(cached);
            } else {
                activity.getThreadPool().submit(new Runnable() {
                    @Override
                    public void run() {
                        // Decoded at the requested screen width and height from GalleryUtils; a
                        // null result is neither cached nor shown, and the view stays blank.
                        final Bitmap bitmap = ImageResizer.decodeSampledBitmapFromFile(page.getPath(),
                                GalleryUtils.getScreenWidth(), GalleryUtils.getScreenHeight());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (bitmap != null) {
                                    cache.put(page, bitmap);
                                    // Compared by reference, so only a view still tagged with this
                                    // exact File receives the bitmap.
                                    if (view.getTag() == page) {
                                        view.setImageBitmap(bitmap);
                                    }
                                }
                            }
                        });
                    }
                });
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((View) object).setTag(null);
            // The bitmap stays in the cache, so swiping back to this page shows it without
            // decoding again.
            container.removeView((View) object);
        }
    }
}
