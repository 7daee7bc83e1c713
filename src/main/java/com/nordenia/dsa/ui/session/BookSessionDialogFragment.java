/*
 * Shows a full-screen booking form for one session, pre-filled from the current user profile, and
 * sends the entered contact details as a JSON message. The session details come in through the
 * argument bundle that newInstance builds and onCreate reads back. Pressing send starts
 * sendBookSessionTask: it reads the fields on the UI thread, then calls sendBookSession in the
 * background. On success it adds a device calendar event, logs the use, dismisses this dialog and
 * shows a thank-you alert. On failure it shows an error alert and the form stays open.
 */
package com.nordenia.dsa.ui.session;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.inject.Inject;
import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.dsa.stencil.util.Util;
import com.nordenia.leaplibrary.api.MobileLibraryManager;
import com.nordenia.leaplibrary.api.vo.ExtensionVO;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.leaplibrary.commons.utils.GUID;
import com.nordenia.leaplibrary.impl.entities.Profile;
import com.nordenia.leaplibrary.messaging.api.MessagingModuleManager;
import com.nordenia.leaplibrary.messaging.api.vo.SubscriberMessageVO;
import com.nordenia.leaplibrary.messaging.impl.MessagingServiceImpl;
import com.nordenia.stencil.lib.core.director.TTAHelper;
import com.nordenia.stencil.lib.ui.fragment.MyAlertDialogFragment;
import com.nordenia.stencil.lib.ui.fragment.MyProgressDialogFragment;
import com.nordenia.stencil.lib.ui.widget.PopupEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import roboguice.fragment.RoboDialogFragment;

/**
 * The dialog implements both click listeners itself, so its own buttons and the alert's OK button
 * all route back into this class.
 */
public class BookSessionDialogFragment extends RoboDialogFragment implements View.OnClickListener, MyAlertDialogFragment.MyAlertDialogFragmentListener {


    private static final Logger LOG = LoggerFactory.getLogger(BookSessionDialogFragment.class);

    /**
     * Alert id passed to every alert shown here; onPositiveClick ignores the id, so the value only
     * has to be consistent.
     */
    private static final int ALERT_SIMPLE = 1;

    /**
     * Session values copied out of the argument bundle in onCreate; they feed both the JSON
     * message and the calendar event.
     */
    private String title;
    private String booth;
    private String sessionName;
    private String sessionCompany;
    private String sessionContact;
    private String sessionEmail;
    private String date;
    private String hourFrom;
    private String hourTo;
    private String applicationCode;
    private String accountCode;
    /**
     * The three values read from app resources in onViewCreated; sendBookSession joins two of them
     * into the message type.
     */
    private String requestBookSessionMessageType;

    private TextView titleTV;
    private PopupEditText firstNameET;
    private PopupEditText lastNameET;
    private PopupEditText emailET;
    private PopupEditText cellPhoneET;
    private PopupEditText companyET;
    private Button sendBtn;
    private Button closeBtn;

    @Inject
    TTAHelper ttaService;

    @Inject
    private MobileLibraryManager mobileLibraryManager;

    @Inject
    private Application application;

    @Inject
    private MessagingModuleManager messagingModuleManager;

    /**
     * Values travel in the bundle rather than a constructor so they survive the fragment being
     * recreated; the keys must match those read in onCreate.
     */
    public static BookSessionDialogFragment newInstance(String title, String booth, String sessionName, String sessionCompany, String sessionContact, String sessionEmail, String date, String hourFrom, String hourTo) {
        BookSessionDialogFragment f = new BookSessionDialogFragment();

        // Supply parameter as an argument.
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("booth", booth);
        args.putString("sessionName", sessionName);
        args.putString("sessionCompany", sessionCompany);
        args.putString("sessionContact", sessionContact);
        args.putString("sessionEmail", sessionEmail);
        args.putString("date", date);
        args.putString("hourFrom", hourFrom);
        args.putString("hourTo", hourTo);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame, plus the MATCH_PARENT layout set in onStart, makes the dialog cover the whole
        // screen.
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);

