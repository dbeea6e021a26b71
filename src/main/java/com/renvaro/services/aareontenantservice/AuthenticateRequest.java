/*
 * Request for the Authenticate operation, carrying a user ID and password as two string parameters
 * exposed by index; the client reads the SOAP action from getSoapAction.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfRequestBase;

import org.ksoap2.serialization.PropertyInfo;

public class AuthenticateRequest extends WcfRequestBase
{
	public AuthenticateRequest(String userID, String password)
	{
		// The short operation name goes to the base, while the full SOAP action URI is kept
		// separately for getSoapAction.
		super(Action);
		_userID = userID;
		_password = password;
	}

	public Object getProperty(int propertyIndex)
	{
		switch (propertyIndex)
		{
			case _userIDIndex:
				return _userID;
			case _passwordIndex:
				return _password;
			default:
				throw new IndexOutOfBoundsException();
		}
	}

	public int getPropertyCount()
	{
		return _count;
	}

	@SuppressWarnings("rawtypes")
	public void getPropertyInfo(int propertyIndex, java.util.Hashtable properties, PropertyInfo propertyInfo)
	{
		switch (propertyIndex)
		{
			case _userIDIndex:
				propertyInfo.name = UserIDParameterName;
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			case _passwordIndex:
				propertyInfo.name = PasswordParameterName;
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
	 * Stores the value's toString form, so any object type is accepted and null leaves the field
	 * null. Index 0 is userID and 1 is password; anything else throws.
	 */
	public void setProperty(int propertyIndex, Object value)
	{
		switch (propertyIndex)
		{
			case _userIDIndex:
				_userID = value == null ? null : value.toString();
				break;
			case _passwordIndex:
				_password = value == null ? null : value.toString();
				break;
			default:
				throw new IndexOutOfBoundsException();
		}
	}

	private static final String Action = "Authenticate";
	private static final String SoapAction = "http://tempuri.org/IAareonTenantService/Authenticate";

	private java.lang.String _userID;
	private java.lang.String _password;

	/**
	 * The count of 2 must match the two indexes, which also fix the parameter order: userID first,
	 * then password.
	 */
	private static final int _count = 2;
	private static final int _userIDIndex = 0;
	private static final String UserIDParameterName = "userID";
	private static final int _passwordIndex = 1;
	private static final String PasswordParameterName = "password";
}
