package com.nordenia.leaplibrary.log;

import android.util.Log;

/** The library's log: level 0 is a trace, 1 an error. */
public class Logger {

	public static void log(int level, Object source, String message) {
		String tag = source instanceof Class ? ((Class<?>) source).getSimpleName() : source.getClass().getSimpleName();
		if (level == 0) {
			Log.v(tag, message);
		} else {
			Log.e(tag, message);
		}
	}
}
