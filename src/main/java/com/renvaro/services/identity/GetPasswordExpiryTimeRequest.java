package com.renvaro.services.identity;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

/**
 * Request for GetPasswordExpiryTime, sending a single userName string.
 */
public class GetPasswordExpiryTimeRequest extends WcfRequestBase {

	public GetPasswordExpiryTimeRequest() {
		super(Action);
	}

	private static final String Action = "GetPasswordExpiryTime";
	
	private static final String UserNameParameter = "userName";
	
	private static final String SoapAction = "http://tempuri.org/IIdentityService/GetPasswordExpiryTime";
	
	/**
	 * @return The {@link String} representation of the SOAP Action.
	 */
	
	@Override
	public String getSoapAction() {
		return SoapAction;
	}
	
	/**
	 * The only parameter sits at index 0. getProperty and getPropertyInfo throw for any other
	 * index, so _count must stay 1.
	 */
	private static final int _userNameIndex = 0;
	
	private String _userName;
	
	/**
	 * @return The user name.
	 */
	
	public String getUserName() {
		return _userName;
	}
	
	/**
	 * @param value The user name.
	 */
	
	public void setUserName(final String value) {
		_userName = value;
	}
	
	private static final int _count = 1;
	
	/**
	 * Gets a property from the response envelope.
	 * 
	 * @param index The property index. 
	 * @return The property.
	 */
	
	@Override
	public Object getProperty(final int index) {
		
		switch (index) {
			case _userNameIndex:
				// A null user name is returned as is.
				return _userName;
				
			default:
				throw new IndexOutOfBoundsException();
		}
	}
	
	/**
	 * @return The number of properties in the response envelope.
	 */
	
	@Override
	public int getPropertyCount() {
		return _count;
	}

	/**
	 * Gets the information associated with a property.
	 * 
	 * @param index The property index.
	 * @param properties A dictionary of additional properties.
	 * @param info A {@link PropertyInfo} instance to store the property metadata in.
	 */
	
	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		
		switch (index) {
			case _userNameIndex:
				// Must match the service's parameter name exactly.
				info.name = UserNameParameter;
				
				info.type = PropertyInfo.STRING_CLASS;
				break;
				
			default:
				throw new IndexOutOfBoundsException();
		}
	}
	
}
