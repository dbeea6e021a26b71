/*
 * Builds the SOAP request body for the UpdateTenantDetails operation, carrying two string
 * parameters: the name of the property to change and its new value. The ksoap2 serializer reads it
 * through the indexed property methods. getPropertyCount gives 2, getPropertyInfo names and types
 * each slot, and getProperty supplies its value. setProperty fills the same slots, and all four
 * methods are keyed by the same index constants.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class UpdateTenantDetailsRequest extends WcfRequestBase
{
    /**
     * Slot indexes shared by every property method: 0 is propertyToChange and 1 is newValue.
     * Swapping them swaps the order of the parameters in the message.
     */
    private static final int _propertyToChangeIndex = 0;
    private static final int _newValueIndex = 1;

    private static final String PropertyToChangeParameterName = "propertyToChange";
    private static final String NewValueParameterName = "newValue";
    private static final String Action = "UpdateTenantDetails";
    private static final String SoapAction = "http://tempuri.org/IAareonTenantService/" + Action;

    /**
     * Must equal the number of index slots, since the serializer walks indexes from 0 up to this
     * count minus one.
     */
    private static final int _count = 2;

    private String _propertyToChange;
    private String _newValue;

    public UpdateTenantDetailsRequest(String propertyToChange, String newValue)
    {
        super(Action);
        _propertyToChange = propertyToChange;
        _newValue = newValue;
    }

    @Override
    public Object getProperty(int index)
    {
        switch (index)
        {
            case _propertyToChangeIndex:
                return _propertyToChange;

            case _newValueIndex:
                return _newValue;
        }

        // Reached for any index other than 0 or 1, because neither case matched.
        throw new IndexOutOfBoundsException();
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
            case _propertyToChangeIndex:
                propertyInfo.name = PropertyToChangeParameterName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;

            case _newValueIndex:
                propertyInfo.name = NewValueParameterName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public String getSoapAction()
    {
        return SoapAction;
    }

    @Override
    public void setProperty(int index, Object value)
    {
        // Any non-null value is stored through toString, so the Integer 5 is kept as "5". A null
        // value stays null rather than becoming the text "null".
        String valueString = null;

        if (value != null)
        {
            valueString = value.toString();
        }

        switch (index)
        {
            case _propertyToChangeIndex:
                _propertyToChange = valueString;
                break;

            case _newValueIndex:
                _newValue = valueString;
                break;

            default:
                throw new IndexOutOfBoundsException();
        }
    }
}
