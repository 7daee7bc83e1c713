package com.nordenia.dsa.phone.salesfactor;

/** Wrapper for Android manifest. For internal use only. */
public final class Manifest {

	/** Permissions Manifest class */
	public static final class permission {

		/** Permission that must be declared to push/pull notifications. */
		public static final String C2D_MESSAGE = ".permission.C2D_MESSAGE";
	}
}
