/*
 * Receives the reply to CheckClientDetails, which holds one ClientValidationResult. addMapping
 * must be run on the envelope before the call so the parser can build this class from the response
 * element and a ClientValidationResult from the result element. ClientManagementServiceClient does
 * this right after creating the envelope. The parser then stores the parsed result in slot 0
 * through setProperty, and getResult returns it.
 */
package com.renvaro.services.clientmanagement;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class CheckClientDetailsResponse extends WcfResponseBase
{
    private static final String ResultPropertyName = "CheckClientDetailsResult";
    private static final String MappingName = "CheckClientDetailsResponse";
    private static final int _count = 1;

    private static final int _resultIndex = 0;
    private ClientValidationResult _result;

    public CheckClientDetailsResponse()
    {
        super(MappingName);
    }

    public static void addMapping(WcfSoapEnvelope envelope)
    {
        envelope.addMapping(ClientManagementServiceClient.ClientManagementNamespace, MappingName, CheckClientDetailsResponse.class);
        // The result element is mapped under the tempuri namespace, not under the client
        // management namespace used for the response element.
        envelope.addMapping("http://tempuri.org/", ResultPropertyName, ClientValidationResult.class);
    }

    @Override
    public Object getProperty(int index)
    {
        switch (index)
        {
            case _resultIndex:
                return _result;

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
            case _resultIndex:
                propertyInfo.name = ResultPropertyName;
                propertyInfo.type = ClientValidationResult.class;
                break;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public ClientValidationResult getResult()
    {
        return _result;
    }

    @Override
    public void setProperty(int index, Object value)
    {
        switch (index)
        {
            case _resultIndex:
                // A null value leaves the result null; any object that is not a
                // ClientValidationResult fails the cast.
                _result = (ClientValidationResult)value;
                break;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public void setResult(ClientValidationResult result)
    {
        _result = result;
    }
}
