// Stand-in for ksoap2's org.ksoap2.serialization.KvmSerializable (no ksoap2 artifact is served);
// written from the project's callers, only the members they use.
package org.ksoap2.serialization;

import java.util.Hashtable;

/**
 * An object that the envelope reads and writes through indexed properties.
 */
public interface KvmSerializable {
	Object getProperty(int index);

	int getPropertyCount();

	void setProperty(int index, Object value);

	@SuppressWarnings("rawtypes")
	void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
