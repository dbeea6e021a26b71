/*
 * Carries the single resourceFileName argument of the GetItem SOAP call and exposes it to ksoap2
 * as one indexed string property. The serializer reads getPropertyCount, then getPropertyInfo and
 * getProperty for index 0, to write the parameter. setProperty stores a value back into the same
 * field, and any other index throws IndexOutOfBoundsException.
 */
package com.renvaro.services.referencedata;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

@SuppressWarnings("PMD.UseVarargs")
public class GetItemRequest extends WcfRequestBase {
    /**
     * Returned by getSoapAction; its last path segment repeats Action, so renaming the operation
     * means changing both constants.
     */
    private static final String SoapAction = "http://tempuri.org/IReferenceDataService/GetItem";
    private static final String Action = "GetItem";
    private static final String ResourceFileNameParameter = "resourceFileName";
    /**
     * Index 0 is the only valid index, which is why _count is 1; every property method compares
     * against this constant.
     */
    private static final int _resourceFileNameIndex = 0;
    private static final int _count = 1;
    private String _resourceFileName;

    public GetItemRequest() {
        super(Action);
    }

    public String getResourceFileName() {
        return _resourceFileName;
    }

    public void setResourceFileName(final String value) {
        _resourceFileName = value;
    }

    @Override
    public String getSoapAction() {
        return SoapAction;
    }

    @Override
    public Object getProperty(final int index) {
        if (index == _resourceFileNameIndex) {
            return _resourceFileName;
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
        if (index == _resourceFileNameIndex) {
            info.name = ResourceFileNameParameter;
            info.type = PropertyInfo.STRING_CLASS;
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(final int index, final Object value) {
        if (index == _resourceFileNameIndex) {
            // A value that is not a String is stored through its toString, and null stays null
            // instead of becoming an empty string.
            _resourceFileName = value == null ? null : value.toString();
        } else {
            throw new IndexOutOfBoundsException();
        }
    }
}
