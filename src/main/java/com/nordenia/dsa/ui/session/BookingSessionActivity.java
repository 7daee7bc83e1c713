/*
 * Shows a dialog-styled activity where the user asks to book a session. onCreate reads the session
 * details from Intent extras and the account codes from string resources, prefills the form from
 * the current profile and wires the send and close buttons. Send runs a background task that
 * builds a JSON message from the form and the stored session fields and posts it through the
 * messaging service. On success it adds a calendar event, logs the feature use, finishes and shows
 * a thanks alert; on failure it shows an error alert.
 */
package com.nordenia.dsa.ui.session;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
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
import com.nordenia.stencil.lib.ui.fragment.BaseFragmentActivity;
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

public class BookingSessionActivity extends BaseFragmentActivity implements View.OnClickListener, MyAlertDialogFragment.MyAlertDialogFragmentListener {

	private static final Logger LOG = LoggerFactory.getLogger(BookSessionDialogFragment.class);
	/**
	 * Request code for both alerts; onPositiveClick ignores it and always finishes.
	 */
	private static final int ALERT_SIMPLE = 1;
	
	@Inject
	private Application application;
	
	@Inject
	private MobileLibraryManager mobileLibraryManager;
	
	@Inject
	private MessagingModuleManager messagingModuleManager;
	
	@Inject
    TTAHelper ttaService;
	
	/**
	 * Read from resources in onCreate; used to look up profile extensions and to prefix the
	 * outgoing message type.
	 */
	private String accountCode;
	
	private String applicationCode;
	
	private String requestBookSessionMessageType;
	
	private String booth;
	
	/**
	 * The session fields are set from Intent extras in onCreate and stay null when an extra is
	 * absent. They are read later by sendBookSession and addEventCalendar.
	 */
	private String sessionName;
	
	private String sessionCompany;
	
	private String sessionContact;
	
	private String sessionEmail;
	
	private String title;
	
	private String date;
	
	private String hourFrom;
	
	private String hourTo;
	
	private TextView titleTV;
	
	private PopupEditText firstNameET;
	
	private PopupEditText lastNameET;
	
	private PopupEditText emailET;
	
	private PopupEditText cellPhoneET;
	
	private PopupEditText companyET;
	
	private Button sendBtn;
	
