// Stand-in for ksoap2's org.ksoap2.serialization.PropertyInfo (no ksoap2 artifact is served);
// written from the project's callers, only the members they use.
package org.ksoap2.serialization;

/**
 * Name, namespace and type of one property. The type is a Class (compared by identity for the
 * primitive kinds below, or a KvmSerializable class) or a Marshal instance.
 */
public class PropertyInfo {
	public static final Class<?> STRING_CLASS = String.class;
	public static final Class<?> INTEGER_CLASS = Integer.class;
	public static final Class<?> LONG_CLASS = Long.class;
	public static final Class<?> BOOLEAN_CLASS = Boolean.class;

	public String name;
	public String namespace;
	public Object type;

	public PropertyInfo() {
	}
}
