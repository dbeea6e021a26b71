// Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope (no ksoap2 artifact is
// served); written from the project's callers, only the members they use.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Writes the output object (a SoapObject) document/literal from its KvmSerializable properties and
 * reads the response body into the class mapped to its element with addMapping. Properties are
 * written without xsi:type (implicitTypes); with dotNet a property without a namespace of its own
 * takes its parent's. Null values are written and read as xsi:nil.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;
	public boolean implicitTypes;

	private static final Hashtable<Object, Object> PROPERTIES = new Hashtable<Object, Object>();

	private final Map<String, Class<?>> classes = new HashMap<String, Class<?>>();
	private final Map<String, Marshal> marshals = new HashMap<String, Marshal>();
	private final Map<Class<?>, String> namespaces = new HashMap<Class<?>, String>();

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	public void addMapping(String namespace, String name, Class<?> clazz) {
		addMapping(namespace, name, clazz, null);
	}

	public void addMapping(String namespace, String name, Class<?> clazz, Marshal marshal) {
		String key = key(namespace, name);
		classes.put(key, clazz);
		if (marshal != null)
			marshals.put(key, marshal);
		else
			marshals.remove(key);
		if (clazz != null && !namespaces.containsKey(clazz))
			namespaces.put(clazz, namespace);
	}

	private static String key(String namespace, String name) {
		return "{" + (namespace == null ? "" : namespace) + "}" + name;
	}

	@Override
	protected void writeBody(XmlSerializer writer) throws IOException {
		if (bodyOut == null)
			return;
		SoapObject request = (SoapObject) bodyOut;
		writer.setPrefix("", request.getNamespace());
		writer.startTag(request.getNamespace(), request.getName());
		writeProperties(writer, request, request.getNamespace());
		writer.endTag(request.getNamespace(), request.getName());
	}

	private void writeProperties(XmlSerializer writer, KvmSerializable object, String namespace) throws IOException {
		int count = object.getPropertyCount();
		for (int i = 0; i < count; i++) {
			PropertyInfo info = new PropertyInfo();
			info.namespace = dotNet ? namespace : "";
			object.getPropertyInfo(i, PROPERTIES, info);
			writeProperty(writer, info, object.getProperty(i));
		}
	}

	private void writeProperty(XmlSerializer writer, PropertyInfo info, Object value) throws IOException {
		if (value == null) {
			writer.startTag(info.namespace, info.name);
			writer.attribute(XSI, "nil", "true");
			writer.endTag(info.namespace, info.name);
			return;
		}
		if (info.type instanceof Marshal) {
			((Marshal) info.type).writeInstance(writer, value);
			return;
		}
		writer.startTag(info.namespace, info.name);
		if (value instanceof KvmSerializable) {
			String childNamespace = namespaces.get(value.getClass());
			writeProperties(writer, (KvmSerializable) value, childNamespace != null ? childNamespace : info.namespace);
		} else if (value instanceof byte[]) {
			writer.text(Base64.getEncoder().encodeToString((byte[]) value));
		} else {
			writer.text(value.toString());
		}
		writer.endTag(info.namespace, info.name);
	}

	@Override
	protected Object parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
		return read(parser, null);
	}

	/**
	 * Called on an element's start tag; returns on its end tag. A Marshal registered for the
	 * element, or given as the property's type, reads it; a KvmSerializable class (the property's
	 * type, else the one mapped to the element) is instantiated and filled; anything else is read
	 * as the property's simple type, or as text (a kdom Element if it has child elements).
	 */
	private Object read(XmlPullParser parser, PropertyInfo expected) throws IOException, XmlPullParserException {
		String namespace = parser.getNamespace();
		String name = parser.getName();

		if (stringToBoolean(parser.getAttributeValue(XSI, "nil"))) {
			skipElement(parser);
			return null;
		}

		String key = key(namespace, name);
		Marshal marshal = marshals.get(key);
		if (marshal == null && expected != null && expected.type instanceof Marshal)
			marshal = (Marshal) expected.type;
		if (marshal != null)
			return marshal.readInstance(parser, namespace, name, expected);

		Class<?> type = expected != null && expected.type instanceof Class ? (Class<?>) expected.type : null;
		Class<?> mapped = classes.get(key);
		Class<?> objectType = type != null && KvmSerializable.class.isAssignableFrom(type) ? type
				: mapped != null && KvmSerializable.class.isAssignableFrom(mapped) ? mapped : null;
		if (objectType != null) {
			KvmSerializable object;
			try {
				object = (KvmSerializable) objectType.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new XmlPullParserException("Unable to create " + objectType.getName(), parser, e);
			}
			readProperties(parser, object);
			return object;
		}

		if (type == null || type == Object.class) {
			Node content = new Node();
			parser.next();
			content.parse(parser);
			Element element = new Element();
			element.setNamespace(namespace);
			element.setName(name);
			boolean complex = false;
			StringBuilder text = new StringBuilder();
			for (int i = 0; i < content.getChildCount(); i++) {
				element.addChild(content.getType(i), content.getChild(i));
				if (content.getType(i) == Node.ELEMENT)
					complex = true;
				else if (content.isText(i))
					text.append(content.getText(i));
			}
			if (complex)
				return element;
			return text.toString();
		}

		String text = parser.nextText();
		try {
			if (type == PropertyInfo.STRING_CLASS)
				return text;
			if (type == PropertyInfo.BOOLEAN_CLASS)
				return stringToBoolean(text);
			if (type == PropertyInfo.INTEGER_CLASS)
				return Integer.valueOf(text.trim());
			if (type == PropertyInfo.LONG_CLASS)
				return Long.valueOf(text.trim());
			if (type == Float.class)
				return Float.valueOf(text.trim());
			if (type == Double.class)
				return Double.valueOf(text.trim());
			if (type == Short.class)
				return Short.valueOf(text.trim());
		} catch (NumberFormatException e) {
			throw new XmlPullParserException("Not a number: '" + text + "'", parser, e);
		}
		return text;
	}

	/**
	 * Each child element goes to the property of its name, or else to the property at its
	 * position when that property has its name (how collections take their items).
	 */
	private void readProperties(XmlPullParser parser, KvmSerializable object) throws IOException, XmlPullParserException {
		int position = 0;
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			int index = -1;
			PropertyInfo info = null;
			for (int i = 0; i < object.getPropertyCount() && index < 0; i++) {
				info = new PropertyInfo();
				object.getPropertyInfo(i, PROPERTIES, info);
				if (name.equals(info.name))
					index = i;
			}
			if (index < 0) {
				info = new PropertyInfo();
				try {
					object.getPropertyInfo(position, PROPERTIES, info);
					if (name.equals(info.name))
						index = position;
				} catch (RuntimeException e) {
					// no property at this position
				}
			}
			if (index < 0) {
				skipElement(parser);
			} else {
				object.setProperty(index, read(parser, info));
			}
			position++;
		}
	}
}
