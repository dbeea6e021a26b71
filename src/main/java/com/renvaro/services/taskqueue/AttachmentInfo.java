/*
 * Represents one attachment as a SOAP object with two properties: the binary content at index 0,
 * carried on the wire as a Base64 string, and an integer index at index 1. getProperty encodes the
 * byte array when the serializer writes it, and setProperty decodes the incoming string back into
 * bytes. Callers therefore work only with raw bytes through getContent and setContent. Items of
 * this type fill AttachmentInfoCollection.
 */
package com.renvaro.services.taskqueue;

import android.util.Base64;

import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class AttachmentInfo extends WcfSoapObject {
    public static final String MappingName = "AttachmentInfo";
    private static final String _contentPropertyName = "Content";
    private static final String _indexPropertyName = "Index";
    /**
     * Base64.DEFAULT wraps long output with line breaks and accepts them on decode; encoding and
     * decoding share this constant so the round trip matches.
     */
    private static final int _encodingFlags = Base64.DEFAULT;

    private static final int _contentIndex = 0;
    private static final int _indexIndex = 1;

    private static final int _count = 2;

    /**
     * Starts as null until setContent or setProperty supplies bytes.
     */
    private byte[] _content = null;
    private int _index = 0;

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case _contentIndex: {
                // Example: the bytes 0x01 0x02 0x03 encode to "AQID", and under DEFAULT flags a
                // line break follows it.
                return Base64.encodeToString(_content, _encodingFlags);
            }

            case _indexIndex: {
                return _index;
            }
        }

        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getPropertyCount() {
        return _count;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo propertyInfo) {
        switch (index) {
            case _contentIndex: {
                propertyInfo.name = _contentPropertyName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;
            }

            case _indexIndex: {
                propertyInfo.name = _indexPropertyName;
                propertyInfo.type = PropertyInfo.INTEGER_CLASS;
                break;
            }

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case _contentIndex: {
                // Expects a String; the decoded bytes replace any earlier content.
                _content = Base64.decode((String) value, _encodingFlags);
                break;
            }

            case _indexIndex: {
                // Unboxes the value, so it must arrive as an Integer; null throws
                // NullPointerException.
                _index = (Integer) value;
                break;
            }

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public AttachmentInfo() {
        super(MappingName);
    }

    public byte[] getContent() {
        return _content;
    }

    public int getIndex() {
        return _index;
    }

    public void setContent(byte[] content) {
        _content = content;
    }

    public void setIndex(int index) {
        _index = index;
    }
}
