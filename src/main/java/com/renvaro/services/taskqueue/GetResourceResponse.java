/*
 * Holds the GetResource reply, whose single integer result at index 0 is kept as the size. The
 * value is returned as a boxed int and stored by unboxing. addMapping registers only the response
 * class, because the result is described as a primitive integer.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class GetResourceResponse extends WcfResponseBase {
    public static final String MappingName = "GetResourceResponse";
    public static final String ResultPropertyName = "GetResourceResult";

    private static final int _resultIndex = 0;

    private static final int _count = 1;

    /**
     * Defaults to 0 until setProperty or setSize assigns it.
     */
    private int _size;

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case _resultIndex: {
                return _size;
            }
        }

        // Only index 0 is valid; every other index throws.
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
            case _resultIndex: {
                // Unboxes directly, so the value must arrive as an Integer: null throws
                // NullPointerException and a String throws ClassCastException.
                _size = (Integer) value;
                break;
            }

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public GetResourceResponse() {
        super(MappingName);
    }

    public static void addMapping(WcfSoapEnvelope envelope) {
        envelope.addMapping("http://tempuri.org/", MappingName,
                GetResourceResponse.class);
    }

    public int getSize() {
        return _size;
    }

    public void setSize(int size) {
        _size = size;
    }
}
