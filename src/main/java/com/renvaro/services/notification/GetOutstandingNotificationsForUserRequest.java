/*
 * Carries the user name for the outstanding-notifications query as a single string property,
 * userName, at index 0. The client fills it with setUserName before building the envelope, and
 * ksoap2 then reads the count, the property info and the value to write the element. setProperty
 * accepts any object and stores its toString text.
 */
package com.renvaro.services.notification;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class GetOutstandingNotificationsForUserRequest extends WcfRequestBase {

	private final static String Action = "GetOutstandingNotificationsForUser";

	private final static String SoapAction = "http://tempuri.org/INotificationService/GetOutstandingNotificationsForUser";

	private static final int _count = 1;

	private static final int _userNameIndex = 0;

	private static final String UserNameProperty = "userName";

	/**
	 * Defaults to the empty string, so getProperty and getUserName return an empty string rather
	 * than null until a name is set.
	 */
	private String _userName = "";

	public GetOutstandingNotificationsForUserRequest() {
		super(Action);
	}

	@Override
	public Object getProperty(final int index) {
		switch (index) {
			case _userNameIndex: {
				return _userName;
			}
			default: {
				throw new IndexOutOfBoundsException();
			}
		}
	}

	@Override
	public int getPropertyCount() {
		return _count;
	}

	@Override
	public void getPropertyInfo(final int index, @SuppressWarnings("rawtypes") final Hashtable hashtable, final PropertyInfo propertyInfo) {
		switch (index) {
			case _userNameIndex: {
				propertyInfo.name = UserNameProperty;
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			}
			default: {
				throw new IndexOutOfBoundsException();
			}
		}
	}

	@Override
	public String getSoapAction() {
		return SoapAction;
	}

	public String getUserName() {
		return _userName;
	}

	@Override
	public void setProperty(final int index, final Object value) {
		switch (index) {
			case _userNameIndex: {
				// Null stays null. Any other value is stored through toString, so a non-String
				// argument is accepted rather than cast.
				_userName = value == null ? null : value.toString();
				break;
			}
			default: {
				throw new IndexOutOfBoundsException();
			}
		}
	}

	public void setUserName(final String userName) {
		_userName = userName;
	}

}
