/*
 * Robolectric tests, in the default phone configuration, of the catalog list opened from the
 * drawer and of the viewers its rows start. Each test begins with openCatalogs, which signs up if
 * no profile exists, syncs the feeds from the in-process test server and waits until the list has
 * rows. A tap returns the Intent it started, and the test builds the target activity from that
 * Intent itself, because Robolectric only records started activities. The poll tests mix
 * main-looper idling with real sleeps, since parts of that timing use the wall clock.
 */
package com.nordenia.catalogs;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.stencil.lib.ui.activity.MainActivity;
import com.nordenia.stencil.lib.ui.catalogs.CatalogTopBarFragment;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.DialogCatalogListFragment;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.ProductListSearchFragment;
import com.nordenia.stencil.lib.ui.fragment.MessagesFragment;
import com.nordenia.stencil.lib.ui.gallery3d.Gallery;
import com.nordenia.stencil.lib.ui.menu.MenuItem;
import com.nordenia.stencil.lib.ui.poll.PollDialogFragment;
import com.nordenia.stencil.lib.ui.resource.ImageViewActivity;
import com.nordenia.stencil.lib.ui.resource.PDFViewActivity;
import com.nordenia.stencil.lib.ui.resource.VideoViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import static com.nordenia.catalogs.CatalogsScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The catalogs of the first drawer row on a phone, and the viewers they open. */
@RunWith(RobolectricTestRunner.class)
public class CatalogsTest {

