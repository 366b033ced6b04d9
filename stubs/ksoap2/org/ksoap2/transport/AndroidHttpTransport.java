package org.ksoap2.transport;

/**
 * Stand-in for ksoap2's Android transport (ksoap2 is not served by the registries here): the same
 * HTTP transport.
 */
public class AndroidHttpTransport extends HttpTransportSE {

	public AndroidHttpTransport(String url) {
		super(url);
	}
}
