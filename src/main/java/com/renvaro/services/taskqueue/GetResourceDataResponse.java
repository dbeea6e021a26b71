/*
 * Holds the GetResourceData reply, a single result property carrying raw bytes that travel on the
 * wire as a Base64 string. setProperty decodes the incoming text into the byte array and
 * getProperty encodes it back. Null passes through unchanged in both directions. addMapping
 * registers only the response class, since the result is described as a plain string.
 */
package com.renvaro.services.taskqueue;

import android.util.Base64;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class GetResourceDataResponse extends WcfResponseBase {
    public static final String MappingName = "GetResourceDataResponse";
    public static final String ResultPropertyName = "GetResourceDataResult";

    private static final int _resultIndex = 0;

    private static final int _count = 1;

    /**
     * Shared by encode and decode so both use the same Base64 variant; DEFAULT wraps long output
     * with line breaks.
     */
    private static final int _encodingFlags = Base64.DEFAULT;

    private byte[] _data;

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case _resultIndex: {
                // Example: bytes 0x48 0x69 encode to "SGk=", with a line break after it under
                // DEFAULT flags.
                return _data == null ? null :
                        Base64.encodeToString(_data, _encodingFlags);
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
            case _resultIndex: {
                propertyInfo.name = ResultPropertyName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;
            }

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case _resultIndex: {
                // Null stays null rather than reaching decode; malformed Base64 text makes decode
                // throw IllegalArgumentException.
                _data = value == null ? null :
                        Base64.decode((String) value, _encodingFlags);
                break;
            }

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public GetResourceDataResponse() {
        super(MappingName);
    }

    public static void addMapping(WcfSoapEnvelope envelope) {
        envelope.addMapping("http://tempuri.org/", MappingName,
                GetResourceDataResponse.class);
    }

    public byte[] getData() {
        return _data;
    }

    public void setData(byte[] data) {
        _data = data;
    }
}
