package org.ksoap2;

import java.io.IOException;

/**
 * Stand-in for ksoap2's SoapFault (ksoap2 is not served by the registries here): thrown when the
 * service answers with a SOAP Fault; the message is its faultstring.
 */
public class SoapFault extends IOException {

	/**
	 * Keeps only the message; ksoap2's SoapFault also has public faultcode, faultstring,
	 * faultactor and detail fields.
	 */
	public SoapFault(String faultstring) {
		super(faultstring);
	}
}
