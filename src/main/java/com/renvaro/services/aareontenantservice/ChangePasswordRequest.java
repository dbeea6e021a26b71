/*
 * Request for the ChangePassword operation with a single string parameter, newPassword, at index
 * 0; no user ID is carried in the request itself.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfRequestBase;

import org.ksoap2.serialization.PropertyInfo;

public class ChangePasswordRequest extends WcfRequestBase
{
	public ChangePasswordRequest(String newPassword)
	{
		// The base gets the operation name "ChangePassword", and the SOAP action constant holds
		// the full URI for the same operation.
		super(Action);
		_newPassword = newPassword;
	}

	public Object getProperty(int propertyIndex)
	{
		switch (propertyIndex)
		{
			case _newPasswordIndex:
				return _newPassword;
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
			case _newPasswordIndex:
				propertyInfo.name = NewPasswordParameterName;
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
	 * Only index 0 is valid. The value is stored via toString, with null kept as null, and any
	 * other index throws IndexOutOfBoundsException.
	 */
	public void setProperty(int propertyIndex, Object value)
	{
		switch (propertyIndex)
		{
			case _newPasswordIndex:
				_newPassword = value == null ? null : value.toString();
				break;
			default:
				throw new IndexOutOfBoundsException();
		}
	}

	private static final String Action = "ChangePassword";
	private static final String SoapAction = "http://tempuri.org/IAareonTenantService/ChangePassword";

	private java.lang.String _newPassword;

	private static final int _count = 1;
	private static final int _newPasswordIndex = 0;
	private static final String NewPasswordParameterName = "newPassword";
}
