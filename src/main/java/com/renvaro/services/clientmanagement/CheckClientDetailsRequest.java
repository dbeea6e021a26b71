/*
 * Wraps a single ClientDetails object as the parameter of the CheckClientDetails SOAP call.
 * ClientManagementServiceClient creates it, sets the details and reads getSoapAction when sending.
 * The serializer reads the one slot through getPropertyInfo and getProperty. That slot is
 * qualified with the client management namespace and typed as ClientDetails rather than as text.
 */
package com.renvaro.services.clientmanagement;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class CheckClientDetailsRequest extends WcfRequestBase
{
    private static final int _clientDetailsIndex = 0;
    private static final String _clientDetailsProperty = "clientDetails";
    private static final String Action = "CheckClientDetails";
    private static final int _count = 1;
    /**
     * Joins the namespace, the interface name IClientValidation and the operation name with
     * slashes.
     */
    private static final String SoapAction = ClientManagementServiceClient.ClientManagementNamespace + "/IClientValidation/" + Action;

    private ClientDetails _clientDetails;

    public CheckClientDetailsRequest()
    {
        // Passes the namespace as well as the action name to the base class.
        super(ClientManagementServiceClient.ClientManagementNamespace, Action);
    }

    public ClientDetails getClientDetails()
    {
        return _clientDetails;
    }

    @Override
    public Object getProperty(int index)
    {
        switch (index)
        {
            case _clientDetailsIndex:
                return getClientDetails();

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
            case _clientDetailsIndex:
                // This slot sets a namespace, so the element is qualified by the client management
                // namespace rather than left unqualified.
                propertyInfo.namespace = ClientManagementServiceClient.ClientManagementNamespace;
                propertyInfo.name = _clientDetailsProperty;
                propertyInfo.type = ClientDetails.class;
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

    public void setClientDetails(ClientDetails clientDetails)
    {
        _clientDetails = clientDetails;
    }

    @Override
    public void setProperty(int index, Object value)
    {
        switch (index)
        {
            case _clientDetailsIndex:
                // A null value clears the details; an object of any other type fails with
                // ClassCastException.
                setClientDetails((ClientDetails)value);
                break;

            default:
                throw new IndexOutOfBoundsException();
        }
    }
}
