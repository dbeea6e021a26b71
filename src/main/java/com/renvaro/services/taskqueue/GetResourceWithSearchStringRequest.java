/*
 * Builds the body of the GetResourceWithSearchString SOAP call, which carries a file name and a
 * search string. Serialization reads the object through its indexed property methods.
 * getPropertyCount reports 2, and getPropertyInfo names index 0 "fileName" and index 1
 * "searchString", both typed as strings. getProperty and setProperty read and write the two fields
 * by those same indexes. The constructor passes the short operation name to the base class, while
 * getSoapAction returns the full action URI.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class GetResourceWithSearchStringRequest extends WcfRequestBase {
    /**
     * These index constants set the parameter order on the wire, and getProperty, getPropertyInfo
     * and setProperty must all use them.
     */
    private static final int _filenameIndex = 0;

    private static final String _filenameParameter = "fileName";
    private static final int _searchStringIndex = 1;
    private static final String _searchStringParameter = "searchString";
    /**
     * Must equal the number of index constants, so that only indexes 0 and 1 are ever requested.
     */
    private static final int _count = 2;

    private static final String Action = "GetResourceWithSearchString";
    /**
     * Full action URI returned by getSoapAction, whereas Action is only the element name given to
     * the base constructor.
     */
    private static final String SoapAction = "http://tempuri.org/ITaskQueueService/GetResourceWithSearchString";

    private String _filename;
    private String _searchString;

    public GetResourceWithSearchStringRequest() {
        super(Action);
    }

    public String getFilename() {
        return _filename;
    }

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case _filenameIndex:
                return _filename;
            case _searchStringIndex:
                return _searchString;
        }
        // Any index other than 0 or 1 lands here.
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getPropertyCount() {
        return _count;
    }

    @Override
    public void getPropertyInfo(int index,Hashtable properties,PropertyInfo propertyInfo) {
        switch (index) {
            case _filenameIndex:
                propertyInfo.name = _filenameParameter;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                return;
            case _searchStringIndex:
                propertyInfo.name = _searchStringParameter;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                return;
        }
        throw new IndexOutOfBoundsException();
    }

    public String getSearchString() {
        return _searchString;
    }

    @Override
    public String getSoapAction() {
        return SoapAction;
    }

    public void setFilename(String value) {
        _filename = value;
    }

    @Override
    public void setProperty(int index,Object value) {
        switch (index) {
            case _filenameIndex:
                // A non-null value of any type is stored through toString, and null stays null.
                _filename = value == null ? null : value.toString();
                return;
            case _searchStringIndex:
                _searchString = value == null ? null : value.toString();
                return;
        }
        throw new IndexOutOfBoundsException();
    }

    public void setSearchString(String value) {
        _searchString = value;
    }
}
