package com.renvaro.services.identity;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

/**
 * Request for the ChangePassword operation, carrying three string parameters. Each parameter has
 * an index constant. getProperty, getPropertyInfo and setProperty must agree with each other on
 * that index, its name, and _count.
 */
public class ChangePasswordRequest extends WcfRequestBase {

	public ChangePasswordRequest() {
		// The base class gets only the Action name. getSoapAction returns the full action, built
		// from the namespace, the service contract and this same Action, so the two must change
		// together.
		super(Action);
	}
	
	private static final String Action = "ChangePassword";
	
	private static final String UserNameParameter = "userName";
	
	private static final String OldPasswordParameter = "oldPassword";
	
	private static final String NewPasswordParameter = "newPassword";
		
	private static final String SoapAction = "http://tempuri.org/IIdentityService/ChangePassword";

	/**
	 * @return The {@link String} representation of the SOAP Action.
	 */
	
	@Override
	public String getSoapAction() {
		return SoapAction;
	}
	
	/**
	 * Indices 0 to 2 fix the order the parameters are written in, and _count must stay at 3 to
	 * match.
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
	
	private static final int _oldPasswordIndex = 1;
	
	private String _oldPassword;
	
	/**
	 * @return The old password.
	 */
	
	public String getOldPassword() {
		return _oldPassword;
	}
	
	/**
	 * @param value The old password.
	 */
	
	public void setOldPassword(final String value) {
		_oldPassword = value;
	}
	
	private static final int _newPasswordIndex = 2;
	
	private String _newPassword;
	
	/**
	 * @return The new password.
	 */
	
	public String getNewPassword() {
		return _newPassword;
	}
	
	/**
	 * @param value The new password.
	 */
	
	public void setNewPassword(final String value) {
		_newPassword = value;
	}
	
	private static final int _count = 3;
	
	/**
	 * Gets a property from the response envelope.
	 * 
	 * @param index The property index. 
	 * @return The property.
	 */
	
	@Override
	public Object getProperty(final int index) {
		
		// Any index outside 0 to 2 throws, so _count must never exceed the number of cases
		// handled.
		switch (index) {
			case _userNameIndex:
				return _userName;
				
			case _oldPasswordIndex:
				return _oldPassword;
				
			case _newPasswordIndex:
				return _newPassword;
				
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
				// Each name must match the service's parameter name exactly. All three parameters
				// are sent as strings.
				info.name = UserNameParameter;

				info.type = PropertyInfo.STRING_CLASS;
				break;
				
			case _oldPasswordIndex:
				info.name = OldPasswordParameter;
				
				info.type = PropertyInfo.STRING_CLASS;
				break;
				
			case _newPasswordIndex:
				info.name = NewPasswordParameter;
				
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
				
			case _oldPasswordIndex:
				_oldPassword = (value != null) ? value.toString() : null;
				break;
				
			case _newPasswordIndex:
				_newPassword = (value != null) ? value.toString() : null;
				break;
				
			default:
				throw new IndexOutOfBoundsException();
		}
	}
	
}
