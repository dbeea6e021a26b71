/*
 * Maps a SOAP collection element to a WcfSoapPrimitiveCollection and back for ksoap2, once
 * register has tied the collection namespace, name and class to this marshal. Reading requires the
 * collection start tag and creates the collection through its no-argument constructor. It then
 * turns each child element's text into an item through a reflected (namespace, name, value)
 * constructor. Writing emits the collection tag with one item tag per element, holding that item's
 * toString text. Subclasses supply the names, namespaces and classes.
 */
package com.renvaro.services;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class WcfSoapPrimitiveCollectionSerializer<T extends WcfSoapPrimitive<?>>
		implements Marshal {

	abstract public String getCollectionName();

	abstract public String getCollectionNamespace();

	abstract public Class<? extends WcfSoapPrimitiveCollection<T>> getCollectionType();
	
	abstract public String getItemName();

	abstract public String getItemNamespace();

	abstract public Class<T> getItemType();
	
	/**
	 * Expects the parser on an item start tag. nextText leaves it on the matching end tag, so
	 * next() only runs if an overridden reader stopped elsewhere. The final require leaves the
	 * parser on the item end tag for readCollection to move past.
	 */
	private T validateAndReadItem(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, getItemNamespace(),
				getItemName());

		T item = readItemInstance(parser);

		if (parser.getEventType() != XmlPullParser.END_TAG) {
			parser.next();
		}

		parser.require(XmlPullParser.END_TAG, getItemNamespace(),
				getItemName());
		
		return item;
	}

	/**
	 * The collection class needs an accessible no-argument constructor; any failure, errors
	 * included, is rethrown with the parser position attached.
	 */
	public WcfSoapPrimitiveCollection<T> createEmptyCollection(XmlPullParser parser)
			throws XmlPullParserException {
		WcfSoapPrimitiveCollection<T> collection = null;

		try {
			collection = getCollectionType().newInstance();
		} catch (Throwable e) {
			throw new XmlPullParserException(String.format(
					"Unable to instantiate an instance of the collection %s",
					getCollectionType().getName()), parser, e);
		}
		
		return collection;
	}

	/**
	 * Text "42" yields an item built as the item class's (itemNamespace, itemName, "42")
	 * constructor, which may be non-public. Reflection failures become IllegalStateException.
	 */
	public T createInstance(String value) {
		Constructor<? extends WcfSoapPrimitive<?>> constructor = null;

		try {
			constructor = getItemType().getDeclaredConstructor(String.class,
					String.class, String.class);

			@SuppressWarnings("unchecked")
			T item = (T) constructor.newInstance(getItemNamespace(),
					getItemName(), value);

			return item;
		} catch (IllegalAccessException | IllegalArgumentException | InstantiationException
				| InvocationTargetException | NoSuchMethodException e) {
			throw new IllegalStateException(String.format(
					"The constructor %1$s(String, String, String) is not available or raised an exception.", getItemType().getName()), e);
		}
	}

	/**
	 * Starts on the collection start tag. eventType keeps START_TAG after each item even though
	 * the parser sits on the item end tag, so the next() call steps past it. The loop stops only
	 * at the collection's own end tag, or at once for an empty element. Text between items is
	 * skipped, and any child start tag must match the item name.
	 */
	public void readCollection(XmlPullParser parser,
			WcfSoapPrimitiveCollection<T> collection) throws IOException,
			XmlPullParserException {
		int eventType = parser.getEventType();

		while (eventType != XmlPullParser.END_TAG) {
			eventType = parser.next();

			if (eventType == XmlPullParser.START_TAG) {
				T item = validateAndReadItem(parser);

				collection.add(item);
			}
		}
	}

	/**
	 * namespace, name and info are ignored; the element must match the subclass's collection
	 * namespace and name.
	 */
	public Object readInstance(XmlPullParser parser, String namespace,
			String name, PropertyInfo info) throws IOException,
			XmlPullParserException {

		parser.require(XmlPullParser.START_TAG, getCollectionNamespace(),
				getCollectionName());

		WcfSoapPrimitiveCollection<T> collection = createEmptyCollection(parser);

		readCollection(parser, collection);

		parser.require(XmlPullParser.END_TAG, getCollectionNamespace(),
				getCollectionName());

		return collection;
	}

	public T readItemInstance(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		
		String value = readStringValue(parser);
		
		return createInstance(value);
	}
	
	public String readStringValue(XmlPullParser parser) throws IOException,
			XmlPullParserException {

		return parser.nextText();
	}

	public void register(SoapSerializationEnvelope smd) {
		smd.addMapping(getCollectionNamespace(), getCollectionName(),
				getCollectionType(), this);
	}

	public void writeCollection(XmlSerializer writer,
			WcfSoapPrimitiveCollection<T> collection) throws IOException {
		Iterator<T> i = collection.iterator();

		while (i.hasNext()) {
			writeItem(writer, i.next());
		}
	}

	@SuppressWarnings("unchecked")
	public void writeInstance(XmlSerializer writer, Object obj)
			throws IOException {

		if (!(obj instanceof WcfSoapPrimitiveCollection<?>)) {
			throw new IllegalStateException(
					"The instance is not a valid WCF SOAP primitive collection.");
		}

		writer.startTag(getCollectionNamespace(), getCollectionName());

		writeCollection(writer, (WcfSoapPrimitiveCollection<T>) obj);

		writer.endTag(getCollectionNamespace(), getCollectionName());
	}

	public void writeItem(XmlSerializer writer, WcfSoapPrimitive<?> item)
			throws IOException {
		writer.startTag(getItemNamespace(), getItemName());

		writeItemValue(writer, item);

		writer.endTag(getItemNamespace(), getItemName());
	}

	/**
	 * The written text must be what readStringValue parses back into an equal item; a null item
	 * throws NullPointerException.
	 */
	public void writeItemValue(XmlSerializer writer, WcfSoapPrimitive<?> item)
			throws IOException {
		writer.text(item.toString());
	}
}
