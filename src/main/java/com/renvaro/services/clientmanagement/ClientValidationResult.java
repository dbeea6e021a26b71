/*
 * Holds the outcome of a client details check: a message, an update URL and a success flag. The
 * SOAP parser fills it through setProperty using the index constants. The same indexes drive
 * getPropertyInfo and getProperty when it is written. The plain getters and setters read and write
 * the same three fields directly.
 */
package com.renvaro.services.clientmanagement;

import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class ClientValidationResult extends WcfSoapObject
{
    private static final String MappingName = "ClientValidationResult";
    /**
     * Matches the three index constants 0 to 2. Each one needs a case in every switch below.
     */
    private static final int _count = 3;

    private static final int _messageIndex = 0;
    private static final String _messagePropertyName = "Message";
    private static final int _updateUrlIndex = 1;
    private static final String _updateUrlPropertyName = "UpdateUrl";
    private static final int _validationSucceededIndex = 2;
    private static final String _validationSucceededPropertyName = "ValidationSucceeded";

    private String _message;
    private String _updateUrl;
    /**
     * A primitive field, so isValidationSucceeded returns false until a value is set.
     */
    private boolean _validationSucceeded;

    public ClientValidationResult()
    {
        super(MappingName);
    }

    public String getMessage()
    {
        return _message;
    }

    @Override
    public Object getProperty(int index)
    {
        switch (index)
        {
            case _messageIndex:
                return _message;

            case _updateUrlIndex:
                return _updateUrl;

            case _validationSucceededIndex:
                // The boolean field is auto-boxed to Boolean, because the method returns Object.
                return _validationSucceeded;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public int getPropertyCount()
    {
        return _count;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo propertyInfo)
    {
        switch (index)
        {
            case _messageIndex:
                propertyInfo.name = _messagePropertyName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;

            case _updateUrlIndex:
                propertyInfo.name = _updateUrlPropertyName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;

            case _validationSucceededIndex:
                propertyInfo.name = _validationSucceededPropertyName;
                // Declared as boolean, which matches the Boolean cast in setProperty.
                propertyInfo.type = PropertyInfo.BOOLEAN_CLASS;
                break;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public String getUpdateUrl()
    {
        return _updateUrl;
    }

    public boolean isValidationSucceeded()
    {
        return _validationSucceeded;
    }

    public void setMessage(String message)
    {
        _message = message;
    }

    @Override
    public void setProperty(int index, Object value)
    {
        switch (index)
        {
            case _messageIndex:
                _message = (String)value;
                break;

            case _updateUrlIndex:
                _updateUrl = (String)value;
                break;

            case _validationSucceededIndex:
                // Unboxes the value. A null value throws NullPointerException, and a value of
                // another type, such as the String "true", throws ClassCastException.
                _validationSucceeded = (Boolean)value;
                break;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public void setUpdateUrl(String updateUrl)
    {
        _updateUrl = updateUrl;
    }

    public void setValidationSucceeded(boolean validationSucceeded)
    {
        _validationSucceeded = validationSucceeded;
    }
}
