/*
 * Static, mutable current and target screen sizes; current starts at 320 by 480.
 */
package com.galleren.ppsvolkswagen.utils;

public class Resolution {

	public static int currentWidth  = 320;
	public static int currentHeight = 480;
	public static int targetWidth   = 0;
	public static int targetHeight  = 0;
	 
}
