/*
 * Holds the reply to the outstanding-notifications query, whose one property is the result list of
 * NotificationDetails. addMapping must run on the envelope before the call is invoked. It maps the
 * reply element to this class, and the result element to NotificationDetailsCollection with the
 * shared serializer, so the result is read through that serializer before setProperty stores it.
 */
package com.renvaro.services.notification;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;

public class GetOutstandingNotificationsForUserResponse extends WcfResponseBase {

	private static final String MappingName = "GetOutstandingNotificationsForUserResponse";

	private static final String ResultPropertyName = "GetOutstandingNotificationsForUserResult";

	private final static int _count = 1;

	private final static int _resultIndex = 0;

	/**
	 * One serializer instance is shared by every response and envelope. It is built with the
	 * result element name rather than the array type name, so it is registered for the element
	 * that carries the list.
	 */
	private static final NotificationDetailsCollectionSerializer _serializer =
		new NotificationDetailsCollectionSerializer("http://tempuri.org/", "GetOutstandingNotificationsForUserResult");

	private List<NotificationDetails> _notifications = null;

	public GetOutstandingNotificationsForUserResponse() {
		super(MappingName);
	}

	public static void addMapping(final WcfSoapEnvelope envelope) {
		envelope.addMapping("http://tempuri.org/", MappingName, GetOutstandingNotificationsForUserResponse.class);
		envelope.addMapping(
			"http://tempuri.org/",
			ResultPropertyName,
			NotificationDetailsCollection.class,
			_serializer);
	}

	/**
	 * Creates an empty list on the first call when none was set, so callers never get null from
	 * here.
	 */
	public List<NotificationDetails> getNotifications() {
		if (_notifications == null)
			_notifications = new ArrayList<NotificationDetails>();
		return _notifications;
	}

	@Override
	public Object getProperty(final int index) {
		switch (index) {
			case _resultIndex: {
				return getNotifications();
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
			case _resultIndex: {
				propertyInfo.name = ResultPropertyName;
				propertyInfo.type = NotificationDetailsCollection.class;
				break;
			}
			default: {
				throw new IndexOutOfBoundsException();
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setProperty(final int index, final Object value) {
		switch (index) {
			case _resultIndex: {
				// A null value becomes an empty list. Otherwise the cast checks only that the
				// value is a List; the element type is not checked at this point.
				_notifications =
					(List<NotificationDetails>)(value == null ? new ArrayList<NotificationDetails>() : value);
				break;
			}
			default: {
				throw new IndexOutOfBoundsException();
			}
		}
	}

}
