package com.renvaro.services.identity;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

/**
 * Request for GetUserProperties, with one userName string parameter at index 0.
 */
public class GetUserPropertiesRequest extends WcfRequestBase {

	public GetUserPropertiesRequest() {
		super(Action);
	}

	private static final String Action = "GetUserProperties";
	
	private static final String _userNameProperty = "userName";
	
	private static final String SoapAction = "http://tempuri.org/IIdentityService/GetUserProperties";
	
	/**
	 * @return The {@link String} representation of the SOAP Action.
	 */
	
	@Override
	public String getSoapAction() {
		return SoapAction;
	}
	
	/**
	 * Every accessor throws for any index other than 0, matching _count of 1.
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
				// Goes through getUserName, so it returns null if no name was set.
				return getUserName();
				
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
	public void getPropertyInfo(final int index, final Hashtable properties, final PropertyInfo info) {
		
		switch (index) {
			case _userNameIndex:
				info.name = _userNameProperty;
				
				info.type = PropertyInfo.STRING_CLASS;
				break;
				
			default:
				throw new IndexOutOfBoundsException();
		}
	}
	
	/**
	 * Sets a property in the response envelope.
	 * 
	 * @param index The property index.
	 * @param value The property value.
	 */
	
	@Override
	public void setProperty(final int index, final Object value) {
		
		switch (index) {
			case _userNameIndex:
				// Unlike the other requests, this stores a null value as an empty string rather
				// than null. A value that is not a String throws ClassCastException.
				setUserName((value != null) ? (String)value : "");
				break;
				
			default:
				throw new IndexOutOfBoundsException();
		}
	}

}
