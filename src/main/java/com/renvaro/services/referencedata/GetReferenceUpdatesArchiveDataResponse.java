/*
 * Receives the GetReferenceUpdatesArchiveDataResult as a byte array, although on the wire it is
 * one Base64 string property. addMapping ties the response element name to this class in the given
 * envelope, so that must happen before parsing. Parsing then reaches setProperty, which decodes
 * into _itemData, and getProperty reverses the step for serialization.
 */
package com.renvaro.services.referencedata;

import android.util.Base64;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class GetReferenceUpdatesArchiveDataResponse extends WcfResponseBase {
    private static final String MappingName = "GetReferenceUpdatesArchiveDataResponse";
    private static final String ResultPropertyName = "GetReferenceUpdatesArchiveDataResult";
    private static final int _resultIndex = 0;
    private static final int _count = 1;
    /**
     * Zero selects Base64.DEFAULT, and the same flags are used for encoding and decoding so a
     * round trip returns the original bytes.
     */
    private static final int _encodingFlags = 0;

    private byte[] _itemData;

    public GetReferenceUpdatesArchiveDataResponse() {
        super(MappingName);
    }

    public static void addMapping(final WcfSoapEnvelope envelope) {
        envelope.addMapping("http://tempuri.org/", MappingName, GetReferenceUpdatesArchiveDataResponse.class);
    }

    public byte[] getItemData() {
        return _itemData;
    }

    public void setItemData(final byte[] value) {
        _itemData = value;
    }

    @Override
    public Object getProperty(final int index) {
        if (index == 0) {
            // Null data yields a null property instead of an empty Base64 string.
            return _itemData == null ? null : Base64.encodeToString(_itemData, _encodingFlags);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public int getPropertyCount() {
        return _count;
    }

    @Override
    public void getPropertyInfo(final int index, final Hashtable metadata, final PropertyInfo info) {
        if (index == _resultIndex) {
            info.name = ResultPropertyName;
            info.type = PropertyInfo.STRING_CLASS;
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(final int index, final Object value) {
        if (index == _resultIndex) {
            // Expects a String and decodes it, so "AQID" becomes the bytes 1, 2, 3; text that is
            // not valid Base64 makes decode throw IllegalArgumentException.
            _itemData = value == null ? null : Base64.decode((String) value, _encodingFlags);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }
}
