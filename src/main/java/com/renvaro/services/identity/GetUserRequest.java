package com.renvaro.services.identity;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

/**
 * Request for GetUser, with one userName string parameter at index 0.
 */
public class GetUserRequest extends WcfRequestBase {

	public GetUserRequest() {
		super(Action);
	}
	
	private static final String Action = "GetUser";
	
	private static final String UserNameParameter = "userName";
	
	private static final String SoapAction = "http://tempuri.org/IIdentityService/GetUser";
	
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
				// A null value stays null. Anything else is stored as its toString text.
				_userName = (value != null) ? value.toString() : null;
				break;
				
			default:
				throw new IndexOutOfBoundsException();
		}
	}

}
