package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import org.ksoap2.SoapFault;
import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Stand-in for ksoap2's SOAP 1.1 envelope (ksoap2 is not served by the registries here): writes
 * headerOut and the output SoapObject, and reads the response body into bodyIn. The XML work is
 * kxml2's.
 */
public class SoapSerializationEnvelope {

	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public Element[] headerOut;
	public Object bodyIn;
	public String encodingStyle;
	/** Writes the properties in the namespace of their SoapObject, as .NET services expect. */
	public boolean dotNet;
	private SoapObject bodyOut;

	/** Only SOAP 1.1 (110) is written. */
	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = (SoapObject) soapObject;
	}

	public void write(XmlSerializer xw) throws IOException {
		xw.setPrefix("v", ENV);
		xw.startTag(ENV, "Envelope");
		if (encodingStyle != null) {
			xw.attribute(ENV, "encodingStyle", encodingStyle);
		}
		xw.startTag(ENV, "Header");
		if (headerOut != null) {
			for (Element header : headerOut) {
				header.write(xw);
			}
		}
		xw.endTag(ENV, "Header");
		xw.startTag(ENV, "Body");
		xw.startTag(bodyOut.namespace, bodyOut.name);
		String propertyNamespace = dotNet ? bodyOut.namespace : "";
		for (int i = 0; i < bodyOut.propertyNames.size(); i++) {
			xw.startTag(propertyNamespace, bodyOut.propertyNames.get(i));
			// No xsi:type attribute is written for a property, while ksoap2 writes one unless
			// implicitTypes is set.
			xw.text(String.valueOf(bodyOut.propertyValues.get(i)));
			xw.endTag(propertyNamespace, bodyOut.propertyNames.get(i));
		}
		xw.endTag(bodyOut.namespace, bodyOut.name);
		xw.endTag(ENV, "Body");
		xw.endTag(ENV, "Envelope");
		xw.flush();
	}

	/** Reads the first element of the response body into bodyIn; a Fault throws SoapFault. */
	public void parse(InputStream in) throws IOException, XmlPullParserException {
		KXmlParser parser = new KXmlParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(in, null);
		Document document = new Document();
		document.parse(parser);
		Element body = document.getRootElement().getElement(ENV, "Body");
		Element content = firstElement(body);
		if (ENV.equals(content.getNamespace()) && "Fault".equals(content.getName())) {
			// ksoap2 does not throw here: it stores the SoapFault in bodyIn, and getResponse
			// throws it.
			throw new SoapFault(text(content.getElement(null, "faultstring")));
		}
		bodyIn = read(content);
	}

	private static SoapObject read(Element element) {
		SoapObject object = new SoapObject(element.getNamespace(), element.getName());
		for (int i = 0; i < element.getChildCount(); i++) {
			Element child = element.getElement(i);
			if (child != null) {
				// Text is kept as a plain String, whereas ksoap2 wraps untyped text in a
				// SoapPrimitive.
				object.addProperty(child.getName(), firstElement(child) != null ? read(child) : text(child));
			}
		}
		return object;
	}

	private static Element firstElement(Element parent) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			if (parent.getElement(i) != null) {
				return parent.getElement(i);
			}
		}
		return null;
	}

	private static String text(Element element) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < element.getChildCount(); i++) {
			if (element.isText(i)) {
				text.append(element.getText(i));
			}
		}
		return text.toString();
	}
}
