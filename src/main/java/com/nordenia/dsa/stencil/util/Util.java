/*
 * Adds a product's scheduled session to the device calendar and keeps track of added sessions by
 * SKU. addEventCalendar reads calendars from the calendar provider, builds start and end times
 * from custom1's date and hours through getHours, inserts the event, then appends the SKU to a
 * JSON list stored in the "currentAccount" preferences under TO_EVENT_CALENDAR.
 * isExistEventInCalendar reads that same list to tell whether a SKU was already added.
 */
package com.nordenia.dsa.stencil.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Events;
import android.support.v4.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordenia.dsa.core.products.Product;
import com.nordenia.dsa.ui.products.Event;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Util {

	protected static final Gson gson = new Gson();

	 public static void addEventCalendar(FragmentActivity ctxActivity,Product item) {

	    	Uri eventsUri = Uri.parse("content://com.android.calendar/events");

	        Calendar calendar = null;

	        ContentResolver contentResolver = ctxActivity.getContentResolver();

	        //Select Calendars
	        Cursor cursor = ctxActivity.getContentResolver().query(Uri.parse("content://com.android.calendar/calendars"),
	                (new String[] { "_id", "calendar_displayName" }), null, null, null);

	        // Without a cursor nothing is inserted and no SKU is recorded.
	        if (cursor == null) return;
	        int length = cursor.getCount();
	        // With no calendars the cursor is closed here and the block below is skipped, so
	        // nothing is inserted or recorded.
	        if (length == 0) cursor.close();

	        if(length != 0){

		        String[] calendarNames = new String[length];
		        int[] ids = new int[cursor.getCount()];

		        // Copies each calendar's id and display name in cursor order; only ids[0], the
		        // first row, is used below.
		        cursor.moveToFirst();

		        for (int i = 0; i < calendarNames.length; i++) {

		            ids[i] = cursor.getInt(0);
		            calendarNames[i] = cursor.getString(1);
		            cursor.moveToNext();

		        }

		        cursor.close();

		        Date d = null;
		        // The event is stored with the default zone's id, the same zone
		        // Calendar.getInstance uses to compute DTSTART and DTEND.
		        TimeZone timeZone = TimeZone.getDefault();

		        calendar = Calendar.getInstance();
				try {
					// Month names as in the product data, e.g. "13-Jun", whatever the default locale.
					d = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).parse(item.custom1.date+"-2016");
				} catch (ParseException e) {
					// A date that does not parse gives no event.
					e.printStackTrace();
					return;
				}

		        calendar.setTime(d);

		        // Hours must have the form "h:mm" or parseInt fails; for example HourFrom "3:30
		        // p.m." gives 15:30. An hour of "24" rolls over to midnight of the next day, since
		        // Calendar is lenient by default.
		        String[] itemH = getHours(item.custom1.HourFrom);

		        calendar.set(Calendar.HOUR_OF_DAY,Integer.parseInt(itemH[0]));
		        calendar.set(Calendar.MINUTE,Integer.parseInt(itemH[1]));
		        long startCalTime = calendar.getTimeInMillis();

		        // The same calendar is reused, so the end keeps the parsed date and changes only
		        // hour and minute.
		        itemH = getHours(item.custom1.HourTo);

		        calendar.set(Calendar.HOUR_OF_DAY,Integer.parseInt(itemH[0]));
		        calendar.set(Calendar.MINUTE,Integer.parseInt(itemH[1]));
		        long endCalTime = calendar.getTimeInMillis();

		        ContentValues values = new ContentValues();

		        values.put(Events.CALENDAR_ID, ids[0]);
		        values.put(Events.TITLE, item.name);
		        values.put(Events.DTSTART, startCalTime);
		        values.put(Events.DTEND, endCalTime);
		        values.put(Events.STATUS, 1);
		        values.put(Events.HAS_ALARM, 1);
		        values.put(Events.EVENT_TIMEZONE, timeZone.getID());

		        contentResolver.insert(eventsUri, values);

		        // The SKU is recorded only after the insert call returns.
		        String sEventSaved = ctxActivity.getSharedPreferences("currentAccount", Context.MODE_PRIVATE).getString("TO_EVENT_CALENDAR", null);

		        // An existing list is extended without checking for the SKU, so a repeated call
		        // adds a second entry.
		        if(sEventSaved != null){

		        	final TypeToken<List<Event>> token = new TypeToken<List<Event>>() {};
			    	final List<Event> eventsSaved = (List<Event>) fromJson(sEventSaved, token.getType());

			    	Event newEvent = new Event();
			    	newEvent.eventId = item.Sku;

			    	eventsSaved.add(newEvent);

			        String jsonEvents = new Gson().toJson(eventsSaved);
			        ctxActivity.getSharedPreferences("currentAccount", Context.MODE_PRIVATE).edit()
			                .putString("TO_EVENT_CALENDAR", jsonEvents)
			                .commit();


		        }else{

		        	// First recorded event: a new one-element list.
		        	List<Event> eventsSaved = new ArrayList<Event>();

			    	Event newEvent = new Event();
			    	newEvent.eventId = item.Sku;

			    	eventsSaved.add(newEvent);

			        String jsonEvents = new Gson().toJson(eventsSaved);
			        ctxActivity.getSharedPreferences("currentAccount", Context.MODE_PRIVATE).edit()
			                .putString("TO_EVENT_CALENDAR", jsonEvents)
			                .commit();

		        }


	        }



	    }
	 /**
	  * Deserializes with a fresh Gson; callers cast the result to the type they passed, here
	  * List<Event>.
	  */
	 public static Object fromJson(String json, Type typeOfT){
		    Object obj = new Gson().fromJson(json, typeOfT);
		    return obj;

		}

	 /**
	  * Returns true when the stored TO_EVENT_CALENDAR list has an entry whose eventId equals the
	  * product's Sku, and false when nothing is stored or nothing matches; the calendar itself is
	  * not queried.
	  */
	 public static boolean isExistEventInCalendar(FragmentActivity ctxActivity,Product item) {

			boolean existeEvent = false;

			String sEventSaved = ctxActivity.getSharedPreferences("currentAccount", Context.MODE_PRIVATE).getString("TO_EVENT_CALENDAR", null);

			if(sEventSaved != null){

				final TypeToken<List<Event>> token = new TypeToken<List<Event>>() {};
		    	final List<Event> eventsSaved = (List<Event>) fromJson(sEventSaved, token.getType());

		    	for(Event evn : eventsSaved){

		    		if(evn.eventId.equals(item.Sku)){

		    			existeEvent = true;
		    			break;

		    		}

		    	}

			}

			return existeEvent;

	 }

	 /**
	  * Splits a time into hour and minute strings and turns p.m. hours into 24-hour form: 1 to 11
	  * become 13 to 23, 12 stays 12, 0 becomes "24", and any other hour is left as it is. Times
	  * without "p.m." come back unchanged, so "9:05 a.m." gives ["9", "05"].
	  */
	 public static String[] getHours(String fecha){

	 	    String[] itemH;

	        // Markers are removed only from the copy that gets split; fecha still holds them for
	        // the p.m. test below.
	        String newFecha = fecha.replace("p.m.", "").trim();
	    	newFecha = newFecha.replace("a.m.", "").trim();

	        if(fecha.contains("p.m.")){

	        	itemH = newFecha.split(":");

	        	switch (Integer.parseInt(itemH[0])) {
				case 0:
					itemH[0] = "24";
					break;
				case 1:
					itemH[0] = "13";
					break;
				case 2:
					itemH[0] = "14";
					break;
				case 3:
					itemH[0] = "15";
					break;
				case 4:
					itemH[0] = "16";
					break;
				case 5:
					itemH[0] = "17";
					break;
				case 6:
					itemH[0] = "18";
					break;
				case 7:
					itemH[0] = "19";
					break;
				case 8:
					itemH[0] = "20";
					break;
				case 9:
					itemH[0] = "21";
					break;
				case 10:
					itemH[0] = "22";
					break;
				case 11:
					itemH[0] = "23";
					break;
				case 12:
					itemH[0] = "12";
					break;
				default:
					break;
				}

	        }else{

	        	itemH = newFecha.split(":");

	        }

	        return itemH;

	 }

}
