/*
 * Carries a short notification record (id, type and user name) as a ksoap2 object with three
 * string properties at indices 0 to 2. getPropertyInfo names each index, getProperty writes the id
 * as UUID text, and setProperty parses it back, turning null or empty text into UUIDUtility.Empty.
 * The public name constants repeat the private wire names, so both must change together.
 */
package com.renvaro.services.notification;

import com.renvaro.common.StringUtility;
import com.renvaro.common.UUIDUtility;
import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;
import java.util.UUID;

import org.ksoap2.serialization.PropertyInfo;

public class NotificationInfo extends WcfSoapObject {

	public static final String IdProperty = "Id";

	public static final String MappingName = "NotificationInfo";

	public static final String TypeProperty = "Type";

	public static final String UserNameProperty = "UserName";

	/**
	 * Must match the three cases handled in each switch. Raising it without adding a case makes
	 * getProperty throw IndexOutOfBoundsException for the new index.
	 */
	private static final int _count = 3;

	private static final int _idIndex = 0;

	private static final String _idPropertyName = "Id";

	private static final int _typeIndex = 1;

	private static final String _typePropertyName = "Type";

	private static final int _userNameIndex = 2;

	private static final String _userNamePropertyName = "UserName";

	/**
	 * Null until setId or setProperty assigns it.
	 */
	private UUID _id;

	private String _type;

	private String _userName;

	public NotificationInfo() {
		super(MappingName);
	}

	public UUID getId() {
		return _id;
	}

	@Override
	public Object getProperty(final int index) {
		switch (index) {
			case _idIndex: {
				return UUIDUtility.convertToString(_id);
			}
			case _typeIndex: {
				return _type;
			}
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
			case _idIndex: {
				propertyInfo.name = _idPropertyName;
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			}
			case _typeIndex: {
				propertyInfo.name = _typePropertyName;
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			}
			case _userNameIndex: {
				propertyInfo.name = _userNamePropertyName;
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			}
			default: {
				throw new IndexOutOfBoundsException();
			}
		}
	}

	public String getType() {
		return _type;
	}

	public String getUserName() {
		return _userName;
	}

	public void setId(final UUID id) {
		_id = id;
	}

	@Override
	public void setProperty(final int index, final Object value) {
		switch (index) {
			case _idIndex: {
				final String idString = (String)value;
				// For example, null or "" gives UUIDUtility.Empty. Text that is not a UUID makes
				// UUID.fromString throw IllegalArgumentException.
				_id = StringUtility.isNullOrEmpty(idString) ? UUIDUtility.Empty : UUID.fromString(idString);
				break;
			}
			case _typeIndex: {
				// Cast, not toString: a non-String value throws ClassCastException here, unlike
				// GetOutstandingNotificationsForUserRequest, which accepts any object.
				_type = (String)value;
				break;
			}
			case _userNameIndex: {
				_userName = (String)value;
				break;
			}
			default: {
				throw new IndexOutOfBoundsException();
			}
		}
	}

	public void setType(final String type) {
		_type = type;
	}

	public void setUserName(final String userName) {
		_userName = userName;
	}

}
