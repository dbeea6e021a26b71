/*
 * Holds a chunk of resource bytes with an integer index, exchanged as the "ResourceInfo" SOAP
 * object. The bytes travel as Base64 text: getProperty encodes them with android.util.Base64 and
 * setProperty decodes them with the same flags, so a round trip restores the same array. A new
 * instance starts with no content and index 0.
 */
package com.renvaro.services.taskqueue;

import android.util.Base64;

import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class ResourceInfo extends WcfSoapObject {
    public static final String MappingName = "ResourceInfo";
    private static final String _contentPropertyName = "Content";
    private static final int _contentIndex = 0;
    private static final String _indexPropertyName = "Index";
    private static final int _indexIndex = 1;
    private static final int _count = 2;

    /**
     * A value of 0 is Base64.DEFAULT, which pads and wraps the output with line terminators.
     * Encoding and decoding both use this value.
     */
    private static final int _encodingFlags = 0;

    private byte[] _content;
    private int _index;

    public ResourceInfo() {
        super(MappingName);
        _content = null;
        _index = 0;
    }

    public byte[] getContent() {
        return _content;
    }

    public int getIndex() {
        return _index;
    }

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case _contentIndex:
                // For example, the bytes {1, 2, 3} encode to "AQID" followed by a newline under
                // the default flags.
                return Base64.encodeToString(_content,_encodingFlags);
            case _indexIndex:
                return _index;
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getPropertyCount() {
        return _count;
    }

    @Override
    public void getPropertyInfo(int index,Hashtable properties,PropertyInfo propertyInfo) {
        switch (index) {
            case _contentIndex:
                propertyInfo.name = _contentPropertyName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                return;
            case _indexIndex:
                propertyInfo.name = _indexPropertyName;
                // Index is declared as an integer, matching the boxed int that getProperty
                // returns.
                propertyInfo.type = PropertyInfo.INTEGER_CLASS;
                return;
        }
        throw new IndexOutOfBoundsException();
    }

    public void setContent(byte[] value) {
        _content = value;
    }

    public void setIndex(int value) {
        _index = value;
    }

    @Override
    public void setProperty(int index,Object value) {
        switch (index) {
            case _contentIndex:
                // The value must be a String holding Base64 text. Malformed input makes
                // Base64.decode throw IllegalArgumentException.
                _content = Base64.decode((String)value,_encodingFlags);
                return;
            case _indexIndex:
                // The value must be an Integer, because a null throws NullPointerException on
                // unboxing.
                _index = (Integer)value;
                return;
        }
        throw new IndexOutOfBoundsException();
    }
}
