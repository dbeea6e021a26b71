/*
 * Holds the integer result of the GetResourceWithSearchString call. addMapping registers the class
 * under its response element in the tempuri.org namespace, so a parsed envelope builds this type.
 * The single property at index 0, named GetResourceWithSearchStringResult and typed integer, is
 * then written into _size through setProperty.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class GetResourceWithSearchStringResponse extends WcfResponseBase {
    public final static String MappingName = "GetResourceWithSearchStringResponse";
    public final static String ResultPropertyName = "GetResourceWithSearchStringResult";
    private static final int _resultIndex = 0;
    private static final int _count = 1;
    /**
     * Holds the parsed result and stays 0 until setProperty or setSize assigns it.
     */
    private int _size;

    public GetResourceWithSearchStringResponse() {
        super(MappingName);
    }

    public static void addMapping(WcfSoapEnvelope envelope) {
        envelope.addMapping("http://tempuri.org/",GetResourceWithSearchStringResponse.MappingName,GetResourceWithSearchStringResponse.class);
    }

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case _resultIndex:
                return _size;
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
            case _resultIndex:
                propertyInfo.name = ResultPropertyName;
                propertyInfo.type = PropertyInfo.INTEGER_CLASS;
                return;
        }
        throw new IndexOutOfBoundsException();
    }

    public int getSize() {
        return _size;
    }

    @Override
    public void setProperty(int index,Object value) {
        switch (index) {
            case _resultIndex:
                // The value must be an Integer, because unboxing a null throws
                // NullPointerException and any other type throws ClassCastException.
                _size = (Integer)value;
                return;
        }
        throw new IndexOutOfBoundsException();
    }

    public void setSize(int value) {
        _size = value;
    }
}
