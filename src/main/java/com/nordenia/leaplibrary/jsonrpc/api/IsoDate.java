package com.nordenia.leaplibrary.jsonrpc.api;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** ISO 8601 dates in UTC, as the platform server reads them. */
public class IsoDate {

	/**
	 * @param fractionDigits 0 for whole seconds, more for milliseconds
	 */
	public static String dateToString(Date date, int fractionDigits) {
		String pattern = "yyyy-MM-dd'T'HH:mm:ss";
		if (fractionDigits > 0) {
			pattern += ".SSS";
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern + "'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}
}
