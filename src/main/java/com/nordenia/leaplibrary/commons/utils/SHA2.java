/*
 * Hashes a text's UTF-8 bytes with SHA-256.
 */
package com.nordenia.leaplibrary.commons.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** SHA-256 of a text, as lowercase hex. */
public class SHA2 {

	public static String createHash(String text) throws NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(Charset.forName("UTF-8")));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			// Masking gives 0 to 255 and %02x pads to two digits, so the 32 digest bytes always
			// give 64 characters, e.g. byte 10 gives 0a.
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
