/*
 * Packs a GUID's 128 bits into 16 bytes and base64-encodes them.
 */
package com.nordenia.leaplibrary.commons.utils;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.util.UUID;

/** The 22-character URL-safe base64 form of a GUID. */
public class ShortGUID {

	public static String convertGUIDToShortGUID(String guid) {
		UUID uuid = UUID.fromString(guid);
		ByteBuffer bytes = ByteBuffer.allocate(16);
		bytes.putLong(uuid.getMostSignificantBits());
		bytes.putLong(uuid.getLeastSignificantBits());
		// 16 bytes encode to 24 base64 characters ending in "=="; dropping the padding leaves 22.
		return Base64.encodeToString(bytes.array(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
	}
}
