/*
 * Converts ksoap2 KvmSerializable objects to and from XML, matching properties by index rather
 * than by element name. Writing opens the object's element and, for each index, gets its
 * PropertyInfo and then hands the value to a Marshal, recurses for a nested object, or writes its
 * text. Reading walks the child elements in order, gives the i-th one to property i, skips nil
 * elements and recurses the same way. The String and File overloads only set up Android's parser
 * or serializer around the parser-level methods and close their reader, writer or stream, and
 * every call shares the static properties table.
 */
package com.renvaro.services;


import android.util.Xml;

import com.renvaro.common.Guard;
import com.renvaro.common.StringUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Hashtable;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

final class KvmSerializer {
	/**
	 * Passed as the properties argument to every getPropertyInfo call, for reading and writing
	 * alike; one table serves all calls.
	 */
	private static Hashtable<?,?> properties = new Hashtable<Object, Object>();
	private static final String NilAttributeName = "nil";
	private static final String NullAttributeName = "null";
	/**
	 * Boxed types that getPropertyTypeInstance will not instantiate, so properties of these types
	 * are read as text.
	 */
	private static final Class<?>[] PRIMITIVE_TYPES = new Class<?>[] {
		Integer.class,
		Double.class,
		Float.class,
		Boolean.class,
		Short.class,
		Long.class
	};

	/**
	 * Used by both File overloads so that files round-trip; the String overloads pass no encoding.
	 */
	private static final String _defaultEncoding = "UTF-8";
	
	public KvmSerializer() {}
	
	/**
	 * Returns what readProperty dispatches on: a Marshal as is, a fresh WcfSoapObject, or a new
	 * object from a non-primitive Class's no-argument constructor. Anything else, or a class that
	 * cannot be constructed, gives null and is read as a primitive. String.class yields an empty
	 * String, which also ends up in readPimitive.
	 */
	private static Object getPropertyTypeInstance(PropertyInfo propertyInfo) throws IllegalAccessException, InstantiationException {
		Object result = propertyInfo.type;

		// a Marshal instance was passed overriding class type
		if (result instanceof Marshal)
			return (Marshal)result;
		
		if (result instanceof WcfSoapObject)
			return ((WcfSoapObject)result).createNewInstance();
		
		// a Class reference was passed in
		if (result instanceof Class) {
			Class<?> type = (Class<?>)result;
			if (!type.isPrimitive() && !isClassPrimitive(type)) {
				try {
					return type.newInstance();
				} catch (InstantiationException e) {
					return null;
				} catch (IllegalAccessException e) {
					return null;
				}
			}
		}

		return null;
	}
	
