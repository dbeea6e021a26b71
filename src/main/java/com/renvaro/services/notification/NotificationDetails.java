/*
 * Carries one notification record as a ksoap2 object with nine properties, indexed 0 to 8: id,
 * type, user name, four timestamps, send count and status. getPropertyInfo names each index and
 * gives its wire type. getProperty converts fields to wire values, and setProperty converts them
 * back when a reply is parsed, so the three switches must keep the same index for each property.
 * The id travels as UUID text, the timestamps as Joda DateTime text and the send count as an
 * integer; the remaining fields are plain strings.
 */
package com.renvaro.services.notification;

import org.joda.time.DateTime;

import com.renvaro.common.StringUtility;
import com.renvaro.common.UUIDUtility;
import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;
import java.util.UUID;

import org.ksoap2.serialization.PropertyInfo;

public class NotificationDetails extends WcfSoapObject {

	/**
	 * Element name and data-contract namespace of each item. NotificationDetailsCollection and its
	 * serializer both return these as the item name and namespace.
	 */
	public final static String Name = "NotificationDetails";

	public final static String Namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Notification";

	/**
	 * The index constants are not declared in index order. Their values, not the declaration
	 * order, fix the property order 0 to 8, and _count must match.
	 */
	private static final int _acknowledgedAtIndex = 3;

	private static final String _acknowledgedAtPropertyName = "AcknowledgedAt";

	/**
	 * Must equal the number of indices handled in the switches. ksoap2 asks for indices 0 through
	 * _count minus 1, so 9 covers 0 to 8.
	 */
	private static final int _count = 9;

	private static final int _firstSentAtIndex = 4;

	private static final String _firstSentAtPropertyName = "FirstSentAt";

	private static final int _idIndex = 0;

	private static final String _idPropertyName = "Id";

	private static final int _lastSentAtIndex = 5;

	private static final String _lastSentAtPropertyName = "LastSentAt";

	private static final int _receivedAtIndex = 6;

	private static final String _receivedAtPropertyName = "ReceivedAt";

	private static final int _sendCountIndex = 7;

	private static final String _sendCountPropertyName = "SendCount";

	private static final int _statusIndex = 8;

	private static final String _statusPropertyName = "Status";

	private static final int _typeIndex = 1;

	private static final String _typePropertyName = "Type";

	private static final int _userNameIndex = 2;

	private static final String _userNamePropertyName = "UserName";

	/**
	 * The only timestamp that setProperty can leave null, when the reply sends no value.
	 */
	private DateTime _acknowledgedAt;

	private DateTime _firstSentAt;

	private UUID _id;

	private DateTime _lastSentAt;

	private DateTime _receivedAt;

	/**
	 * Primitive, so it reads as 0 until set.
	 */
	private int _sendCount;

	private String _status;

	private String _type;

	private String _userName;

	public NotificationDetails() {
		super(Name);
	}

	public DateTime getAcknowledgedAt() {
		return _acknowledgedAt;
	}

	public DateTime getFirstSentAt() {
		return _firstSentAt;
	}

	public UUID getId() {
		return _id;
	}

	public DateTime getLastSentAt() {
		return _lastSentAt;
	}

