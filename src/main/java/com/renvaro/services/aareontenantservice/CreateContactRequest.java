/*
 * Request for the CreateContact operation, carrying a tenancy ID and a free-text message as two
 * string parameters in that order, with the full SOAP action exposed through getSoapAction for the
 * client.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfRequestBase;

import org.ksoap2.serialization.PropertyInfo;

public class CreateContactRequest extends WcfRequestBase
{
	public CreateContactRequest(String tenancyID, String message)
	{
		// The base receives only the short operation name "CreateContact".
		super(Action);
		_tenancyID = tenancyID;
		_message = message;
	}

	public Object getProperty(int propertyIndex)
	{
		switch (propertyIndex)
		{
			case _tenancyIDIndex:
				return _tenancyID;
			case _messageIndex:
				return _message;
			default:
				throw new IndexOutOfBoundsException();
		}
	}

	public int getPropertyCount()
	{
		return _count;
	}

	/**
	 * Reports the parameters as "tenancyID" and "message" with string type; these strings, not the
	 * Java field names, are the parameter names given out.
	 */
	@SuppressWarnings("rawtypes")
	public void getPropertyInfo(int propertyIndex, java.util.Hashtable properties, PropertyInfo propertyInfo)
	{
		switch (propertyIndex)
		{
			case _tenancyIDIndex:
				propertyInfo.name = TenancyIDParameterName;
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			case _messageIndex:
				propertyInfo.name = MessageParameterName;
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			default:
				throw new IndexOutOfBoundsException();
		}
	}

	public java.lang.String getSoapAction()
	{
		return SoapAction;
	}

	/**
	 * Converts any value with toString and keeps null as null. Index 0 sets the tenancy ID and 1
	 * the message; other indexes throw.
	 */
	public void setProperty(int propertyIndex, Object value)
	{
		switch (propertyIndex)
		{
			case _tenancyIDIndex:
				_tenancyID = value == null ? null : value.toString();
				break;
			case _messageIndex:
				_message = value == null ? null : value.toString();
				break;
			default:
				throw new IndexOutOfBoundsException();
		}
	}

	private static final String Action = "CreateContact";
	private static final String SoapAction = "http://tempuri.org/IAareonTenantService/CreateContact";

	private java.lang.String _tenancyID;
	private java.lang.String _message;

	/**
	 * The count of 2 must match the two index constants.
	 */
	private static final int _count = 2;
	private static final int _tenancyIDIndex = 0;
	private static final String TenancyIDParameterName = "tenancyID";
	private static final int _messageIndex = 1;
	private static final String MessageParameterName = "message";
}
