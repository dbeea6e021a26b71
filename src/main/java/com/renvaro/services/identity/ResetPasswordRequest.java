/*
 * Carries the user name and new password for the ResetPassword operation as two string properties.
 * The operation name goes to WcfRequestBase, and getSoapAction returns the full SOAP action
 * string. Index 0 is the user name and index 1 the new password, so the ksoap2 accessors expose
 * them in that order. Unlike Permission, getPropertyInfo sets only the name and type here and
 * assigns no namespace.
 */
package com.renvaro.services.identity;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

/** Represents a ResetPassword service request. */
public class ResetPasswordRequest extends WcfRequestBase {
	
	public ResetPasswordRequest() {
		super(Action);
	}
	
	/** Gets the new password. 
	 * @return
	 */
	public String getNewPassword() {
		return _newPassword;
	}
	
	public String getSoapAction() {
		return SoapAction;
	}
	
	/** Gets the user name. 
	 * @return
	 */
	public String getUserName() {
		return _userName;
	}
	
	/** Sets the new password. 
	 * @param value
	 */
	public void setNewPassword(String value) {
		_newPassword = value;
	}
	
	/** Sets the user name. 
	 * @param value
	 */
	public void setUserName(String value) {
		_userName = value;
	}
	
	public int getPropertyCount() {
		return _count;
	}

	public Object getProperty(int index) {
		switch (index) {
		case _newPasswordIndex: return _newPassword;
		
		case _userNameIndex: return _userName;
			
		default: throw new IndexOutOfBoundsException();
		}
	}
	
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		case _newPasswordIndex:
			info.name = NewPasswordParameter;
			info.type = PropertyInfo.STRING_CLASS;
			break;
			
		case _userNameIndex:
			info.name = UserNameParameter;
			info.type = PropertyInfo.STRING_CLASS;
			break;
			
		default: throw new IndexOutOfBoundsException();
		}
	}
	
	public void setProperty(int index, Object value) {
		switch (index) {
		// A non-null value is converted with toString rather than cast, so non-string input is
		// accepted, and null clears the field.
		case _newPasswordIndex: _newPassword = value != null ? value.toString() : null; break;
		
		case _userNameIndex: _userName = value != null ? value.toString() : null; break;
			
		default: throw new IndexOutOfBoundsException();
		}
	}

	private static final String Action = "ResetPassword";
	private static final String NewPasswordParameter = "newPassword";
	private static final String SoapAction = "http://tempuri.org/IIdentityService/ResetPassword";
	private static final String UserNameParameter = "userName";
	private static final int _count = 2;
	/**
	 * The password is index 1 and the user name is index 0, so the switches above list them out of
	 * index order.
	 */
	private static final int _newPasswordIndex = 1;
	private static final int _userNameIndex = 0;
	private String _newPassword;
	private String _userName;
}