	@Override
	public Object getProperty(final int index) {
		switch (index) {
			case _idIndex: {
				// Converted by UUIDUtility.convertToString. setProperty reverses this, mapping
				// null or empty text to UUIDUtility.Empty.
				return UUIDUtility.convertToString(_id);
			}

			case _typeIndex: {
				return _type;
			}

			case _userNameIndex: {
				return _userName;
			}

			case _acknowledgedAtIndex: {
				// The four timestamps go out as DateTime strings and come back through
				// DateTime.parse, so toString and parse must round-trip. Each field must be
				// set before this is read.
				return _acknowledgedAt.toString();
			}

			case _firstSentAtIndex: {
				return _firstSentAt.toString();
			}

			case _lastSentAtIndex: {
				return _lastSentAt.toString();
			}

			case _receivedAtIndex: {
				return _receivedAt.toString();
			}

			// Returned boxed as an Integer, matching the INTEGER_CLASS type declared in
			// getPropertyInfo.
			case _sendCountIndex: {
				return _sendCount;
			}

			case _statusIndex: {
				return _status;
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

			// All four timestamps are declared as strings rather than dates, so the text produced
			// by DateTime.toString is what goes on the wire.
			case _acknowledgedAtIndex: {
				propertyInfo.name = _acknowledgedAtPropertyName;
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			}

			case _firstSentAtIndex: {
				propertyInfo.name = _firstSentAtPropertyName;
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			}

			case _lastSentAtIndex: {
				propertyInfo.name = _lastSentAtPropertyName;
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			}

			case _receivedAtIndex: {
				propertyInfo.name = _receivedAtPropertyName;
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			}

			case _sendCountIndex: {
				propertyInfo.name = _sendCountPropertyName;
				propertyInfo.type = PropertyInfo.INTEGER_CLASS;
				break;
			}

			case _statusIndex: {
				propertyInfo.name = _statusPropertyName;
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			}

			default: {
				throw new IndexOutOfBoundsException();
			}
		}
	}

	public DateTime getReceivedAt() {
		return _receivedAt;
	}

	public int getSendCount() {
		return _sendCount;
	}

	public String getStatus() {
		return _status;
	}

	public String getType() {
		return _type;
	}

	public String getUserName() {
		return _userName;
	}

	public void setAcknowledgedAt(final DateTime acknowledgedAt) {
		_acknowledgedAt = acknowledgedAt;
	}

	public void setFirstSentAt(final DateTime firstSentAt) {
		_firstSentAt = firstSentAt;
	}

	public void setId(final UUID id) {
		_id = id;
	}

	public void setLastSentAt(final DateTime lastSentAt) {
		_lastSentAt = lastSentAt;
	}

	@Override
	public void setProperty(final int index, final Object value) {
		switch (index) {
			case _idIndex: {
				final String idString = (String)value;
				// For example, null or "" gives UUIDUtility.Empty and a well-formed UUID string
				// gives that UUID. Any other text makes UUID.fromString throw
				// IllegalArgumentException.
				_id = StringUtility.isNullOrEmpty(idString) ? UUIDUtility.Empty : UUID.fromString(idString);
				break;
			}

			case _typeIndex: {
				_type = (String)value;
				break;
			}

			case _userNameIndex: {
				_userName = (String)value;
				break;
			}

			case _acknowledgedAtIndex: {
				// The value must be a String or null. Null leaves the field null, and
				// unparseable input is handled by DateTime.parse.
				_acknowledgedAt = value == null ? null : DateTime.parse((String)value);
				break;
			}

			case _firstSentAtIndex: {
				// Unlike AcknowledgedAt, the other three timestamps have no null check here, so
				// the reply must supply parseable text for each.
				_firstSentAt = DateTime.parse((String)value);
				break;
			}

			case _lastSentAtIndex: {
				_lastSentAt = DateTime.parse((String)value);
				break;
			}

			case _receivedAtIndex: {
				_receivedAt = DateTime.parse((String)value);
				break;
			}

			case _sendCountIndex: {
				// Unboxing cast: the value must be an Integer, and a null value throws
				// NullPointerException here.
				_sendCount = (Integer)value;
				break;
			}

			case _statusIndex: {
				_status = (String)value;
				break;
			}

			default: {
				throw new IndexOutOfBoundsException();
			}
		}
	}

	public void setReceivedAt(final DateTime receivedAt) {
		_receivedAt = receivedAt;
	}

	public void setSendCount(final int sendCount) {
		_sendCount = sendCount;
	}

	public void setStatus(final String status) {
		_status = status;
	}

	public void setType(final String type) {
		_type = type;
	}

	public void setUserName(final String userName) {
		_userName = userName;
	}

}
