// Stand-in for ksoap2's org.ksoap2.serialization.SoapPrimitive (no ksoap2 artifact is served);
// written from the project's callers, only the members they use.
package org.ksoap2.serialization;

/**
 * A simple value with the namespace and name of its element; toString gives the value's text.
 */
public class SoapPrimitive {
	protected String namespace;
	protected String name;
	protected Object value;

	public SoapPrimitive(String namespace, String name, Object value) {
		this.namespace = namespace;
		this.name = name;
		this.value = value;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return value == null ? null : value.toString();
	}
}
