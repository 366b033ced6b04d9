package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ksoap2's SoapObject (ksoap2 is not served by the registries here): a named element
 * of a namespace with its properties in order; a property is a text value or a nested SoapObject.
 */
public class SoapObject {

	final String namespace;
	final String name;
	final List<String> propertyNames = new ArrayList<String>();
	final List<Object> propertyValues = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		propertyNames.add(name);
		propertyValues.add(value);
		return this;
	}

	/** The first property of that name, or null when there is none. */
	public Object getProperty(String name) {
		// ksoap2's own getProperty throws a RuntimeException for an unknown name instead of
		// returning null.
		int index = propertyNames.indexOf(name);
		return index < 0 ? null : propertyValues.get(index);
	}

	/** For example "Table{Status=true; }". */
	@Override
	public String toString() {
		StringBuilder text = new StringBuilder(name).append('{');
		for (int i = 0; i < propertyNames.size(); i++) {
			text.append(propertyNames.get(i)).append('=').append(propertyValues.get(i)).append("; ");
		}
		return text.append('}').toString();
	}
}
