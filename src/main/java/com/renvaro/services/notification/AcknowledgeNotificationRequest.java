/*
 * Builds the SOAP request for acknowledging one notification. It holds a single UUID and exposes
 * it to ksoap2 as one string property, notificationId, at index 0. The client sets the id with
 * setNotificationId, and ksoap2 then reads the count, the property info and the value to write the
 * element. setProperty runs the reverse path, turning text back into a UUID.
 */
package com.renvaro.services.notification;

import com.renvaro.common.StringUtility;
import com.renvaro.common.UUIDUtility;
import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;
import java.util.UUID;

import org.ksoap2.serialization.PropertyInfo;

public class AcknowledgeNotificationRequest extends WcfRequestBase {

	private static final String Action = "AcknowledgeNotification";

	private static final String SoapAction = "http://tempuri.org/INotificationService/AcknowledgeNotification";

	private static final int _count = 1;

	private static final int _notificationIdIndex = 0;

	private static final String _notificationIdProperty = "notificationId";

	/**
	 * Starts as UUIDUtility.Empty rather than null, so getNotificationId returns UUIDUtility.Empty
	 * until a value is set.
	 */
	private UUID _notificationId = UUIDUtility.Empty;

	public AcknowledgeNotificationRequest() {
		super(Action);
	}

	public UUID getNotificationId() {
		return _notificationId;
	}

	@Override
	public Object getProperty(final int index) {
		switch (index) {
			case _notificationIdIndex: {
				return UUIDUtility.convertToString(getNotificationId());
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
			case _notificationIdIndex: {
				propertyInfo.name = _notificationIdProperty;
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

	public void setNotificationId(final UUID notificationId) {
		_notificationId = notificationId;
	}

	@Override
	public void setProperty(final int index, final Object value) {
		switch (index) {
			case _notificationIdIndex: {
				final String notificationIdString = (String)value;
				// Null or empty text maps to UUIDUtility.Empty. Any other text must be a UUID
				// string, or UUID.fromString throws IllegalArgumentException.
				final UUID notificationId =
					StringUtility.isNullOrEmpty(notificationIdString) ? UUIDUtility.Empty : UUID.fromString(notificationIdString);
				setNotificationId(notificationId);
				break;
			}
			default: {
				throw new IndexOutOfBoundsException();
			}
		}
	}

}
