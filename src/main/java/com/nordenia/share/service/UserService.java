/*
 * Queries the contacts data table for rows from Google-account raw contacts that have a mobile
 * number, optionally filtered by a substring of the display name and limited to a number of rows,
 * and turns them into Contact objects. Rows are keyed by display name, so a later row with the
 * same name replaces an earlier one. The result is sorted by Contact's natural ordering. A private
 * helper removes repeated names and numbers that are not all digits or are three digits or
 * shorter, using isNumeric for the digit test.
 */
package com.nordenia.share.service;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.nordenia.share.entity.Contact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class UserService
{
    public static ArrayList<Contact> getUserList(final Context ctx, final String p_where, final int maxContacts)
    {
        final Hashtable<String, Contact> contactList = new Hashtable<String, Contact>();

        final String SELECTION;
        final String[] selectionArgs;

        if (p_where != null)
        {
            // The filter is passed as an argument so it cannot alter the query
            SELECTION = ContactsContract.RawContacts.ACCOUNT_TYPE + " == 'com.google' AND " + ContactsContract.Data.DISPLAY_NAME
                    + " LIKE ?  AND " + 
                    ContactsContract.CommonDataKinds.Phone.NUMBER + " IS NOT NULL AND " + 
                    ContactsContract.CommonDataKinds.Phone.TYPE + " = " + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
            // The wildcards match the filter anywhere in the name, so "ann" matches both "Anna"
            // and "Joanne".
            selectionArgs = new String[] { "%" + p_where + "%" };
        }
        else
        {
            SELECTION = ContactsContract.RawContacts.ACCOUNT_TYPE + " == 'com.google' AND " + ContactsContract.CommonDataKinds.Phone.NUMBER 
                    + " IS NOT NULL AND " 	+ ContactsContract.CommonDataKinds.Phone.TYPE + " = " + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
            selectionArgs = null;
        }

        // The row limit is appended to the sort order: maxContacts 10 gives "display_name ASC
        // limit 10", and any negative value leaves out the limit.
        final Cursor cursor = ctx.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                SELECTION, selectionArgs, ContactsContract.Contacts.DISPLAY_NAME + " ASC " + (maxContacts < 0 ? "" : "limit " + maxContacts));

        cursor.moveToFirst();

        if (cursor.getCount() != 0)
        {
            do
            {

                Contact contact = new Contact();
                contact.setTitle(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));

                // Extract phone number
                if (cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)) == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) 
                {

                    // Whitespace is removed, so "+49 170 55" is stored as "+4917055".
                    String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replaceAll("\\s", "");
                    contact.setNumber(phoneNumber);
                    contact.setHasPhoneNumber(true);
                    // Keyed by title, so only the last row read for a given display name is kept.
                    contactList.put(contact.getTitle(), contact);
                }
            }
            while (cursor.moveToNext());
        }

        cursor.deactivate();
        cursor.close();

        // Hashtable entries have no order. Sort them using an ArrayList
        ArrayList<Contact> list = new ArrayList<Contact>(contactList.values());
        // Relies on Contact being Comparable, because Collections.sort uses its natural ordering.
        Collections.sort(list);
        return list;
    }

    /**
     * Removes entries from the given list in place through the iterator and returns that same
     * list. The first contact with a given name is kept and later contacts with that name are
     * dropped. A contact is also dropped if its number is null, empty, contains any non-digit such
     * as a leading "+", or has three or fewer digits, so "112" is removed while "01715" is kept.
     */
    private static ArrayList<Contact> hasDuplicates(ArrayList<Contact> cars) {

        final List<String> usedNames = new ArrayList<String>();
    
        final Iterator<Contact> it = cars.iterator();
    
        while ( it.hasNext() ) {
    
            Contact car = it.next();
            
            String name = car.getTitle();
            String number = car.getNumber();
            
            if (number == null) number = "";
            
           if ( usedNames.contains(name) || !isNumeric(number) || 
        		   (isNumeric(number) && number.length() <= 3)) {
               it.remove() ;
           }
           
           else { 
    
        	   usedNames.add(name) ; 
           }
        } 
        
        return cars;
    }
    
    /**
     * Returns false for an empty string and true only if every character passes Character.isDigit;
     * that method also accepts non-ASCII Unicode digits.
     */
    private static boolean isNumeric(String str) 
    { 
      boolean result = false;

    	if (!str.equals("")) 
    	{

    	  for (char c : str.toCharArray())
    	  {
    	    if (!Character.isDigit(c)) return false;
    	  }

    	  result = true;
    	}
    	return result;
    } 

}