	private Button closeBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so these calls come before
		// super.onCreate and setContentView. With a transparent background and outside touches
		// ignored, the activity behaves like a modal dialog.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        this.setFinishOnTouchOutside(false);
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.stencil__dialogbook_session);
		
		Intent intent = getIntent();
		
		title = intent.getStringExtra("title");
		booth = intent.getStringExtra("booth");
		sessionName = intent.getStringExtra("sessionName");
		sessionCompany = intent.getStringExtra("sessionCompany");
		sessionContact = intent.getStringExtra("sessionContact");
		sessionEmail = intent.getStringExtra("sessionEmail");
		date = intent.getStringExtra("date");
		hourFrom = intent.getStringExtra("hourFrom");
		hourTo = intent.getStringExtra("hourTo");
	
		this.applicationCode = application.getString(R.string.APPLICATION_CODE);
		this.accountCode = application.getString(R.string.ACCOUNT_CODE);
		
		this.requestBookSessionMessageType = application.getString(R.string.REQUEST_BOOK_SESSION_MESSAGETYPE);
		
		titleTV = (TextView) findViewById(R.id.stencil__book_session_title);
		titleTV.setText(title);
		
		firstNameET = (PopupEditText) findViewById(R.id.stencil__book_session_firstname);
		firstNameET.requestFocus();
		
		lastNameET = (PopupEditText) findViewById(R.id.stencil__book_session_lastname);
		
		emailET = (PopupEditText) findViewById(R.id.stencil__book_session_email);
		
		cellPhoneET = (PopupEditText) findViewById(R.id.stencil__book_session_phone);
		
		companyET = (PopupEditText) findViewById(R.id.stencil__book_session_company);
		
		sendBtn = (Button) findViewById(R.id.stencil__book_session_buttonsend);
		
		closeBtn = (Button) findViewById(R.id.stencil__book_session_buttonclose);
		
		sendBtn.setOnClickListener(this);
		
		closeBtn.setOnClickListener(this);
		
		// Runs last because it writes into the edit texts looked up just above.
		findInformationProfile();
	}
	
	@Override
	public void onClick(View v) {
		
		// Matches the clicked view against the two buttons and ignores any other view. Each send
		// click starts a new task.
		if (v.equals(sendBtn)) {
			new sendBookSessionTask().execute();
		} else if (v.equals(closeBtn)) {
			this.finish();
		} 
	}
	

	/**
	 * Left empty so the back key does nothing; the dialog closes only through its buttons or an
	 * alert's positive button.
	 */
	@Override
	public void onBackPressed() {
		
	}

	/**
	 * Fires for the OK button of either alert.
	 */
	@Override
    public void onPositiveClick(int what) {
	   finish();
    }

	@Override
    public void onNegativeClick(int what) {
    }
	
	/**
	 * Runs on the task's worker thread. Returns true only when sendMessage returns without a
	 * LeapException; a JSON error or a LeapException is logged and gives false.
	 */
	public boolean sendBookSession(String firstName, String lastName, String email, String cellPhone, String company){
		
		// GUID is seeded with the current time truncated to 32 bits
		long timestamp = System.currentTimeMillis()%4294967296L;
		// For example, a time of 4294967300 ms gives seed 4. The GUID string becomes the message
		// id.
		String key = new GUID(timestamp).toString();
		
		// With org.json, putting a null value removes the key, so any session field whose extra
		// was missing is absent from the content.
		JSONObject sessionObject = new JSONObject();
		try {
			sessionObject.put("booth", booth);
			sessionObject.put("sessionName",sessionName);
			sessionObject.put("sessionCompany", sessionCompany);
			sessionObject.put("sessionContact", sessionContact);
			sessionObject.put("sessionEmail", sessionEmail);
			sessionObject.put("company", company);
			sessionObject.put("firstName", firstName);
			sessionObject.put("lastName", lastName);
			sessionObject.put("email", email);
	        sessionObject.put("phone", cellPhone);
	        
	        SubscriberMessageVO subscriberMessageVO = new SubscriberMessageVO();
	        subscriberMessageVO.setId(key);
			// The account code and the configured type are joined with no separator.
			subscriberMessageVO.setMessageType(accountCode+requestBookSessionMessageType);
			subscriberMessageVO.setTtl(0);
			subscriberMessageVO.setMessageEncoding("json");
			subscriberMessageVO.setContent(sessionObject.toString());
			subscriberMessageVO.setPostedAt(new Date());
			
			// The cast requires the service to be a MessagingServiceImpl. Any other implementation
			// throws ClassCastException, which is not caught here.
			MessagingServiceImpl messagingService = (MessagingServiceImpl)messagingModuleManager.getMessagingService();
			messagingService.sendMessage(subscriberMessageVO);
			return true;
	
		} catch (JSONException e) {
			LOG.error("answerPoll: exception parsing json: {}", e.getMessage());
		} catch (LeapException e) {
			LOG.error("sendMessageFailed: {}", e.description);
		}
		return false;
	}

	/**
	 * Prefills the form from the current profile. Company and phone come from profile extensions
	 * scoped by application and account code, and a missing extension gives an empty field. A
	 * LeapException only prints its trace, so fields set before it keep their values.
	 */
	private void findInformationProfile() {	
		try {
			Profile profile = mobileLibraryManager.getProfileService().getCurrentProfile();
			firstNameET.setText(profile.firstName);
			lastNameET.setText(profile.lastName);
			emailET.setText(profile.email);
			ExtensionVO _company = profile.findExtension("company", applicationCode, accountCode); 
			ExtensionVO _phone = profile.findExtension("phone", applicationCode, accountCode); 
			companyET.setText(_company!=null?_company.getValue():"");
			cellPhoneET.setText(_phone!=null?_phone.getValue():"");
		} catch (LeapException e) {
			e.printStackTrace();
		}
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a worker
	 * thread in between.
	 */
	private class sendBookSessionTask extends AsyncTask<Void, Void, Void>{

		private String firstName;
		private String lastName;
		private String email;
		private String cellPhone;
		private String company;
		private boolean send;
		private DialogFragment progress;
	
		@Override
	    protected void onPreExecute() {
	    	progress = MyProgressDialogFragment.newInstance(getString(R.string.stencil__processing));
	    	showDialogOnTop(progress);
			// Form fields are read on the UI thread; the message is sent in the background
			firstName = firstNameET.getText().toString();
			lastName = lastNameET.getText().toString();
			email = emailET.getText().toString();
			cellPhone = cellPhoneET.getText().toString();
			company = companyET.getText().toString();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// send is written here and read in onPostExecute, which the task runs after this returns.
			send = sendBookSession(firstName, lastName, email, cellPhone, company);
			return null;
		}
		
		@Override
	    protected void onPostExecute(final Void _unused) {
	    	// The progress dialog is dismissed before either outcome is shown.
	    	dismissDialogOnTop(progress);
	    	if (send) {
	    		// The calendar insert runs on the UI thread before finish. finish only requests
	    		// closing, so the thanks alert is still added to this activity, and its OK button
	    		// calls onPositiveClick.
	    		addEventCalendar();
                ttaService.sendLog("UseFeature", "SendrBookSession", "", "", "", "");
                finish();
                DialogFragment dialog = MyAlertDialogFragment.newInstance(ALERT_SIMPLE, getString(R.string.stencil__suggestions_sent),
                        getString(R.string.stencil__book_session_thanks), getString(R.string.stencil__ok), null);
	    		
                showDialogOnTop(dialog);
	    	}  else {
	    		DialogFragment dialog = MyAlertDialogFragment.newInstance(ALERT_SIMPLE, getString(R.string.stencil__dialog_Error),
	                    getString(R.string.stencil__leapcentralerror), getString(R.string.stencil__ok), null);
	            showDialogOnTop(dialog);
	            // Logs the failure under the error string shown to the user.
	            ttaService.sendLog("Error", getString(R.string.stencil__leapcentralerror), "Suggestions", "", "", "");
        	}
		}
		
		/**
		 * Adds the dialog fragment with no tag. commit is asynchronous, so the dialog appears
		 * after the current UI message finishes.
		 */
		protected final void showDialogOnTop(final DialogFragment d) {
	        FragmentManager fm = BookingSessionActivity.this.getSupportFragmentManager();
	        FragmentTransaction ft = fm.beginTransaction().add(d, null);
	        ft.commit();
	    }
		
		protected final void dismissDialogOnTop(final DialogFragment d) {
	        d.dismiss();
	    }
	}
	
	/**
	 * Queries the calendar provider, takes the first calendar, builds start and end times from the
	 * date and hour extras in the device's default time zone, and inserts one event.
	 */
	private void addEventCalendar() {

		
		final String uriEvents = "content://com.android.calendar/events";
		final String uriCalendarsGoogle = "content://com.android.calendar/calendars";
		
		Uri uri_calendars = Uri.parse(uriCalendarsGoogle);
		
		Cursor calendars = application.getContentResolver().query(uri_calendars, new String[]{"_id", "calendar_displayName"}, null, null, null);
		// With no calendar provider there is nowhere to put the event.
		if (calendars == null) return;
		
		// Copies each row's id and display name, columns 0 and 1 in projection order.
		String [] calendar_name = new String[calendars.getCount()];
		int [] calendar_Id = new int[calendars.getCount()];
		calendars.moveToFirst();
		for (int i=0; i< calendar_name.length;i++) {
			calendar_Id[i] = calendars.getInt(0);
			calendar_name[i] = calendars.getString(1);
			calendars.moveToNext();
		}
		calendars.close();
		// With no calendar on the device the event is not added.
		if (calendar_Id.length == 0) return;
		
		TimeZone timeZone = TimeZone.getDefault();
		
		Date day = null;
		Calendar cal = Calendar.getInstance();
		
		// The date extra carries day and month only; the year is fixed here
		try {
			// The date extra is expected as day and abbreviated month, e.g. "05-Mar" becomes
			// "05-Mar-2016". The month name is English, whatever the default locale.
			day = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).parse(date+"-2016");
		} catch (ParseException e) {
			// A missing or unreadable date gives no event.
			e.printStackTrace();
			return;
		}
		// The parsed day is the base for both times; setting the hour and minute then replaces the
		// parsed midnight time.
		cal.setTime(day);
		
		// Elements 0 and 1 of the array are parsed as hour and minute. A non-numeric part throws
		// NumberFormatException, which is not caught here. For example, parts "14" and "30" give a
		// start of 14:30 on the parsed day.
		String[] hFrom = Util.getHours(hourFrom);
		cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hFrom[0]));
		cal.set(Calendar.MINUTE, Integer.parseInt(hFrom[1]));
		long begin = cal.getTimeInMillis();

		// The same Calendar is reused, so the end falls on the same day as the start. An hourTo
		// earlier than hourFrom gives an end before the begin.
		String[] hTo = Util.getHours(hourTo);
		cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hTo[0]));
		cal.set(Calendar.MINUTE, Integer.parseInt(hTo[1]));
	    long end = cal.getTimeInMillis();
	    
	    // The event goes into the first calendar found
	    ContentValues values = new ContentValues();
	    // There is at least one calendar row here, as an empty result returned above.
	    values.put(CalendarContract.Events.CALENDAR_ID, calendar_Id[0]);
	    values.put(CalendarContract.Events.TITLE, title);
	    values.put(CalendarContract.Events.DTSTART, begin);
	    values.put(CalendarContract.Events.DTEND, end);
	    // 1 is CalendarContract.Events.STATUS_CONFIRMED. HAS_ALARM is set, but no reminder rows
	    // are inserted here.
	    values.put(CalendarContract.Events.STATUS, 1);
	    values.put(CalendarContract.Events.HAS_ALARM, 1);
	    // Records the default zone's id, the same zone Calendar.getInstance used to compute begin
	    // and end.
	    values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone.getID());
	    
	    // The URI returned by insert is not used.
	    application.getContentResolver().insert(Uri.parse(uriEvents), values);
	}
	
}
