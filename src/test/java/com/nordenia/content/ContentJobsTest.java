/*
 * Robolectric tests of the drawer rows beyond the catalogs: documents, videos, sessions,
 * evaluations, exhibitors, profiling and sharing. Before each test the user is signed up, the
 * feeds are synced and the main screen is opened. Each test then opens a row with openRow,
 * inspects the fragment shown, and polls with waitUntil wherever a loader fills a list in the
 * background. Calendar writes are read back from ContentScreen.Calendar, whose calendars field
 * some tests set before booking. Tests that must hold back or count server messages install a
 * recording handler through received, and the @After method restores the handlers saved there.
 */
package com.nordenia.content;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.MatrixCursor;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nordenia.dsa.core.products.Product;
import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.dsa.stencil.util.Util;
import com.nordenia.dsa.ui.evaluation.EvaluationFragment;
import com.nordenia.dsa.ui.products.ProductLoader;
import com.nordenia.dsa.ui.products.ProductsAdapter;
import com.nordenia.dsa.ui.products.ProductsFragment;
import com.nordenia.dsa.ui.session.BookSessionDialogFragment;
import com.nordenia.dsa.ui.session.BookingSessionActivity;
import com.nordenia.dsa.ui.videos.VideosFragment;
import com.nordenia.leaplibrary.impl.MobileLibraryFactory;
import com.nordenia.stencil.app.FactoryMenuImpl;
import com.nordenia.stencil.app.ProfilingMenuItem;
import com.nordenia.stencil.app.ShareMenuItem;
import com.nordenia.stencil.app.VerticalVideoMenuItem;
import com.nordenia.stencil.lib.core.assets.entity.Asset;
import com.nordenia.stencil.lib.core.authenticator.AuthenticatorService;
import com.nordenia.stencil.lib.core.resources.ResourcesService;
import com.nordenia.stencil.lib.core.resources.Type;
import com.nordenia.stencil.lib.core.resources.entity.Resource;
import com.nordenia.stencil.lib.ui.activity.MainActivity;
import com.nordenia.stencil.lib.ui.fragment.MyAlertDialogFragment;
import com.nordenia.stencil.lib.ui.fragment.MyProgressDialogFragment;
import com.nordenia.stencil.lib.ui.resource.CategoryTreeFragment;
import com.nordenia.stencil.lib.ui.resource.PDFViewActivity;
import com.nordenia.stencil.profiling.core.interfaces.ProfilingInfoInterface;
import com.nordenia.stencil.profiling.core.interfaces.WebAppInterface;
import com.nordenia.stencil.profiling.ui.fragment.MyProfilingFragment;
import com.nordenia.stencil.profiling.ui.fragment.ProfilingFragment;
import com.nordenia.stubs.server.MessageHandler;
import com.nordenia.stubs.server.PlatformServer;
import com.nordenia.testsupport.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.nordenia.content.ContentScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The documents, videos, sessions, evaluations, exhibitors, profiling and Facebook rows of the drawer. */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {

    private MainActivity main;

    private final Map<String, MessageHandler> handlers = new HashMap<String, MessageHandler>();

    /**
     * Runs before every test, so each test starts on a synced main screen with the drawer
     * available.
     */
    @Before
    public void signUpSyncAndOpen() throws Exception {
        signUpAndSync();
        main = openMain();
    }

    @Test
    public void documentsByCategoryOpenAndTheUnreadBadgeDrops() {
        openRow(main, FactoryMenuImpl.DocumentMenuItem.class);
        assertTrue(shown(main) instanceof CategoryTreeFragment);
        final GridView grid = (GridView) main.findViewById(R.id.stencil__resource_main_list);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() > 0;
            }
        });
        // hasUnreaded is checked on the service as well as on the drawer row, both before and
        // after the two documents are opened.
        ResourcesService resources = service(ResourcesService.class);
        assertTrue(resources.hasUnreaded(Type.DOCUMENT));
        // the first category ("Brochures") is shown; its one document opens in the PDF viewer
        assertEquals(1, grid.getAdapter().getCount());
        // The adapter is asked for a fresh view, so the unread marker reflects the current data
        // rather than a row laid out earlier.
        View tile = grid.getAdapter().getView(0, null, grid);
        assertEquals(View.VISIBLE, tile.findViewById(R.id.stencil__resource_item_unread).getVisibility());
        grid.performItemClick(tile, 0, 0);
        assertEquals(PDFViewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // After only the first document is opened, the row must still be unread, because the
        // document of the second category is still unopened.
        idle();
        assertTrue(row(main, FactoryMenuImpl.DocumentMenuItem.class).isUnreaded());
        // then the other category from the tree
        ViewGroup tree = (ViewGroup) main.findViewById(R.id.stencil__category_tree_container);
        // clickText searches the tree's views for the exact label and clicks both the TextView and
        // its parent, whichever of them holds the listener.
        clickText(tree, "Price Sheets");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                View first = grid.getAdapter().getView(0, null, grid);
                return "Price Sheet".equals(((TextView) first.findViewById(R.id.stencil__resource_item_text)).getText().toString());
            }
        });
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals(PDFViewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        idle();
        assertFalse(resources.hasUnreaded(Type.DOCUMENT));
        assertFalse(row(main, FactoryMenuImpl.DocumentMenuItem.class).isUnreaded());
        // The grid reloads from the service in the background.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getView(0, null, grid).findViewById(R.id.stencil__resource_item_unread).getVisibility() == View.INVISIBLE;
            }
        });
        // The final check repeats the polled condition, so a failure reports the visibility that
        // was actually found.
        assertEquals(View.INVISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.stencil__resource_item_unread).getVisibility());
    }

    @Test
    public void videoPlaysAndIsShared() {
        openRow(main, VerticalVideoMenuItem.class);
        assertTrue(shown(main) instanceof VideosFragment);
        final ListView list = (ListView) main.findViewById(R.id.stencil__resource_main_list);
        // The video list fills from a loader, so the test polls until both videos are present.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 2;
            }
        });
        View row = list.getAdapter().getView(0, null, list);
        // The title is trimmed because the share text only has to contain it.
        String title = ((TextView) row.findViewById(R.id.stencil__resource_item_text)).getText().toString().trim();
        list.performItemClick(row, 0, 0);
        // Tapping the row plays the video through an ACTION_VIEW Intent on the downloaded file's
        // path.
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertTrue(play.getData().getPath().endsWith(".mp4lf"));

        row.findViewById(R.id.stencil__resource_item_share).performClick();
        // Sharing goes through a chooser, and the ACTION_SEND Intent that is checked is the
        // chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(title));
    }

    @Test
    public void sessionsSortByNameAndDateAndSearchFindsNothing() {
        final ListView list = openProducts(FactoryMenuImpl.SessionsItem.class);
        // The three sessions are in name order by default.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(names("Building Your Team", "Color Trends 2016", "Opening Keynote"), names(list));
        // The second filter orders by date, which moves Opening Keynote ahead of Color Trends
        // 2016; the first filter restores name order.
        main.findViewById(R.id.stencil__products_filter2).performClick();
        assertEquals(names("Building Your Team", "Opening Keynote", "Color Trends 2016"), names(list));
        main.findViewById(R.id.stencil__products_filter1).performClick();
        assertEquals("Building Your Team", names(list).get(0));

        SearchView search = (SearchView) main.findViewById(R.id.stencil__products_searchview);
        // A query that matches nothing empties the list through the background filter, and
        // clearing the query must bring all three sessions back.
        search.setQuery("zzz", false);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 0;
            }
        });
        search.setQuery("", false);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 3;
            }
        });
        // In name order, index 2 is the session with a document; expanding its header shows the
        // content area and the resources button.
        View row = list.getAdapter().getView(2, null, list);
        row.findViewById(R.id.stencil__products_header_layout).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.stencil__products_content_layout).getVisibility());
        // the session's document is offered in the resources button
        assertEquals(View.VISIBLE, row.findViewById(R.id.stencil__products_content_resources_btn).getVisibility());
    }

    @Test
    public void sessionGoesIntoTheCalendarOnce() {
        ListView list = openProducts(FactoryMenuImpl.SessionsItem.class);
        View row = list.getAdapter().getView(0, null, list); // Building Your Team, 13-Jun 2:30-3:30 p.m.
        // The first click inserts the event and confirms it; the second finds the event already
        // there, so the stub calendar ends with exactly one event.
        row.findViewById(R.id.stencil__products_content_calendar_btn).performClick();
        assertEquals(main.getString(R.string.stencil__calendar_register_event), alert());
        row.findViewById(R.id.stencil__products_content_calendar_btn).performClick();
        assertEquals(main.getString(R.string.stencil__calendar_has_already_event), alert());
        assertEquals(1, ContentScreen.Calendar.events.size());
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(ContentScreen.Calendar.events.get(0).getAsLong(CalendarContract.Events.DTSTART));
        assertEquals(2016, start.get(Calendar.YEAR));
        assertEquals(Calendar.JUNE, start.get(Calendar.MONTH));
        assertEquals(13, start.get(Calendar.DAY_OF_MONTH));
        // The p.m. time is stored in 24-hour form, so 2:30 p.m. starts at hour 14, minute 30.
        assertEquals(14, start.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, start.get(Calendar.MINUTE));
    }

    @Test
    public void hoursOfTheSessionDataParse() {
        // Util.getHours returns the hour and minute as strings; p.m. adds 12 except to 12, a.m.
        // hours get no leading zero, and minutes keep theirs.
        assertEquals("15", Util.getHours("3:30 p.m.")[0]);
        assertEquals("12", Util.getHours("12:00 p.m.")[0]);
        assertEquals("9", Util.getHours("9:05 a.m.")[0]);
        assertEquals("05", Util.getHours("9:05 a.m.")[1]);
    }

    @Test
    public void sessionIsEvaluatedAndTheAnswersAreSent() {
        ListView list = openProducts(FactoryMenuImpl.EvaluationsItem.class);
        View row = list.getAdapter().getView(1, null, list); // Color Trends 2016
        row.findViewById(R.id.stencil__products_content_evaluate_btn).performClick();
        idle();
        // Idling lets the fragment transaction finish before the evaluation form is read.
        final Fragment form = shown(main);
        assertTrue(form instanceof EvaluationFragment);
        View view = form.getView();
        assertEquals("Color Trends 2016", ((TextView) view.findViewById(R.id.textView1)).getText().toString());
        // The form opens with its title and two comment fields already filled in.
        assertEquals("Eva Stone", ((TextView) view.findViewById(R.id.dsa__evaluation_question11_comments)).getText().toString());
        assertEquals("Nordenia", ((TextView) view.findViewById(R.id.dsa__evaluation_question12_comments)).getText().toString());
        ((RadioButton) view.findViewById(R.id.dsa__evaluation_question1_option2)).setChecked(true);
        ((RadioButton) view.findViewById(R.id.dsa__evaluation_question3_option1)).setChecked(true);
        ((TextView) view.findViewById(R.id.dsa__evaluation_question7_comments)).setText("The examples");
        // Two questions are answered and one comment field is filled before the save button is
        // clicked.
        view.findViewById(R.id.dsa__evaluation_workshops_save_btn).performClick();
        // the result is shown over the session list, which reloads (with its own progress dialog)
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return result(main) != null;
            }
        });
        // result returns only a MyAlertDialogFragment whose dialog is showing; its message
        // confirms the send, and the form must no longer be in the content frame.
        assertEquals("Answers were sent", shadowOf((AlertDialog) result(main).getDialog()).getMessage().toString());
        assertFalse(shown(main) instanceof EvaluationFragment);
    }

    @Test
    public void exhibitorSessionIsBookedAndGoesIntoTheCalendar() {
        ListView list = openProducts(FactoryMenuImpl.ElsItem.class);
        assertEquals(names("Acme Tools", "Bright Paints", "Cosy Textiles"), names(list));
        View row = list.getAdapter().getView(1, null, list);
        // The register button starts BookingSessionActivity with the exhibitor's booth in its
        // extras, and the activity is then built from that Intent.
        row.findViewById(R.id.stencil__products_content_register_btn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("B07", intent.getStringExtra("booth"));
        final BookingSessionActivity booking = Robolectric.buildActivity(BookingSessionActivity.class, intent).setup().get();
        // The booking form opens with the signed-up profile's first name and company already
        // filled in.
        assertEquals("Eva", ((TextView) booking.findViewById(R.id.stencil__book_session_firstname)).getText().toString());
        assertEquals("Nordenia", ((TextView) booking.findViewById(R.id.stencil__book_session_company)).getText().toString());
        // The send click finishes the activity after the booking, so the test polls isFinishing
        // before reading the calendar.
        booking.findViewById(R.id.stencil__book_session_buttonsend).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return booking.isFinishing();
            }
        });
        // The booking writes exactly one event, titled with the exhibitor's name.
        assertEquals(1, ContentScreen.Calendar.events.size());
        assertEquals("Bright Paints", ContentScreen.Calendar.events.get(0).getAsString(CalendarContract.Events.TITLE));
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(ContentScreen.Calendar.events.get(0).getAsLong(CalendarContract.Events.DTSTART));
        assertEquals(2016, start.get(Calendar.YEAR));
        assertEquals(14, start.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void profilingQuestionnaireSavesTheProfileShownOnTheCard() throws Exception {
        openRow(main, ProfilingMenuItem.class);
        idle();
        MyProfilingFragment card = (MyProfilingFragment) shown(main);
        // Before any questionnaire is answered, the card shows the default profiling type text.
        assertEquals(main.getString(R.string.profiling__default_profiling_type),
                ((TextView) card.getView().findViewById(R.id.lab_profiling)).getText().toString());
        card.getView().findViewById(R.id.layout_profiling_button).performClick();
        idle();
        final ProfilingFragment questionnaire = (ProfilingFragment) shown(main);
        android.webkit.WebView web = (android.webkit.WebView) questionnaire.getView().findViewById(R.id.webView);
        String page = shadowOf(web).getLastLoadedUrl();
        // The WebView's last URL is fetched directly, to confirm that the page itself calls the
        // bridge's processPreferences.
        try (InputStream in = new URL(page).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("Android.processPreferences"));
        }
        // the page sends its answers through the bridge
        ((WebAppInterface) shadowOf(web).getJavascriptInterface("Android"))
                .processPreferences("email=eva@example.com,Reaction=3,Tightness=4,Sun=3,Aspiration=Comfort");
        // Saving happens in the background, so the test polls until the current profile carries
        // the profiling-details extension.
        final AuthenticatorService auth = service(AuthenticatorService.class);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return auth.getExtension(MobileLibraryFactory.getInstance().getProfileService().getCurrentProfile(),
                        ProfilingInfoInterface.EXTENSIONKEY_PROFILING_DETAILS) != null;
            }
        });
        // Once saved, the questionnaire reloads with the classification in its URL, which these
        // answers make sensitive.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("classification=sensitive"));
        // Popping the questionnaire returns to the same card, which must now show the
        // classification in upper case.
        main.getSupportFragmentManager().popBackStack();
        idle();
        assertEquals("SENSITIVE", ((TextView) card.getView().findViewById(R.id.lab_profiling)).getText().toString());
    }

    @Test
    public void facebookShareReportsThatItCouldNotSignIn() throws Exception {
        AuthenticatorService auth = service(AuthenticatorService.class);
        com.nordenia.leaplibrary.impl.ProfileServiceImpl profiles =
                (com.nordenia.leaplibrary.impl.ProfileServiceImpl) MobileLibraryFactory.getInstance().getProfileService();
        com.nordenia.leaplibrary.impl.entities.Profile profile = profiles.getCurrentProfile();
        // The CampaignData extension is written straight onto the current profile and saved, so
        // that the share menu has its texts and image before the row opens.
        profile.writeExtension((com.nordenia.leaplibrary.impl.entities.Extension) auth.createExtension("CampaignData", "String",
                "{\"FacebookTitle\":\"DSA\",\"FacebookDesc\":\"Try it\",\"FacebookImageUrl\":\"http://127.0.0.1:18080/files/S-100.jpglf\","
                        + "\"AttributionLink\":\"http://127.0.0.1:18080/app\",\"MessageSms\":\"Try %@\"}"));
        profiles.updateProfile(profile);
        openRow(main, ShareMenuItem.class);
        Fragment menu = shown(main);
        menu.getView().findViewById(R.id.stencil__share_facebook).performClick();
        // the share screen opens, its sign-in fails, and it closes back to the share menu
        idle();
        // The share attempt must end with the same menu fragment shown and no back-stack entry
        // left behind.
        assertTrue(shown(main) == menu);
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void exhibitorsAndSessionsSortWhenManyHaveNoCompanyOrDate() {
        sortsWithGaps(FactoryMenuImpl.ElsItem.class, Product.Type.ELS);
        sortsWithGaps(FactoryMenuImpl.SessionsItem.class, Product.Type.SESIONS);
    }

    @Test
    public void sessionsLoadBesideAResourceWithAShortSkuList() {
        // A single document resource with an empty custom3 is returned by the dynamic proxy for
        // every ResourcesService call.
        Asset asset = new Asset();
        asset.custom3 = "";
        final List<Resource> one = Collections.singletonList(Resource.create(Type.DOCUMENT, asset, false, null));
        // The loader must still return all three sessions alongside that resource.
        ResourcesService resources = (ResourcesService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ResourcesService.class}, (proxy, method, args) -> one);
        assertEquals(3, new ProductLoader(main, Product.Type.SESIONS, resources).loadInBackground().size());
    }

    @Test
    public void bookingIsSentWithoutWaitingForTheMainThread() throws Exception {
        // A CountDownLatch of zero is already open, so each booking message is answered at once
        // and the list only records arrivals.
        List<JsonObject> sent = received(bookingType(), new CountDownLatch(0));
        final BookingSessionActivity booking = openBooking();
        booking.findViewById(R.id.stencil__book_session_buttonsend).performClick();
        // arrives sleeps on the test thread without running the main looper, so the message can
        // only arrive if it is sent from a background thread.
        arrives(sent, 1);
        waitUntil(booking::isFinishing);
        // The dialog booking is the second message and becomes the second calendar event.
        bookInDialog();
        arrives(sent, 2);
        waitUntil(() -> ContentScreen.Calendar.events.size() == 2);
    }

    @Test
    public void bookingsAndSessionsGoIntoTheCalendarUnderAFrenchLocale() {
        Locale locale = Locale.getDefault();
        // The French default locale applies while both bookings and a session are parsed into
        // calendar events, and the finally block restores the old locale even when a step fails.
        Locale.setDefault(Locale.FRANCE);
        try {
            final BookingSessionActivity booking = openBooking();
            booking.findViewById(R.id.stencil__book_session_buttonsend).performClick();
            waitUntil(booking::isFinishing);
            bookInDialog();
            waitUntil(() -> ContentScreen.Calendar.events.size() == 2);
            ListView list = openProducts(FactoryMenuImpl.SessionsItem.class);
            list.getAdapter().getView(0, null, list).findViewById(R.id.stencil__products_content_calendar_btn).performClick();
        } finally {
            Locale.setDefault(locale);
        }
        int[] days = {16, 15, 13};
        // Events are checked in insertion order: the activity booking, then the dialog booking,
        // then the session's calendar button.
        assertEquals(3, ContentScreen.Calendar.events.size());
        for (int i = 0; i < 3; i++) {
            Calendar start = Calendar.getInstance();
            start.setTimeInMillis(ContentScreen.Calendar.events.get(i).getAsLong(CalendarContract.Events.DTSTART));
            assertEquals(Calendar.JUNE, start.get(Calendar.MONTH));
            assertEquals(days[i], start.get(Calendar.DAY_OF_MONTH));
        }
    }

    @Test
    public void bookingOnADeviceWithoutCalendarsEnds() {
        // With calendars set to 0, the activity booking must still finish.
        ContentScreen.Calendar.calendars = 0;
        final BookingSessionActivity booking = openBooking();
        booking.findViewById(R.id.stencil__book_session_buttonsend).performClick();
        waitUntil(booking::isFinishing);
        ContentScreen.Calendar.calendars = -1; // no calendar provider answers
        final BookSessionDialogFragment form = bookInDialog();
        waitUntil(() -> !form.isAdded());
        // The dialog still closes and shows the thanks message, and neither booking writes an
        // event.
        assertEquals(main.getString(R.string.stencil__book_session_thanks), alert());
        assertEquals(0, ContentScreen.Calendar.events.size());
    }

    @Test
    public void evaluationLeftWhileItIsSentDoesNotCrash() throws Exception {
        // The latch holds back the server's reply, so the form can be left while the send is still
        // pending.
        CountDownLatch reply = new CountDownLatch(1);
        List<JsonObject> sent = received("DSAEvaluation", reply);
        ListView list = openProducts(FactoryMenuImpl.EvaluationsItem.class);
        list.getAdapter().getView(1, null, list).findViewById(R.id.stencil__products_content_evaluate_btn).performClick();
        idle();
        shown(main).getView().findViewById(R.id.dsa__evaluation_workshops_save_btn).performClick();
        arrives(sent, 1);
        // The form is left before the reply arrives; once the reply is let through, no progress
        // dialog may remain added and the products list must be shown.
        main.getSupportFragmentManager().popBackStack();
        idle();
        reply.countDown();
        // Checks every fragment, because the progress dialog is not in the content frame.
        waitUntil(() -> {
            for (Fragment fragment : main.getSupportFragmentManager().getFragments())
                if (fragment instanceof MyProgressDialogFragment && fragment.isAdded())
                    return false;
            return true;
        });
        assertTrue(shown(main) instanceof ProductsFragment);
    }

    @Test
    public void sessionWithItsResourcesSerializes() throws Exception {
        ListView list = openProducts(FactoryMenuImpl.SessionsItem.class);
        // In name order, index 2 is Opening Keynote, which carries one resource.
        Product keynote = (Product) list.getAdapter().getItem(2);
        assertEquals(1, keynote.resources.size());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Java serialization round trip: the name, the custom1 date and the resource's file path
        // must survive it.
        new ObjectOutputStream(bytes).writeObject(keynote);
        Product copy = (Product) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("Opening Keynote", copy.name);
        assertEquals("14-Jun", copy.custom1.date);
        assertEquals(keynote.resources.get(0).getFilePath(), copy.resources.get(0).getFilePath());
    }

    /** Adds 64 products, every other one with no company and no date, and sorts by the second filter. */
    private void sortsWithGaps(Class<? extends com.nordenia.stencil.lib.ui.menu.MenuItem> item, Product.Type type) {
        ListView list = openProducts(item);
        ProductsAdapter adapter = (ProductsAdapter) list.getAdapter();
        // Rows follow Product.ProductsQuery.PROJECTION; the last column is the custom JSON, which
        // is {} for even i.
        MatrixCursor rows = new MatrixCursor(Product.ProductsQuery.PROJECTION);
        for (int i = 0; i < 64; i++) {
            // Multiplication and modulo bind before the addition, so day ranges from 10 to 28; for
            // example, i = 3 gives 10 + 21 % 19 = 12, so row 3 gets company C12 and day 12.
            int day = 10 + i * 7 % 19;
            rows.addRow(new Object[]{i, "", "P" + i, "", "P-" + i, null,
                    i % 2 == 0 ? "{}" : "{\"company\":\"C" + day + "\",\"date\":\"" + day + "-Jun\"}"});
        }
        while (rows.moveToNext())
            adapter.add(new Product(rows, type));
        main.findViewById(R.id.stencil__products_filter2).performClick();
        // After the second filter, a null key may only be followed by another null: every product
        // with a company (exhibitors) or a date (sessions) must come before all those without.
        for (int i = 1; i < adapter.getCount(); i++) {
            String before = type == Product.Type.ELS ? adapter.getItem(i - 1).custom1.company : adapter.getItem(i - 1).custom1.date;
            String key = type == Product.Type.ELS ? adapter.getItem(i).custom1.company : adapter.getItem(i).custom1.date;
            assertTrue("those without go last", before != null || key == null);
        }
    }

    /** The booking screen of the exhibitor Bright Paints (16-Jun, 2:00 to 3:00 p.m.), as its row opens it. */
    private BookingSessionActivity openBooking() {
        ListView list = openProducts(FactoryMenuImpl.ElsItem.class);
        list.getAdapter().getView(1, null, list).findViewById(R.id.stencil__products_content_register_btn).performClick();
        return Robolectric.buildActivity(BookingSessionActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The booking form as a dialog over the main screen, for a session on 15-Jun, sent. */
    private BookSessionDialogFragment bookInDialog() {
        // The form is shown through the support fragment manager and idled, so that its view
        // exists before its send button is clicked.
        BookSessionDialogFragment form = BookSessionDialogFragment.newInstance("Color Trends 2016", "Hall B", "Color Trends 2016",
                "Bright Paints", "Bob Lee", "events@nordenia.example", "15-Jun", "11:00 a.m.", "12:00 p.m.");
        form.show(main.getSupportFragmentManager(), null);
        idle();
        form.getView().findViewById(R.id.stencil__book_session_buttonsend).performClick();
        return form;
    }

    private String bookingType() {
        // The message type is the account code followed by the book-session type, both read from
        // string resources.
        return main.getString(R.string.ACCOUNT_CODE) + main.getString(R.string.REQUEST_BOOK_SESSION_MESSAGETYPE);
    }

    /**
     * The messages of this type that reach the server from now on; each is answered once the latch
     * is open. The server's own handler is put back after the test.
     */
    private List<JsonObject> received(String type, final CountDownLatch reply) {
        // The same server is reached again through TestServer.start in the @After method to
        // restore the saved handler.
        final PlatformServer server = TestServer.start();
        final MessageHandler handler = server.handler(type);
        handlers.put(type, handler);
        final List<JsonObject> received = new CopyOnWriteArrayList<JsonObject>();
        // The wrapper records each message first, then blocks the server's thread for up to 30
        // seconds on the latch before handing over to the saved handler; a copy-on-write list is
        // used because that thread adds while the test thread reads.
        server.register(type, (message, at) -> {
            received.add(message);
            reply.await(30, TimeUnit.SECONDS);
            return handler.handle(message, at);
        });
        return received;
    }

    @After
    public void putBackTheServerHandlers() {
        // Registers each saved handler again, so a recording wrapper does not outlive its test.
        for (Map.Entry<String, MessageHandler> handler : handlers.entrySet())
            TestServer.start().register(handler.getKey(), handler.getValue());
    }

    /** Waits, without running the main looper, until that many messages reached the server. */
    private static void arrives(List<JsonObject> received, int count) throws InterruptedException {
        // Polls up to 500 times at 20 ms, about 10 seconds in all, without idling the main looper.
        for (int i = 0; i < 500 && received.size() < count; i++)
            Thread.sleep(20);
        assertEquals("sent while the main thread is busy", count, received.size());
    }

    private ListView openProducts(Class<? extends com.nordenia.stencil.lib.ui.menu.MenuItem> item) {
        openRow(main, item);
        assertTrue(shown(main) instanceof ProductsFragment);
        // The list fills from a loader, so the caller gets it only after it has at least one row.
        final ListView list = (ListView) main.findViewById(R.id.stencil__products_list);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        return list;
    }

    private static List<String> names(String... names) {
        List<String> list = new ArrayList<String>();
        for (String name : names)
            list.add(name);
        return list;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((Product) list.getAdapter().getItem(i)).name);
        return names;
    }

    /** The message of the alert shown, which is then closed. */
    private static String alert() {
        // The dialog is dismissed after its message is read, so the next call cannot return it
        // again.
        AlertDialog dialog = ContentScreen.alert();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.dismiss();
        return message;
    }

    private static MyAlertDialogFragment result(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // Only a fragment whose dialog is currently showing counts, so a result dialog already
            // dismissed is not returned.
            if (fragment instanceof MyAlertDialogFragment && ((MyAlertDialogFragment) fragment).getDialog() != null
                    && ((MyAlertDialogFragment) fragment).getDialog().isShowing())
                return (MyAlertDialogFragment) fragment;
        }
        return null;
    }

    private static void clickText(View view, String text) {
        // Depth-first search by exact text: on a match both the parent and the TextView are
        // clicked and that branch ends, while sibling branches are still searched.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            ((View) view.getParent()).performClick();
            view.performClick();
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                clickText(((ViewGroup) view).getChildAt(i), text);
        }
    }
}