        // getArguments() is null unless the fragment was built through newInstance, so creating it
        // any other way fails here.
        title = getArguments().getString("title");
        booth = getArguments().getString("booth");
        sessionName = getArguments().getString("sessionName");
        sessionCompany = getArguments().getString("sessionCompany");
        sessionContact = getArguments().getString("sessionContact");
        sessionEmail = getArguments().getString("sessionEmail");
        date = getArguments().getString("date");
        hourFrom = getArguments().getString("hourFrom");
        hourTo = getArguments().getString("hourTo");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stencil__dialogbook_session, container, false);
        if (getDialog() != null) {
            // Together with the key listener below, this leaves the close button or a successful
            // send as the only ways to leave the form.
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true consumes the back key on both press and release, so back
                    // never cancels the dialog. Every other key passes through.
                    return (keyCode == KeyEvent.KEYCODE_BACK);
                }
            });
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The codes are read before findInformationProfile runs, because that method needs
        // applicationCode and accountCode to look up extensions.
        applicationCode = application.getString(R.string.APPLICATION_CODE);
        accountCode = application.getString(R.string.ACCOUNT_CODE);
        requestBookSessionMessageType = application.getString(R.string.REQUEST_BOOK_SESSION_MESSAGETYPE);

        titleTV = (TextView) view.findViewById(R.id.stencil__book_session_title);
        titleTV.setText(title);
        firstNameET = (PopupEditText) view.findViewById(R.id.stencil__book_session_firstname);
        firstNameET.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Showing the keyboard is posted to the view's queue so it runs after the focus
                // change finishes. It fires on gaining and on losing focus alike.
                firstNameET.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(firstNameET, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });
        // Focus is requested after the listener is set, so the keyboard opens on the first name
        // field as soon as the form appears.
        firstNameET.requestFocus();
        lastNameET = (PopupEditText) view.findViewById(R.id.stencil__book_session_lastname);
        emailET = (PopupEditText) view.findViewById(R.id.stencil__book_session_email);
        cellPhoneET = (PopupEditText) view.findViewById(R.id.stencil__book_session_phone);
        companyET = (PopupEditText) view.findViewById(R.id.stencil__book_session_company);

        sendBtn = (Button) view.findViewById(R.id.stencil__book_session_buttonsend);
        closeBtn = (Button) view.findViewById(R.id.stencil__book_session_buttonclose);
        sendBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);

        // Runs last, once every field has been looked up, because it writes into all five edit
        // texts.
        findInformationProfile();
    }

    @Override
    public void onStart() {
        super.onStart();

        //set dialog window to fill screen
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onClick(View view) {
        // Views are compared by identity; any other view passed in is ignored.
        if (view.equals(sendBtn)) {
            // Execute task for book session
            new sendBookSessionTask().execute();
        }
        else if ( view.equals(closeBtn)) {
            nextActivity();
        }
    }

    /**
     * Shared by the close button, the alert's OK button and a successful send. It only dismisses
     * this dialog.
     */
    private void nextActivity() {
        this.dismiss();
    }

    /**
     * The thank-you and error alerts both use ALERT_SIMPLE and end up here. After an error, OK
     * therefore closes the form as well.
     */
    @Override
    public void onPositiveClick(int id) {
        nextActivity();
    }

    @Override
    public void onNegativeClick(int id) {

    }

    /**
     * Runs on the background thread, so it uses only the fields and its arguments, never the
     * views. It returns true once sendMessage returns without throwing. A JSON or messaging
     * failure is logged and gives false, which onPostExecute turns into the error alert.
     */
    public boolean sendBookSession(String firstName, String lastName, String email, String cellPhone, String company) {
        // The modulo keeps the seed inside 0..4294967295. For example, 4294967300 ms gives 4
        // before it is passed to GUID.
        long t = System.currentTimeMillis()%4294967296L;
        String id = new GUID(t).toString();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("booth", booth);
            jsonObject.put("sessionName", sessionName);
            jsonObject.put("sessionCompany", sessionCompany);
            jsonObject.put("sessionContact", sessionContact);
            jsonObject.put("sessionEmail", sessionEmail);
            jsonObject.put("company", company);
            jsonObject.put("firstName", firstName);
            jsonObject.put("lastName", lastName);
            jsonObject.put("email", email);
            jsonObject.put("phone", cellPhone);

            //build message
            SubscriberMessageVO subscriberMessageVO = new SubscriberMessageVO();
            subscriberMessageVO.setId(id);
            // The type is a plain join of the two resource strings: account "X" and type "Y" give
            // "XY".
            subscriberMessageVO.setMessageType(accountCode+requestBookSessionMessageType);
            subscriberMessageVO.setTtl(0);
            subscriberMessageVO.setMessageEncoding("json");
            subscriberMessageVO.setContent(jsonObject.toString());
            subscriberMessageVO.setPostedAt(new Date());

            // The cast requires the manager to return a MessagingServiceImpl. Any other
            // implementation throws ClassCastException, which neither catch block handles.
            final MessagingServiceImpl messagingService = (MessagingServiceImpl) messagingModuleManager.getMessagingService();
            messagingService.sendMessage(subscriberMessageVO);

            return true;
        }
        catch (JSONException jsone) {
            LOG.error("answerPoll: exception parsing json: {}", jsone.getMessage());
        }
        catch (LeapException leape) {
            LOG.error("sendMessageFailed: {}", leape.description);
        }
        return false;
    }

    /**
     * Runs on the UI thread while the view is being set up. On a LeapException the fields already
     * filled stay filled and the rest stay empty.
     */
    private void findInformationProfile() {
        try {
            Profile profile = mobileLibraryManager.getProfileService().getCurrentProfile();

            firstNameET.setText(profile.firstName);
            lastNameET.setText(profile.lastName);
            emailET.setText(profile.email);

            // Company and phone are not fixed profile fields. They are per-application,
            // per-account extensions, and a missing one leaves the field empty instead of failing.
            ExtensionVO extensionCompany = profile.findExtension("company", applicationCode, accountCode);
            ExtensionVO extensionPhone = profile.findExtension("phone", applicationCode, accountCode);

            companyET.setText(extensionCompany != null ? extensionCompany.getValue() : "");
            cellPhoneET.setText(extensionPhone != null ? extensionPhone.getValue() : "");
        } catch (LeapException le) {
            le.printStackTrace();
        }
    }

    /**
     * Adds the booked session to the first device calendar; the year is fixed to 2016.
     */

    private void addEventCalendar() {
        Uri eventsUri = Uri.parse("content://com.android.calendar/events");

        ContentResolver cr = application.getContentResolver();
        Uri calendarsUri = Uri.parse("content://com.android.calendar/calendars");
        String cal[] = new String[]{"_id", "calendar_displayName"};
        // query may return null when no calendar provider answers; that case is handled just
        // below.
        Cursor cursor = cr.query(calendarsUri, cal, null, null, null);
        // With no calendar provider there is nowhere to put the event.
        if (cursor == null) return;

        // Both arrays are sized from the cursor; with no calendar row the event is not added.
        String calendarNames[] = new String[cursor.getCount()];
        int calendarId[] = new int[cursor.getCount()];

        // The loop copies exactly getCount() rows, so moveToNext stepping past the last row is
        // harmless.
        cursor.moveToFirst();

        for (int i = 0; i < calendarNames.length; i++) {
            calendarId[i] = cursor.getInt(0);
            calendarNames[i] = cursor.getString(1);
            cursor.moveToNext();
        }
        cursor.close();
        // Only calendarId[0] is used later, so this check is all that stands between an empty
        // calendar list and an index error. calendarNames is filled but never read.
        if (calendarId.length == 0) return;

        Date date1 = null;
        // The event time zone is the device default, the same zone Calendar.getInstance uses to
        // turn the parsed date and hours into milliseconds.
        TimeZone timeZone = TimeZone.getDefault();

        Calendar cal2 = Calendar.getInstance();
        try {
            // The stored date must be day and short month, e.g. "14-Mar" becomes "14-Mar-2016";
            // the month name is English, whatever the default locale.
            date1 = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).parse(date + "-2016");
        } catch (ParseException e) {
            // A date that does not parse gives no event.
            e.printStackTrace();
            return;
        }

        cal2.setTime(date1);
        // Util.getHours must return the hour first and the minute second. With parts {"10","30"}
        // the start is 10:30 local time on the parsed day.
        String parts[] = Util.getHours(hourFrom);
        cal2.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        cal2.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        long startCalTime = cal2.getTimeInMillis();

        // The end reuses cal2, so it always falls on the same day as the start; only the hour and
        // minute are replaced.
        parts = Util.getHours(hourTo);
        cal2.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        cal2.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        long endCalTime = cal2.getTimeInMillis();

        ContentValues event = new ContentValues();
        // The event always goes into the first calendar the provider returned.
        event.put("calendar_id", calendarId[0]);
        event.put("title", title);
        event.put("dtstart", startCalTime);
        event.put("dtend", endCalTime);
        event.put("eventStatus", 1);
        event.put("hasAlarm", 1);
        event.put("eventTimezone", timeZone.getID());

        // This writes to the device calendar without asking the user; it runs only after a
        // successful send.
        application.getContentResolver().insert(eventsUri, event);

    }

    /**
     * Task that sends the book session request message.
     */
    private class sendBookSessionTask extends AsyncTask<Void, Void, Void> {

        /**
         * Snapshots of the edit-text contents, taken in onPreExecute, so doInBackground never
         * touches the views.
         */
        private String firstName;
        private String lastName;
        private String email;
        private String cellPhone;
        private String company;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the value visible
         * across the two threads.
         */
        private boolean send;

        /**
         * Kept so onPostExecute can dismiss the same progress dialog this task showed.
         */
        private DialogFragment progress;

        @Override
        protected void onPreExecute() {
            // The progress dialog is added to the activity's fragment manager, not this dialog's
            // child manager. That lets it sit above this full-screen dialog.
            progress = MyProgressDialogFragment.newInstance(getString(R.string.stencil__processing));
            showDialogOnTop(progress);
            // View text must be read on the UI thread, so the fields are read here and only the
            // message is sent in the background.
            firstName = firstNameET.getText().toString();
            lastName = lastNameET.getText().toString();
            email = emailET.getText().toString();
            cellPhone = cellPhoneET.getText().toString();
            company = companyET.getText().toString();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The only background step. Everything after it, including the calendar insert, runs
            // on the UI thread in onPostExecute.
            send = sendBookSession(firstName, lastName, email, cellPhone, company);
            return null;
        }

        @Override
        protected void onPostExecute(final Void unused) {
            // The progress dialog is removed first so the result alert does not appear underneath
            // it.
            dismissDialogOnTop(progress);

            // On success the calendar event is added before the dialog closes, while its title and
            // session fields are still available.
            if (send) {
                addEventCalendar();
                ttaService.sendLog("UseFeature", "SendrBookSession", "", "", "", "");
                // dismiss is called before the alert is shown. showDialogOnTop still reaches the
                // activity because this fragment is not yet detached.
                nextActivity();
                DialogFragment dialog = MyAlertDialogFragment.newInstance(ALERT_SIMPLE, getString(R.string.stencil__suggestions_sent), getString(R.string.stencil__book_session_thanks), getString(R.string.stencil__ok), null);
                showDialogOnTop(dialog);
            }
            else {
                // On failure the form stays open with what was typed, so the user can try again.
                DialogFragment dialog = MyAlertDialogFragment.newInstance(ALERT_SIMPLE, getString(R.string.stencil__dialog_Error), getString(R.string.stencil__leapcentralerror), getString(R.string.stencil__ok), null);
                showDialogOnTop(dialog);
                ttaService.sendLog("Error", getString(R.string.stencil__leapcentralerror), "Suggestions", "", "", "");
            }
        }

        /**
         * Show dialog over all, even over the fragment dialogs
         *
         * @param dialog fragment dialog
         */
        protected final void showDialogOnTop(DialogFragment dialog) {
            // Added with no tag, so several alerts can be stacked. getActivity() must still be
            // non-null when the task finishes.
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction().add(dialog, null);
            ft.commit();
        }

        /**
         * Dismiss dialog over all, even over the fragment dialogs
         *
         * @param dialog fragment dialog
         */
        protected final void dismissDialogOnTop(DialogFragment dialog) {
            // Dismisses the given fragment directly. It must be the same instance that
            // showDialogOnTop added.
            dialog.dismiss();
        }

    }
}
