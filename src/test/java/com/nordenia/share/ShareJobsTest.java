package com.nordenia.share;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ListView;

import android.app.Application;
import android.support.v4.app.Fragment;

import com.google.inject.Injector;
import com.nordenia.leaplibrary.api.MobileLibraryManager;
import com.nordenia.leaplibrary.impl.ProfileServiceImpl;
import com.nordenia.leaplibrary.impl.entities.Extension;
import com.nordenia.leaplibrary.impl.entities.Profile;
import com.nordenia.share.entity.Contact;
import com.nordenia.share.ui.IndexTableActivity;
import com.nordenia.share.ui.ShareAppFragment;
import com.nordenia.stencil.app.ShareMenuItem;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.core.authenticator.AuthenticatorService;
import com.nordenia.stencil.lib.ui.activity.MainActivity;
import com.nordenia.testsupport.TestServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import roboguice.RoboGuice;

import static com.nordenia.testsupport.ScreenDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contact picker that sends the SMS invitation, with the letter headings of its list. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

    @Before
    public void setUp() {
        TestServer.start();
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        contact("Anna Berg", "555 0100", "com.google");
        contact("Bob Stone", "5550111", "com.google");
        contact("Bill Ray", "5550122", "com.google");
        contact("Ann Other", "5550133", "com.other");
    }

    private static void contact(String name, String number, String accountType) {
        ContentValues values = new ContentValues();
        values.put("display_name", name);
        values.put("data1", number);
        values.put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        values.put("account_type", accountType);
        values.put("mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
    }

    private static Contact row(ListView list, int position) {
        return (Contact) list.getAdapter().getItem(position);
    }

    @Test
    public void theShareRowOpensTheMenuWhoseAddressBookEntryStartsThePicker() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Injector injector = RoboGuice.getInjector(app);
        AuthenticatorService auth = injector.getInstance(AuthenticatorService.class);
        String pin = app.getString(R.string.app_anonymous_def_pin);
        auth.anonymousLoginAndNotify(auth.anonymousSignup(pin, app.getString(R.string.ACTIVATION_CODE_ANONYMOUS), new JSONArray()), pin, true);
        ProfileServiceImpl profiles = (ProfileServiceImpl) injector.getInstance(MobileLibraryManager.class).getProfileService();
        Profile profile = profiles.getCurrentProfile();
        profile.writeExtension((Extension) auth.createExtension("CampaignData", "String",
                "{\"FacebookTitle\":\"Spring\",\"FacebookDesc\":\"Shop\",\"FacebookImageUrl\":\"http://127.0.0.1:18080/files/x.png\","
                        + "\"AttributionLink\":\"salesfactor://campaign/spring-school\",\"MessageSms\":\"Shop with us %@ \"}"));
        profiles.updateProfile(profile);

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(MainActivity.ANONYMOUS_LOGIN_PARAM, true)).setup().get();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        int row = 1;
        while (!(drawer.getAdapter().getItem(row) instanceof ShareMenuItem)) {
            row++;
        }
        drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment menu = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(menu instanceof ShareAppFragment);

        menu.getView().findViewById(R.id.stencil__share_address_book).performClick();
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(IndexTableActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("Shop with us  salesfactor://campaign/spring-school", picker.getStringExtra(IndexTableActivity.EXTRA_DESCRIPTION));
    }

    @Test
    public void pickerListsSearchesSelectsRemovesAndSendsTheInvitation() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), IndexTableActivity.class)
                .putExtra(IndexTableActivity.EXTRA_DESCRIPTION, "Join us salesfactor://campaign/spring-school")
                .putExtra(IndexTableActivity.EXTRA_TYPE, "image/png");
        final IndexTableActivity picker = Robolectric.buildActivity(IndexTableActivity.class, start).setup().get();
        final ListView list = (ListView) picker.findViewById(R.id.booksLV);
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
}