	/**
	 * Tests whether type is a supertype of any listed class, so Number.class and Object.class
	 * match as well as Integer.class, since Integer can be assigned to both.
	 */
	private static boolean isClassPrimitive(Class<?> type) {
		for (Class<?> primitiveType : PRIMITIVE_TYPES) {
			if (type.isAssignableFrom(primitiveType)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Looks for xsi:nil first and then xsi:null. With neither attribute the element is not null;
	 * otherwise SoapEnvelope.stringToBoolean decides.
	 */
	private static boolean isNullValue(XmlPullParser parser) {
		String attributeValue = parser.getAttributeValue("http://www.w3.org/2001/XMLSchema-instance", NilAttributeName);
	
		if (attributeValue == null) {
			attributeValue = parser.getAttributeValue("http://www.w3.org/2001/XMLSchema-instance", NullAttributeName);
		}
		
		return attributeValue != null ? SoapEnvelope.stringToBoolean(attributeValue) : false;
	}
	
	/**
	 * Boolean.valueOf gives true only for "true" in any case, so "1", "" or "yes" all read as
	 * false.
	 */
	public static boolean readBoolean(XmlPullParser parser, String namespace, String name) throws IOException, XmlPullParserException {
		return Boolean.valueOf(readString(parser, namespace, name));
	}
	
	/**
	 * A one-character value gives that character, empty text gives char 0, and "ab" throws
	 * XmlPullParserException.
	 */
	public static char readChar(XmlPullParser parser, String namespace, String name) throws IOException, XmlPullParserException {
		String value = readString(parser, namespace, name);
		
		if (value.length() > 1) {
			throw new XmlPullParserException(String.format("The value '%s' is not a valid character.", value));
		}
		else if (value.length() < 1) {
			return (char)0;
		}
		
		return value.charAt(0);
	}
	
	/**
	 * Empty text gives null; other text must be ISO 8601, or DateTime.parse throws
	 * IllegalArgumentException.
	 */
	public static DateTime readDateTime(XmlPullParser parser, String namespace, String name) throws IOException, XmlPullParserException {
		String value = readString(parser, namespace, name);
		
		if (StringUtility.isNullOrEmpty(value)) {
			return null;
		}
		
		return DateTime.parse(value);
	}
	
	/**
	 * Empty text gives 0. Text that is not a number throws NumberFormatException, which
	 * readProperty wraps as an XmlPullParserException; the float, int, long and short readers work
	 * the same way.
	 */
	public static double readDouble(XmlPullParser parser, String namespace, String name) throws IOException, XmlPullParserException {
		String value = readString(parser, namespace, name);
		
		if (StringUtility.isNullOrEmpty(value)) {
			return 0;
		}
		
		return Double.valueOf(value);
	}
	
	public static float readFloat(XmlPullParser parser, String namespace, String name) throws IOException, XmlPullParserException {
		String value = readString(parser, namespace, name);
		
		if (StringUtility.isNullOrEmpty(value)) {
			return 0;
		}
		
		return Float.valueOf(value);
	}
	
	public static int readInteger(XmlPullParser parser, String namespace, String name) throws IOException, XmlPullParserException {
		String value = readString(parser, namespace, name);
		
		if (StringUtility.isNullOrEmpty(value)) {
			return 0;
		}
		
		return Integer.valueOf(value);
	}
	
	public static LocalTime readLocalTime(XmlPullParser parser, String namespace, String name) throws IOException, XmlPullParserException {
		String value = readString(parser, namespace, name);
		
		if (StringUtility.isNullOrEmpty(value)) {
			return null;
		}
		
		return LocalTime.parse(value);
	}
	
	public static long readLong(XmlPullParser parser, String namespace, String name) throws IOException, XmlPullParserException {
		String value = readString(parser, namespace, name);
		
		if (StringUtility.isNullOrEmpty(value)) {
			return 0;
		}
		
		return Long.valueOf(value);
	}
	
	/**
	 * Moves from the nil element's start tag to the next tag, which must be an end tag of the same
	 * name. A self-closing <x i:nil="true"/> passes, text inside throws, and the parser rests on
	 * the end tag.
	 */
	private static void readNullProperty(XmlPullParser parser, String namespace, String name) throws IOException, XmlPullParserException {
		parser.nextTag();
		parser.require(XmlPullParser.END_TAG, null, name);
	}
	
	/**
	 * Picks the reader by comparing the type object by identity. Any other type, null included,
	 * falls to readUnknown and comes back as raw text.
	 */
	private static Object readPimitive(XmlPullParser parser, String namespace, String name, PropertyInfo propertyInfo) throws IOException, XmlPullParserException {
		Object type = propertyInfo.type;
		
		if (type == PropertyInfo.BOOLEAN_CLASS)
			return readBoolean(parser, namespace, name);
		if (type == Character.class)
			return readChar(parser, namespace, name);
		if (type == Short.class)
			return readShort(parser, namespace, name);
		if (type == PropertyInfo.INTEGER_CLASS)
			return readInteger(parser, namespace, name);
		if (type == PropertyInfo.LONG_CLASS)
			return readLong(parser, namespace, name);
		if (type == Float.class)
			return readFloat(parser, namespace, name);
		if (type == Double.class)
			return readDouble(parser, namespace, name);
		if (type == PropertyInfo.STRING_CLASS)
			return readString(parser, namespace, name);
		if (type == DateTime.class)
			return readDateTime(parser, namespace, name);
		if (type == LocalTime.class)
			return readLocalTime(parser, namespace, name);
		
		return readUnknown(parser, namespace, name);
	}
	
	/**
	 * A Marshal reads the value itself, a WcfSoapObject or KvmSerializable is filled through
	 * deserialize, and anything else goes to readPimitive. Parser and IO errors pass through
	 * unchanged; others, such as NumberFormatException for "abc" in an int property, are wrapped
	 * with the parser position.
	 */
	private static Object readProperty(XmlPullParser parser, int index, String namespace, String name, PropertyInfo propertyInfo) throws IOException, XmlPullParserException {
		try {
			Object result = getPropertyTypeInstance(propertyInfo);

			if (result instanceof Marshal) {
				Marshal marshal = (Marshal)result;
				return marshal.readInstance(parser, namespace, name, propertyInfo);
			}
			
			if (result instanceof WcfSoapObject) {
				WcfSoapObject soapObject = (WcfSoapObject)result;
				deserialize(parser, soapObject);
				// Once every child property has been read, the parser is on the last child's end
				// tag. nextTag() moves it, past any whitespace, to this element's end tag, the same
				// position a primitive read leaves.
				parser.nextTag();
			}
			else if (result instanceof KvmSerializable) {
				KvmSerializable soapObject = (KvmSerializable)result;
				deserialize(parser, soapObject);
				parser.nextTag();
			}
			else {
				// An instance built for a plain class such as String or DateTime is dropped here
				// and replaced by the parsed value.
				result = readPimitive(parser, namespace, name, propertyInfo);
			}
			
			return result;
		}
		catch (XmlPullParserException e) {
			throw e;
		}
		catch (IOException e) {
			throw e;
		}
		catch (Throwable e) {
			throw new XmlPullParserException(String.format("Unable to deserialize property: {%1$s}%2$s}", namespace, name), parser, e);
		}
	}
	
	public static short readShort(XmlPullParser parser, String namespace, String name) throws IOException, XmlPullParserException {
		String value = readString(parser, namespace, name);
		
		if (StringUtility.isNullOrEmpty(value)) {
			return 0;
		}
		
		return Short.valueOf(value);
	}
	
	/**
	 * Needs the parser on the start tag named namespace and name, and leaves it on the matching
	 * end tag. An element with child elements makes nextText throw.
	 */
	public static String readString(XmlPullParser parser, String namespace, String name) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, namespace, name);
		String result = parser.nextText();
		parser.require(XmlPullParser.END_TAG, namespace, name);
		
		return result;
	}
	
	/**
	 * The parser is left on the end tag, as with readString. Parse errors give null instead of
	 * throwing.
	 */
	public static Object readUnknown(XmlPullParser parser, String namespace, String name) {
		try {
			String value = parser.nextText();
			parser.require(XmlPullParser.END_TAG, namespace, name);
			
			return value;
		} catch (XmlPullParserException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}
	
	/**
	 * Like the other write helpers, writes the value's toString text, or nothing for null. The
	 * empty element that null leaves reads back as false here, 0 for numbers and "" for strings.
	 */
	private static void writeBoolean(XmlSerializer serializer, Object value) throws IOException {
		if (value != null) {
			serializer.text(value.toString());
		;}
	}
	
	private static void writeChar(XmlSerializer serializer, Object value) throws IOException {
		if (value != null) {
			serializer.text(value.toString());
		;}
	}
	
	/**
	 * Joda's DateTime.toString gives ISO 8601 text, which readDateTime parses back.
	 */
	private static void writeDateTime(XmlSerializer serializer, Object value) throws IOException {
		if (value != null) {
			serializer.text(value.toString());
		;}
	}
	
	private static void writeDouble(XmlSerializer serializer, Object value) throws IOException {
		if (value != null) {
			serializer.text(value.toString());
		;}
	}
	
	private static void writeFloat(XmlSerializer serializer, Object value) throws IOException {
		if (value != null) {
			serializer.text(value.toString());
		;}
	}
	
	private static void writeInteger(XmlSerializer serializer, Object value) throws IOException {
		if (value != null) {
			serializer.text(value.toString());
		;}
	}
	
	private static void writeLocalTime(XmlSerializer serializer, Object value) throws IOException {
		if (value != null) {
			serializer.text(value.toString());
		;}
	}
	
	private static void writeLong(XmlSerializer serializer, Object value) throws IOException {
		if (value != null) {
			serializer.text(value.toString());
		;}
	}
	
	/**
	 * The start and end tags are written whatever the value, so null becomes an empty element, not
	 * an xsi:nil one.
	 */
	private static void writePimitive(XmlSerializer serializer, PropertyInfo propertyInfo, Object value) throws IOException {
		serializer.startTag(propertyInfo.namespace, propertyInfo.name);
		
		Object type = propertyInfo.type;
		
		if (type == PropertyInfo.BOOLEAN_CLASS)
			writeBoolean(serializer, value);
		else if (type == Character.class)
			writeChar(serializer, value);
		else if (type == Short.class)
			writeShort(serializer, value);
		else if (type == PropertyInfo.INTEGER_CLASS)
			writeInteger(serializer, value);
		else if (type == PropertyInfo.LONG_CLASS)
			writeLong(serializer, value);
		else if (type == Float.class)
			writeFloat(serializer, value);
		else if (type == Double.class)
			writeDouble(serializer, value);
		else if (type == PropertyInfo.STRING_CLASS)
			writeString(serializer, value);
		else if (type == DateTime.class)
			writeDateTime(serializer, value);
		else if (type == LocalTime.class)
			writeLocalTime(serializer, value);
		else
			writeUnknown(serializer, value);
		
		serializer.endTag(propertyInfo.namespace, propertyInfo.name);
	}
	
	/**
	 * Chooses by propertyInfo.type, not by the value's runtime class. A Marshal writes the value,
	 * a WcfSoapObject or KvmSerializable instance or class recurses with the property's namespace
	 * and name as the element, and anything else is written as text. A null nested value throws
	 * NullPointerException once serialize asks for its property count.
	 */
	private static void writeProperty(XmlSerializer serializer, int index, PropertyInfo propertyInfo, Object propertyValue) throws IOException {
		Object result = propertyInfo.type;

		if (result instanceof Marshal) {
			Marshal marshal = (Marshal)result;
			marshal.writeInstance(serializer, propertyValue);
		}
		else if (result instanceof WcfSoapObject) {
			WcfSoapObject soapObject = (WcfSoapObject)propertyValue;
			serialize(serializer, soapObject, propertyInfo.namespace, propertyInfo.name);
		}
		else if (result instanceof KvmSerializable || (result instanceof Class && KvmSerializable.class.isAssignableFrom((Class<?>)result))) {
			KvmSerializable soapObject = (KvmSerializable)propertyValue;
			serialize(serializer, soapObject, propertyInfo.namespace, propertyInfo.name);
		}
		else {
			writePimitive(serializer, propertyInfo, propertyValue);
		}
	}
	
	private static void writeShort(XmlSerializer serializer, Object value) throws IOException {
		if (value != null) {
			serializer.text(value.toString());
		;}
	}
	
	private static void writeString(XmlSerializer serializer, Object value) throws IOException {
		if (value != null) {
			serializer.text(value.toString());
		;}
	}
	
	private static void writeUnknown(XmlSerializer serializer, Object instance) throws IOException {
		if (instance == null) {
			return;
		}
		
		serializer.text(instance.toString());
	}

	/**
	 * parser.next() moves off START_DOCUMENT onto the first element, which is taken as the
	 * object's own element without checking its name.
	 */
	public static void deserialize(String content, KvmSerializable instance) throws IOException, XmlPullParserException {
		StringReader reader = null;
		try {
			reader = new StringReader(content);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(reader);
			parser.next();
			deserialize(parser, instance);
		}
		finally {
			if (reader != null) {
				reader.close();
			}
		}
	}
	
	/**
	 * FileOutputStream truncates any existing file. The flush at the end of the inner serialize
	 * pushes the text into the stream before the finally block closes it.
	 */
	public static void serialize(KvmSerializable instance, String namespace, String mappingName, File destination) throws IOException {
		Guard.argumentNotNull(instance, "instance");
		Guard.argumentNotNullOrEmpty(mappingName, "mappingName");
		Guard.argumentNotNull(destination, "destination");
		
		if (instance == null)
			return;
		
		if (!destination.exists()) {
			destination.createNewFile();
		}
		
		FileOutputStream stream = null;
		try {
			stream = new FileOutputStream(destination);
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(stream, _defaultEncoding);
			serialize(serializer, instance, namespace, mappingName);
		}
		finally {
			if (stream != null) {
				stream.close();
			}
		}
	}
	
	/**
	 * Decodes as UTF-8 to match the File writer and positions the parser the same way as the
	 * String overload.
	 */
	public static void deserialize(File source, KvmSerializable instance) throws IOException, XmlPullParserException {
		FileInputStream stream = null;
		try {
			stream = new FileInputStream(source);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(stream, _defaultEncoding);
			parser.next();
			deserialize(parser, instance);
		}
		finally {
			if (stream != null) {
				stream.close();
			}
		}
	}
	
	public static String serialize(KvmSerializable instance, String namespace, String mappingName) throws IOException {
		Guard.argumentNotNull(instance, "instance");
		Guard.argumentNotNullOrEmpty(mappingName, "mappingName");

		if (instance == null) {
			return "";
		}
		
		StringWriter writer = null;
		try {
			writer = new StringWriter();
			XmlSerializer serializer = Xml.newSerializer();
			
			serializer.setOutput(writer);
			serialize(serializer, instance, namespace, mappingName);
			
			return writer.toString();
		}
		finally {
			if (writer != null) {
				writer.close();
			}
		}
	}
	
	/**
	 * Expects the parser on the object's start tag. With three properties and
	 * <root><a>1</a><b>2</b></root>, index 0 reads a, index 1 reads b, and index 2 meets </root>
	 * and sets nothing, leaving the parser there. A property whose element is nil or missing keeps
	 * its prior value.
	 */
	public static void deserialize(XmlPullParser parser, KvmSerializable instance) throws IOException, XmlPullParserException {
		int numberProperties = instance.getPropertyCount();
		
		// run through each property
		int eventType = parser.getEventType();
		// eventType is checked before advancing, so after a read it still holds START_TAG and the
		// loop goes on. Only an end tag reached by next(), the parent's own, stops it early.
		for (int i = 0; i < numberProperties && eventType != XmlPullParser.END_TAG; i++) {
			
			// Whitespace text between elements is skipped. Any other event that is not a start
			// tag still uses up a property index.
			eventType = parser.next();
			while (eventType == XmlPullParser.TEXT && parser.isWhitespace()) {
				eventType = parser.next();
			}
			if (eventType == XmlPullParser.START_TAG) {
				String namespace = parser.getNamespace();
				String name = parser.getName();
				
				// create containing property info
				PropertyInfo propertyInfo = new PropertyInfo();
				// Preset so getPropertyInfo can keep or overwrite them; readProperty still checks
				// tags against the element's own namespace and name.
				propertyInfo.namespace = namespace;
				propertyInfo.name = name;
				instance.getPropertyInfo(i, properties, propertyInfo);
				
				// check for null type
				if (isNullValue(parser)) {
					readNullProperty(parser, namespace, name);
				}
				else {
					// read the property value
					Object value = readProperty(parser, i, namespace, name, propertyInfo);
				
					// add to the instance
					instance.setProperty(i, value);
				}
			}
		}
	}
	
	/**
	 * Each PropertyInfo starts with the parent's namespace unless getPropertyInfo sets another,
	 * and its name must come from getPropertyInfo. Nested objects call this method again, so the
	 * flush runs once per object.
	 */
	public static void serialize(XmlSerializer serializer, KvmSerializable instance, String namespace, String mappingName) throws IOException {
		// output start of type
		serializer.startTag(namespace, mappingName);

		// run through each property
		int numberProperties = instance.getPropertyCount();
		for (int i = 0; i < numberProperties; i++) {
			PropertyInfo propertyInfo = new PropertyInfo();
			propertyInfo.namespace = namespace;
			instance.getPropertyInfo(i, properties, propertyInfo);
			writeProperty(serializer, i, propertyInfo, instance.getProperty(i));
		}

		// finish type
		serializer.endTag(namespace, mappingName);

		// flush all of the written properties to the output
		serializer.flush();
	}
}
