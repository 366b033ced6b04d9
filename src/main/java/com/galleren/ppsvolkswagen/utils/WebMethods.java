/*
 * More SOAP operation names plus the same ":!" separator as ConsumerConstants, so values are
 * joined the same way with either constant.
 */
package com.galleren.ppsvolkswagen.utils;

public class WebMethods {
	public static final String SAVE_SCANNED_VIN = "SaveScannedVIN";
	public static final String PARAM_SEPERATER= ":!";
	public static final String SAVE_APNS_TOKENID = "SaveAPNSTokenid";
	public static final String CHECK_FOR_TOKENID = "CheckForTokenId";
	public static final String UPLOAD_VECHICLE_IMAGE="UploadVehicleImages";
}
