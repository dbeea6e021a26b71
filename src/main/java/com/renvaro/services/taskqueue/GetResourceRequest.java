/*
 * Carries the single file name argument of the GetResource SOAP operation as a ksoap2 serializable
 * object with one string property at index 0. getPropertyCount, getPropertyInfo, getProperty and
 * setProperty all agree on that single index. getSoapAction returns the full action URI that
 * identifies the operation on the task queue service.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class GetResourceRequest extends WcfRequestBase {
    private static final String Action = "GetResource";
    private static final String SoapAction = "http://tempuri.org/ITaskQueueService/GetResource";

    private static final int _filenameIndex = 0;
    private static final String _filenameParameter = "fileName";

    private static final int _count = 1;

    private String _filename;

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case _filenameIndex: {
                return _filename;
            }
        }

        // Indexes other than 0 fall through to this exception.
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getPropertyCount() {
        return _count;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo propertyInfo) {
        switch (index) {
            case _filenameIndex: {
                propertyInfo.name = _filenameParameter;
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
            case _filenameIndex: {
                // Null stays null; any other value is converted with toString, so a non-String
                // value is accepted.
                _filename = value == null ? null : value.toString();
                break;
            }

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public GetResourceRequest() {
        super(Action);
    }

    @Override
    public String getSoapAction() {
        return SoapAction;
    }

    public String getFilename() {
        return _filename;
    }

    public void setFilename(String filename) {
        _filename = filename;
    }
}
