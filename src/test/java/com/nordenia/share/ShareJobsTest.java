/*
 * Drives the share menu and the contact picker under Robolectric, against ContactsProvider and a
 * running test server. setUp registers the fake provider under the contacts authority and seeds
 * four mobile phone rows: three share the account type com.google and one has another type. The
 * first test opens the share menu from the shop's shell and reads the intent that the address-book
 * entry starts. The other two tests start IndexTableActivity directly and wait for its list to
 * load in the background. They then click rows, chips, the search box and the action bar, and read
 * the SMS or share intent the picker starts.
 */
package com.nordenia.share;

import android.content.ContentValues;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;

import android.support.v4.app.Fragment;

import com.nordenia.share.entity.Contact;
import com.nordenia.share.ui.IndexTableActivity;
import com.nordenia.share.ui.ShareAppFragment;
import com.nordenia.stencil.app.ShareMenuItem;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.ui.activity.MainActivity;
import com.nordenia.stencil.lib.ui.fragment.MyProgressDialogFragment;
import com.nordenia.testsupport.ScreenDriver;
import com.nordenia.testsupport.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.concurrent.Callable;

import static com.nordenia.testsupport.ScreenDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Share from the shop's shell, and the contact picker that sends the SMS invitation, with the letter headings of its list. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

    @Before
    public void setUp() {
        TestServer.start();
        // The provider must be registered before the inserts below, because contact() writes
        // through the content resolver and the resolver looks the provider up by
        // ContactsContract.AUTHORITY.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        // This number carries spaces, yet the sent SMS address expects 5550100, so the picker is
        // expected to strip them.
        contact("Anna Berg", "555 0100", "com.google");
        contact("Bob Stone", "5550111", "com.google");
        contact("Bill Ray", "5550122", "com.google");
        // This row's account type differs, and the picker tests expect it to be left out: the list
        // then has 5 rows, the headings A and B plus three names.
        contact("Ann Other", "5550133", "com.other");
    }

    /**
     * The column names match the fake table: data1 holds the number, data2 the phone type, and
     * mimetype marks the row as a phone entry.
     */
    private static void contact(String name, String number, String accountType) {
        ContentValues values = new ContentValues();
        values.put("display_name", name);
        values.put("data1", number);
        values.put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        values.put("account_type", accountType);
        values.put("mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
    }

    /**
     * Letter headings and contacts are both Contact items in the adapter, so list positions count
     * the headings too.
     */
    private static Contact row(ListView list, int position) {
        return (Contact) list.getAdapter().getItem(position);
    }

    @Test
    public void theShareRowOpensTheMenuWhoseAddressBookEntryStartsThePicker() {
        MainActivity main = ScreenDriver.openShop("Riverside Primary");
        ScreenDriver.openRow(main, ShareMenuItem.class);
        Fragment menu = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(menu instanceof ShareAppFragment);

        // Clicking the address-book entry must start the picker and pass it the description built
        // for the open shop.
        menu.getView().findViewById(R.id.stencil__share_address_book).performClick();
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(IndexTableActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("Buy books for Riverside at salesfactor://campaign/riverside-books", picker.getStringExtra(IndexTableActivity.EXTRA_DESCRIPTION));
    }

    @Test
    public void pickerListsSearchesSelectsRemovesAndSendsTheInvitation() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), IndexTableActivity.class)
                .putExtra(IndexTableActivity.EXTRA_DESCRIPTION, "Join us salesfactor://campaign/spring-school")
                .putExtra(IndexTableActivity.EXTRA_TYPE, "image/png");
        ActivityController<IndexTableActivity> controller = Robolectric.buildActivity(IndexTableActivity.class, start).setup();
        final IndexTableActivity picker = controller.get();
        final ListView list = (ListView) picker.findViewById(R.id.booksLV);
        // The list fills asynchronously, so the test polls until both headings and all three
        // contacts are present.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 5;
            }
        });
        // Google contacts only, under their letter headings: A, Anna Berg, B, Bill Ray, Bob Stone.
        assertEquals("A", row(list, 0).getTitle());
        assertEquals("Anna Berg", row(list, 1).getTitle());
        assertEquals("B", row(list, 2).getTitle());
        assertEquals("Bob Stone", row(list, 4).getTitle());
        // Back from another app the list loads again, and the side index still shows each letter once.
        final int[] loads = {0};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                loads[0]++;
            }
        });
        // Runs a full trip to the background and back on the same activity, which is what triggers
        // the reload that the observer counts.
        controller.pause().stop().restart().start().resume();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return loads[0] > 0;
            }
        });
        // Two children, one for A and one for B; a higher count would mean the reload added the
        // letters a second time.
        assertEquals(2, ((android.widget.LinearLayout) picker.findViewById(R.id.sideIndex)).getChildCount());

        // Selecting keeps each contact in its place in the list.
        for (int position : new int[]{1, 3, 4}) {
            list.getAdapter().getView(position, null, list).performClick();
        }
        assertTrue(row(list, 1).isChecked());
        assertEquals("Bill Ray", row(list, 3).getTitle());
        ListView selected = (ListView) picker.findViewById(R.id.selectdLV);
        assertEquals(3, selected.getAdapter().getCount());
        // Removing a chip unchecks the contact.
        selected.getAdapter().getView(1, null, selected).findViewById(R.id.deleteIV_select).performClick();
        assertEquals(2, selected.getAdapter().getCount());

        picker.getActionBar().getCustomView().findViewById(R.id.actionbar_right).performClick();
        Intent sms = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sms.getAction());
        // Each number is followed by a semicolon, the last one too, and the spaces in Anna Berg's
        // number are gone.
        assertEquals("5550100;5550111;", sms.getStringExtra("address"));
        assertEquals("Join us salesfactor://campaign/spring-school", sms.getStringExtra("sms_body"));

        // A search that finds one name.
        ((android.widget.EditText) picker.findViewById(R.id.searchET)).setText("Stone");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
        assertEquals("Bob Stone", row(list, 1).getTitle());
    }

    @Test
    public void aRotatedPickerKeepsItsListClosesItsProgressAndSendsTheImageItWasGiven() throws Exception {
        // A real temporary file is created so that the path passed in EXTRA_IMAGE_PATH exists; the
        // share intent must carry Uri.fromFile of that file.
        File image = File.createTempFile("invitation", ".png");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), IndexTableActivity.class)
                .putExtra(IndexTableActivity.EXTRA_DESCRIPTION, "Join us")
                .putExtra(IndexTableActivity.EXTRA_IMAGE_PATH, image.getPath())
                .putExtra(IndexTableActivity.EXTRA_TYPE, "image/png");
        ActivityController<IndexTableActivity> controller = Robolectric.buildActivity(IndexTableActivity.class, start).setup();
        // Recreating the activity stands for a rotation: the new instance must still load the full
        // list of 5 rows.
        controller.recreate();
        final IndexTableActivity picker = controller.get();
        final ListView list = (ListView) picker.findViewById(R.id.booksLV);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 5;
            }
        });
        // Keys typed faster than the search runs restart it each time; no progress dialog stays.
        android.widget.EditText search = (android.widget.EditText) picker.findViewById(R.id.searchET);
        // The three texts are set without idling between them, so each change arrives while the
        // previous search may still be running.
        for (String typed : new String[]{"B", "Bi", "Bil"}) {
            search.setText(typed);
        }
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2 && "Bill Ray".equals(row(list, 1).getTitle());
            }
        });
        // Runs pending main-looper work, so any late show or dismissal of the progress dialog has
        // happened before the fragments are checked.
        ScreenDriver.idle();
        for (Fragment shown : picker.getSupportFragmentManager().getFragments()) {
            assertFalse(String.valueOf(shown), shown instanceof MyProgressDialogFragment);
        }
        // After the Bil search, position 1 is Bill Ray, so he is the only contact selected before
        // sending.
        list.getAdapter().getView(1, null, list).performClick();
        picker.getActionBar().getCustomView().findViewById(R.id.actionbar_right).performClick();
        assertEquals(Uri.fromFile(image), shadowOf(picker).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
