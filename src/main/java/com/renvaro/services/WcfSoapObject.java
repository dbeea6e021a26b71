/*
 * Base for objects that ksoap2 serializes by property index, each carrying the namespace and
 * mapping name used for its XML element. Serialization to and from strings and files goes through
 * KvmSerializer with these two names. Subclasses supply the indexed property access.
 */
package com.renvaro.services;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.xmlpull.v1.XmlPullParserException;

public abstract class WcfSoapObject implements KvmSerializable {
    public static final String DefaultNamespace = "http://tempuri.org/";

    private String _mappingName;
    private String _namespace;

    public void deserialize(String xml) throws IOException, XmlPullParserException {
        KvmSerializer.deserialize(xml, this);
    }

    public String serialize() throws IOException {
        return KvmSerializer.serialize(this, getNamespace(), getMappingName());
    }

    
    public WcfSoapObject(String mappingName) {
        this(DefaultNamespace, mappingName);
    }

    public WcfSoapObject(String namespace, String mappingName) {
        _namespace = namespace;
        _mappingName = mappingName;
    }

    public void deserialize(File file) throws IOException, XmlPullParserException {
        KvmSerializer.deserialize(file, this);
    }

    public void serialize(File file) throws IOException {
        KvmSerializer.serialize(this, getNamespace(), getMappingName(), file);
    }
    
    /**
     * Creates a new instance of the runtime class; the data is not copied. It needs an accessible
     * no-argument constructor and throws InstantiationException for abstract classes or when no
     * such constructor exists.
     */
    public WcfSoapObject createNewInstance() throws IllegalAccessException, InstantiationException {
        return this.getClass().newInstance();
    }
    
    public String getMappingName() {
        return _mappingName;
    }

    public String getNamespace() {
        return _namespace;
    }

    @Override
    abstract public Object getProperty(int index);

    @Override
    abstract public int getPropertyCount();

    /**
     * Fills info with the name, namespace and type of the property at index.
     */
    @SuppressWarnings("rawtypes")
    @Override
    abstract public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);

    @Override
    abstract public void setProperty(int index, Object value);
    
}
