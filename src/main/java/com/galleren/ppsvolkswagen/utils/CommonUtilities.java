/*
 * Static API key, sender ID and a mutable, app-wide registration ID.
 */
package com.galleren.ppsvolkswagen.utils;

public final class CommonUtilities {

	public static final String API_KEY = "YOUR_API_KEY";

	public static final String SENDER_ID = "YOUR_SENDER_ID";

	public static String REGISTRATION_ID = "";
	
}
