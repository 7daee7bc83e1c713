package com.nordenia.leaplibrary.commons.utils;

import java.util.Random;
import java.util.UUID;

/** A 128-bit id in the usual 8-4-4-4-12 form, derived from a seed (callers pass a 32-bit value). */
public class GUID {

	private final UUID uuid;

	public GUID(long seed) {
		Random random = new Random(seed);
		uuid = new UUID(random.nextLong(), random.nextLong());
	}

	@Override
	public String toString() {
		return uuid.toString();
	}
}
