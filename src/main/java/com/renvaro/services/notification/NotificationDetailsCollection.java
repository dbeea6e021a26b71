/*
 * Typed collection of NotificationDetails items for ksoap2. The no-argument constructor uses the
 * array type name, and the other takes a caller-chosen element name. The three item getters tell
 * the base collection which item class, name and namespace to use.
 */
package com.renvaro.services.notification;

import com.renvaro.services.WcfSoapEnvelope;
import com.renvaro.services.WcfSoapObject;
import com.renvaro.services.WcfSoapObjectCollection;

public class NotificationDetailsCollection extends WcfSoapObjectCollection<NotificationDetails> {

	private final static String _name = "ArrayOfNotificationDetails";

	public NotificationDetailsCollection() {
		super("http://tempuri.org/", _name);
	}

	public NotificationDetailsCollection(final String name) {
		super("http://tempuri.org/", name);
	}

	public static void addMapping(final WcfSoapEnvelope envelope, final String name) {
		envelope.addMapping("http://tempuri.org/", name, NotificationDetailsCollection.class);
	}

	@Override
	public String getItemName() {
		return NotificationDetails.Name;
	}

	@Override
	public String getItemNamespace() {
		return NotificationDetails.Namespace;
	}

	@Override
	public Class<? extends WcfSoapObject> getItemType() {
		return NotificationDetails.class;
	}

}
