/*
 * Builds the one-parameter SOAP request for the forgot-password operation. The constructor stores
 * the user ID, and the ksoap2 serializer reads it back through the indexed property callbacks.
 * getSoapAction supplies the action header. Index 0 is the only valid slot, and every other index
 * throws in getProperty, getPropertyInfo and setProperty alike.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class ForgotPasswordRequest extends WcfRequestBase
{
	private static final String Action = "ForgotPassword";

	/**
	 * Slot of the user ID; it must stay below _count so the serializer's index loop reaches it.
	 */
	private static final int _userIDIndex = 0;

	private static final int _count = 1;

	private static final String UserIDParameterName = "userID";

	private static final String SoapAction = "http://tempuri.org/IAareonTenantService/ForgotPassword";

	private String _userID;

	public ForgotPasswordRequest(String userID)
	{
		super(Action);
		_userID = userID;
	}

	@Override
	public Object getProperty(int index)
	{
		switch (index)
		{
		case _userIDIndex:
			return _userID;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public int getPropertyCount()
	{
		return _count;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
	{
		switch (index)
		{
		case _userIDIndex:
			info.name = UserIDParameterName;
			info.type = PropertyInfo.STRING_CLASS;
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
		switch (index)
		{
		case _userIDIndex:
			// Stores the text form of any non-null value, so a number set here becomes its string;
			// null clears the ID.
			_userID = value != null ? value.toString() : null;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}
}
