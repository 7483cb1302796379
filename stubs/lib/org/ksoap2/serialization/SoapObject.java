// Stand-in for the ksoap2 client library (not served by Maven Central): a SOAP element with named
// string properties, in order.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

	private final String namespace;

	private final String name;

	private final List<String[]> properties = new ArrayList<String[]>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public SoapObject addProperty(String name, Object value) {
		// Values are stored as strings and null becomes empty, whereas ksoap2 keeps the value
		// object itself.
		properties.add(new String[] { name, value == null ? "" : value.toString() });
		return this;
	}

	public int getPropertyCount() {
		return properties.size();
	}

	public String getPropertyName(int index) {
		return properties.get(index)[0];
	}

	public String getPropertyAsString(int index) {
		return properties.get(index)[1];
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name).append("{");
		for (String[] p : properties) {
			sb.append(p[0]).append("=").append(p[1]).append("; ");
		}
		return sb.append("}").toString();
	}
}