    @Test
    public void listShowsEachCatalogWithTitleThumbnailAndDownloadState() {
        MainActivity main = openCatalogs();
        assertEquals(7, catalogList(main).getAdapter().getCount());
        final View row = row(main, "Spring Book");
        // Spring Book shows neither the progress bar nor the icon, while Product Book shows the
        // icon, so the two download states are told apart row by row.
        assertEquals(View.GONE, row.findViewById(R.id.stencil__catalog_progressBar).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.stencil__catalog_image_icon).getVisibility());
        assertEquals(View.VISIBLE, row(main, "Product Book").findViewById(R.id.stencil__catalog_image_icon).getVisibility());
        // The thumbnail loads in the background, so the check polls until the loading image is
        // replaced by a bitmap 60 pixels wide.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                ImageView image = (ImageView) row.findViewById(R.id.stencil__catalog_image);
                // the 60x80 preview drawn on a 60x45 card, in place of the 250-wide loading image
                return image.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 60;
            }
        });
    }

    @Test
    public void tapOnPageCatalogOpensViewerOnItsPagesAndSwipes() {
        Intent intent = tap(openCatalogs(), "Spring Book");
        assertEquals(Gallery.class.getName(), intent.getComponent().getClassName());
        Gallery gallery = Robolectric.buildActivity(Gallery.class, intent).setup().get();
        ViewPager pages = pages(gallery);
        assertEquals(3, pages.getAdapter().getCount());
        // swipeLeft crosses almost the whole width within 60 ms and then idles for a second,
        // enough for the ViewPager to settle on the next page, index 1.
        swipeLeft(pages);
        assertEquals(1, pages.getCurrentItem());
    }

    @Test
    public void singleTapShowsTopBarOrThePageProducts() {
        // Each viewer is a separate Gallery built from its own tapped Intent; a single tap on the
        // plain catalog brings up the top bar, titled with the catalog's name.
        Gallery plain = Robolectric.buildActivity(Gallery.class, tap(openCatalogs(), "Spring Book")).setup().get();
        singleTap(pages(plain));
        Fragment bar = plain.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(bar instanceof CatalogTopBarFragment);
        assertEquals("Spring Book", ((TextView) bar.getView().findViewById(R.id.stencil__catalog_top_bar_title)).getText().toString());

        // The same gesture on the catalog with products shows the product search list instead of
        // the top bar.
        Gallery products = Robolectric.buildActivity(Gallery.class, tap(openCatalogs(), "Product Book")).setup().get();
        singleTap(pages(products));
        assertTrue(products.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ProductListSearchFragment);
    }

    @Test
    public void doubleTapShowsThePageProductsOrSaysThereAreNone() {
        Gallery gallery = Robolectric.buildActivity(Gallery.class, tap(openCatalogs(), "Product Book")).setup().get();
        ViewPager pages = pages(gallery);
        doubleTap(pages);
        assertTrue(gallery.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DialogCatalogListFragment);

        gallery.onBackPressed();
        // setCurrentItem without smooth scrolling jumps straight to the third page, which has no
        // products, so the double tap there raises a toast instead of a fragment.
        pages.setCurrentItem(2, false);
        doubleTap(pages);
        assertEquals(gallery.getString(R.string.stencil__catalog_no_product_page), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pdfImageAndVideoOpenInTheirViewers() {
        MainActivity main = openCatalogs();
        // One MainActivity serves all three taps, and each tap returns the Intent it started,
        // whose "path" extra holds the local file.
        Intent pdf = tap(main, "Catalog Brochure");
        assertEquals(PDFViewActivity.class.getName(), pdf.getComponent().getClassName());
        // the page rendering itself (PdfRenderer) needs the device's native PDF library, which the host lacks
        assertTrue(new File(pdf.getStringExtra("path")).isFile());

        Intent image = tap(main, "Catalog Poster");
        assertEquals(ImageViewActivity.class.getName(), image.getComponent().getClassName());
        ImageViewActivity imageView = Robolectric.buildActivity(ImageViewActivity.class, image).setup().get();
        assertTrue(((ImageView) content(imageView)).getDrawable() instanceof BitmapDrawable);

        Intent video = tap(main, "Catalog Video");
        assertEquals(VideoViewActivity.class.getName(), video.getComponent().getClassName());
        VideoViewActivity videoView = Robolectric.buildActivity(VideoViewActivity.class, video).setup().get();
        // The VideoView is the first child of the activity's content view, and its shadow records
        // the path that was set on it.
        assertEquals(video.getStringExtra("path"), shadowOf((VideoView) ((ViewGroup) content(videoView)).getChildAt(0)).getVideoPath());
    }

    @Test
    public void openingMarksTheCatalogReadAndTheBadgeDrops() {
        MainActivity main = openCatalogs();
        // The extra sync and the short idle come before the badge is read; the count must start
        // with all seven catalogs unread.
        signUpAndSync();
        idle(Duration.ofMillis(100));
        int unread = catalogsMenuItem(main).getQuantity();
        assertEquals(7, unread);
        tap(main, "Spring Book");
        idle(Duration.ofMillis(100));
        // Opening one catalog lowers the drawer row's quantity by exactly one.
        assertEquals(unread - 1, catalogsMenuItem(main).getQuantity());
    }

    @Test
    public void pollShowsOnceAfterTheFeedsUpdate() throws Exception {
        freshPollDialog();
        MainActivity main = openCatalogs();
        // Two feed updates in a row: after each, the poll dialog must be added, yet at the end
        // only one PollDialogFragment may be among the fragments, so the second update must not
        // add another.
        for (int update = 0; update < 2; update++) {
            signUpAndSync();
            // the list measures the quiet time after the feeds on the wall clock, the check on the looper's
            Thread.sleep(5100);
            // Advancing the looper clock past five seconds, after the real sleep above, lets the
            // delayed poll check run.
            letTimePass(Duration.ofMillis(5001));
            assertTrue(PollDialogFragment.getInstance().isAdded());
        }
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PollDialogFragment).count());
    }

    @Test
    public void leavingTheListRightAfterAFeedUpdateDoesNotRunItsPollCheck() throws Exception {
        MainActivity main = openCatalogs();
        signUpAndSync();
        // Switching to the messages row right after a sync must leave the messages fragment in the
        // content frame once the check's delay has passed.
        openRow(main, MenuItem.MessageMenuItem.class);
        Thread.sleep(5100);
        letTimePass(Duration.ofMillis(5001));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MessagesFragment);
    }

    @Test
    public void catalogIdAndPageFileRules() throws Exception {
        Intent intent = tap(openCatalogs(), "Spring Book");
        // The tapped Intent carries the catalog id, spring-book for Spring Book, and a file extra
        // ending in that id plus .ziplf.
        assertEquals("spring-book", intent.getStringExtra("catalogId"));
        assertTrue(intent.getStringExtra("file").endsWith("spring-book.ziplf"));

        File book = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rules.ziplf");
        // The book rules.ziplf gets its portrait pages from the sibling directory
        // rules_zip_single, where the preview image is copied under four names.
        File portraitPages = new File(book.getParentFile(), "rules_zip_single");
        portraitPages.mkdirs();
        // Only three of these names follow the page_N.jpglf pattern; cover.jpg is there to check
        // that other files are not counted.
        for (String name : new String[]{"page_10.jpglf", "page_2.jpglf", "page_0.jpglf", "cover.jpg"}) {
            Files.copy(new File(intent.getStringExtra("preview")).toPath(), new File(portraitPages, name).toPath());
        }
        intent.putExtra("file", book.getPath());
        ViewPager pages = pages(Robolectric.buildActivity(Gallery.class, intent).setup().get());
        // Only the three page files count, and they sort by number, so page_10 is third after
        // page_0 and page_2, not second as a text sort would place it.
        assertEquals(3, pages.getAdapter().getCount());
        // instantiateItem returns the page view, whose tag holds the File it shows.
        assertEquals("page_10.jpglf", ((File) ((View) pages.getAdapter().instantiateItem(pages, 2)).getTag()).getName());
    }
}
