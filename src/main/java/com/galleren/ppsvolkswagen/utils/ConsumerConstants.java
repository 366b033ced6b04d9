/*
 * Dealer ID, the ":!" separator that joins values inside a request's parameters string, and the
 * SOAP operation names.
 */
package com.galleren.ppsvolkswagen.utils;

/**
 * Consumer Constants used to call the web-service methods
 */
public class ConsumerConstants {
	public static final String dealerID = "1";	
	public static final String PARAM_SEPERATER=":!";
	
	public static final String SAVE_REGISTRATION_ID="SaveRegistrationId";
	public static final String GET_NEW_MESSAGE="GetNewMessage";
	public static final String CHANGE_MESSAGE_STATUS="ChangeMessageStatus";
	public static final String UPLOAD_VECHICLE_IMAGE="UploadVehicleImages";
}
