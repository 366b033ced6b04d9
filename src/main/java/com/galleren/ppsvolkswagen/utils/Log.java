package com.galleren.ppsvolkswagen.utils;

import android.content.Context;
import android.net.ConnectivityManager;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * This class is used as the wrapper for logs for the project.
 */
public class Log {

	/**
	 * If <code>LOG</code> is set true logs will print otherwise will not.
	 */
	public static final boolean LOG = false;

	/**
	 * This is public and mutable, so changing it affects every later localizedFormat call.
	 */
	public static String pattern = "###,###.###";

	/**
	 * A Wrapper method for logcat info logs
	 * 
	 * @param tag
	 *            A string to distinguish your log
	 * @param string
	 *            The log result that you want to monitor
	 */
	public static void i(String tag, String string) {
		// LOG is a constant false, so every wrapper here does nothing. Callers still build their
		// argument strings before the call.
		if (LOG)
			android.util.Log.i(tag, string);
	}

	/**
	 * A Wrapper method for logcat error logs
	 * 
	 * @param tag
	 *            A string to distinguish your log
	 * @param string
	 *            The log result that you want to monitor
	 */
	public static void e(String tag, String string) {
		if (LOG)
			android.util.Log.e(tag, string);
	}

	/**
	 * A Wrapper method for logcat debug logs
	 * 
	 * @param tag
	 *            A string to distinguish your log
	 * @param string
	 *            The log result that you want to monitor
	 */
	public static void d(String tag, String string) {
		if (LOG)
			android.util.Log.d(tag, string);
	}

	/**
	 * A Wrapper method for logcat verbose logs
	 * 
	 * @param tag
	 *            A string to distinguish your log
	 * @param string
	 *            The log result that you want to monitor
	 */
	public static void v(String tag, String string) {
		if (LOG)
			android.util.Log.v(tag, string);
	}

	/**
	 * A Wrapper method for logcat warning logs
	 * 
	 * @param tag
	 *            A string to distinguish your log
	 * @param string
	 *            The log result that you want to monitor
	 */
	public static void w(String tag, String string) {
		if (LOG)
			android.util.Log.w(tag, string);
	}

	/**
	 * True only when an active network exists and is both available and connected. Each
	 * getActiveNetworkInfo call fetches the state again.
	 */
	public static boolean chkStatus(Context cxt) {
		final ConnectivityManager conMgr = (ConnectivityManager)cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isFound;
		if (conMgr.getActiveNetworkInfo() != null
				&& conMgr.getActiveNetworkInfo().isAvailable()
				&& conMgr.getActiveNetworkInfo().isConnected()) {
			isFound = true;
		} else {
			isFound = false;
		}
		return isFound;
	}

	/**
	 * A fixed US locale keeps the comma as the grouping separator whatever the device locale is.
	 */
	static Locale loc = new Locale("en", "US");
	
	
	/**
	 * For example, 1234567 formats as "1,234,567".
	 */
	public static String localizedFormat(long value){
		NumberFormat numformate  = NumberFormat.getNumberInstance(loc);
		DecimalFormat decformate = (DecimalFormat)numformate;		
		decformate.applyPattern(pattern);
		return decformate.format(value);
	}	
}
