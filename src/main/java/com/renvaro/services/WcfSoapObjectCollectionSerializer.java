/*
 * Reads an XML element that holds a list of SOAP objects into a collection, acting as a ksoap2
 * marshal registered for the collection's name and namespace. readInstance checks the opening tag
 * and creates an empty collection by reflection. It then reads each child element as one item
 * through KvmSerializer and checks the closing tag. Subclasses name the collection and item
 * elements and give their classes, which need public no-argument constructors.
 */
package com.renvaro.services;

import java.io.IOException;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class WcfSoapObjectCollectionSerializer<T extends WcfSoapObject> implements Marshal {
    /**
     * Each child must open with the item name and namespace, and after deserialization the next
     * tag must be its close; otherwise require throws XmlPullParserException.
     */
    private T validateAndReadItem(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, getItemNamespace(), getItemName());
        T instance = readItemInstance(parser);
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, getItemNamespace(), getItemName());
        return instance;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public WcfSoapObjectCollection<T> createEmptyCollection(XmlPullParser parser) throws XmlPullParserException {
        // An unchecked cast from the declared subtype's class. Any instantiation failure is
        // rethrown as an XmlPullParserException that names the class.
        Class<WcfSoapObjectCollection<T>> clazz = (Class<WcfSoapObjectCollection<T>>) getCollectionType();
        WcfSoapObjectCollection<T> collection = null;

        try {
            collection = clazz.newInstance();
        } catch (Throwable e) {
            throw new XmlPullParserException(String.format("Unable to instantiate an instance of the collection %s", clazz.getName()), parser, e);
        }

        return collection;
    }

    /**
     * An inaccessible constructor gets its own message. Other instantiation failures are also
     * rethrown as XmlPullParserException, with the cause kept.
     */
    public T createEmptyItem(XmlPullParser parser) throws XmlPullParserException {
        Class<T> clazz = getItemType();
        T obj = null;
        try {
            obj = clazz.newInstance();
        } catch (IllegalAccessException e) {
            throw new XmlPullParserException(String.format("Unable to access the constructor of the item %s", clazz.getName()), parser, e);
        } catch (Throwable e) {            
            throw new XmlPullParserException(String.format("Unable to instantiate an instance of the collection %s", getCollectionType().getName()), parser, e);
        }
        return obj;
    }

    public abstract String getCollectionName();
    public abstract String getCollectionNamespace();
    public abstract Class<? extends WcfSoapObjectCollection<T>> getCollectionType();

    public abstract String getItemName();    
    public abstract String getItemNamespace();
    public abstract Class<T> getItemType();
    
    public void readCollection(XmlPullParser parser, WcfSoapObjectCollection<T> collection) throws IOException, XmlPullParserException {
        // Reading starts on the collection's START_TAG, so the loop runs at least once. Text
        // events are skipped. After an item, eventType still holds START_TAG, so next() moves past
        // the item's end tag. The loop stops only at the collection's END_TAG, which comes at once
        // for an empty element.
        int eventType;
        eventType = parser.getEventType();
        
        while (eventType != XmlPullParser.END_TAG) {
            eventType = parser.next();
            
            switch (eventType) {
            case XmlPullParser.START_TAG:
                T item = validateAndReadItem(parser);
                collection.add(item);
            }
        }
    }

    public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, getCollectionNamespace(), getCollectionName());
        WcfSoapObjectCollection<T> collection = createEmptyCollection(parser);
        readCollection(parser, collection);
        parser.require(XmlPullParser.END_TAG, getCollectionNamespace(), getCollectionName());
        return collection;
    }

    public T readItemInstance(XmlPullParser parser) throws IOException, XmlPullParserException {
        T item = createEmptyItem(parser);
        KvmSerializer.deserialize(parser, item);
        return item;
    }

    /**
     * Maps the collection name and namespace to the collection type with this marshal, so the
     * envelope uses it when parsing that element.
     */
    public void register(SoapSerializationEnvelope envel) {
        envel.addMapping(getCollectionNamespace(), getCollectionName(), getCollectionType(), this);
    }

    public void writeInstance(XmlSerializer parser, Object instance) {
        throw new IllegalStateException("This method is not yet implemented.");
    }
}
