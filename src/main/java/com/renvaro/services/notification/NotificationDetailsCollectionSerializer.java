/*
 * Configures a collection serializer for NotificationDetails arrays. It reports which collection
 * class to create, which item class, name and namespace to expect, and the element name and
 * namespace under which the collection appears. The no-argument constructor uses the array type
 * name; GetOutstandingNotificationsForUserResponse passes its result element name instead.
 */
package com.renvaro.services.notification;

import com.renvaro.services.WcfSoapObjectCollectionSerializer;

public class NotificationDetailsCollectionSerializer extends
	WcfSoapObjectCollectionSerializer<NotificationDetails> {

	public final static String Name = "ArrayOfNotificationDetails";

	public final static String Namespace = "http://tempuri.org/";

	public final static Class<NotificationDetailsCollection> CollectionType =
		NotificationDetailsCollection.class;

	public final static Class<NotificationDetails> ItemType;

	private String _name;

	private String _namespace;

	static {
		// Constructs and discards one NotificationDetails when this class is initialised, before
		// ItemType is assigned. This also triggers NotificationDetails class initialisation at
		// that point.
		new NotificationDetails();
		ItemType = NotificationDetails.class;
	}

	public NotificationDetailsCollectionSerializer() {
		this(Namespace, Name);
	}

	public NotificationDetailsCollectionSerializer(final String namespace, final String name) {
		_namespace = namespace;
		_name = name;
	}

	@Override
	public String getCollectionName() {
		return _name;
	}

	@Override
	public String getCollectionNamespace() {
		return _namespace;
	}

	@Override
	public Class<NotificationDetailsCollection> getCollectionType() {
		return CollectionType;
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
	public Class<NotificationDetails> getItemType() {
		return ItemType;
	}

}
