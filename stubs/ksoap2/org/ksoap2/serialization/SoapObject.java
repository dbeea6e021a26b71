// Stand-in for ksoap2's org.ksoap2.serialization.SoapObject (no ksoap2 artifact is served);
// written from the project's callers, only the members they use.
package org.ksoap2.serialization;

import java.util.Hashtable;

/**
 * A request object: its element's namespace and name. It has no properties of its own; subclasses
 * that take parameters override the four property methods.
 */
public class SoapObject implements KvmSerializable {
	protected String namespace;
	protected String name;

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

	@Override
	public Object getProperty(int index) {
		throw new IndexOutOfBoundsException();
	}

	@Override
	public int getPropertyCount() {
		return 0;
	}

	@Override
	public void setProperty(int index, Object value) {
		throw new IndexOutOfBoundsException();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		throw new IndexOutOfBoundsException();
	}
}
