/*
 * Builds the whole request in memory (version tag, then the serialized envelope), posts it with a
 * fixed length, and parses the full response body, or the error stream for status 400 and above,
 * back into the envelope.
 */
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Stand-in for ksoap2's HTTP transport (ksoap2 is not served by the registries here): posts the
 * envelope to the URL with its SOAPAction and hands the answer back to the envelope.
 */
public class HttpTransportSE {

	private final String url;
	private String xmlVersionTag = "";
	/** Keeps requestDump and responseDump. */
	public boolean debug;
	public String requestDump;
	public String responseDump;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void setXmlVersionTag(String tag) {
		xmlVersionTag = tag;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope)
			throws IOException, XmlPullParserException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(xmlVersionTag.getBytes("UTF-8"));
		KXmlSerializer xw = new KXmlSerializer();
		xw.setOutput(out, "UTF-8");
		envelope.write(xw);
		byte[] request = out.toByteArray();
		if (debug) {
			requestDump = new String(request, "UTF-8");
		}

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
		connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		connection.setFixedLengthStreamingMode(request.length);
		OutputStream body = connection.getOutputStream();
		body.write(request);
		body.close();
		int code = connection.getResponseCode();
		InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
		if (in == null) {
			throw new IOException("HTTP " + code);
		}
		byte[] response = in.readAllBytes();
		in.close();
		if (debug) {
			responseDump = new String(response, "UTF-8");
		}
		envelope.parse(new ByteArrayInputStream(response));
	}
}
