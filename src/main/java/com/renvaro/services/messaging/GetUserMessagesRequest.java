/*
 * Describes the GetUserMessages call as a ksoap2 serializable object whose one property, at index
 * 0, holds the requested message ids. setMessageIds turns a UUID list into a GuidCollection.
 * getPropertyInfo returns the guid collection serializer as the type, so ksoap2 writes each id as
 * a guid element in the arrays namespace under the messageIds element.
 */
package com.renvaro.services.messaging;

import com.renvaro.services.GuidCollection;
import com.renvaro.services.GuidCollectionSerializer;
import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

import org.ksoap2.serialization.PropertyInfo;

public class GetUserMessagesRequest extends WcfRequestBase {
	private static final String SerializationArraysNamespace = "http://schemas.microsoft.com/2003/10/Serialization/Arrays";
	private static final String MessageIdsParameterName = "messageIds";
	private static final int _count = 1;
	private static final int _messageIdsIndex = 0;
	private static final String _guidPropertyName = "guid";
	private static final String Action = "GetUserMessages";
	private static final String SoapAction = MessagingServiceClient.MessagingNamespace + "/IMessagingService/" + Action;

	private GuidCollection _messageIds;
	/**
	 * Instance field, so each request builds its own serializer; its namespace matches the one
	 * setMessageIds passes to GuidCollection.fromList.
	 */
	private GuidCollectionSerializer _messageIdsSerializer = new GuidCollectionSerializer(
			"http://tempuri.org/", MessageIdsParameterName,
			SerializationArraysNamespace, _guidPropertyName);

	public GetUserMessagesRequest() {
		super(MessagingServiceClient.MessagingNamespace, Action);
	}

	public List<UUID> getMessageIds() {
		// Depends on a collection having been set; before that the field is null.
		return _messageIds.toList();
	}

	@Override
	public Object getProperty(int index) {
		if (index != _messageIdsIndex)
			throw new IndexOutOfBoundsException();

		return _messageIds;
	}

	@Override
	public int getPropertyCount() {
		return _count;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties,
			PropertyInfo info) {
		if (index != _messageIdsIndex)
			throw new IndexOutOfBoundsException();

		info.name = MessageIdsParameterName;
		// The type slot carries the serializer object rather than a class, unlike the response
		// classes, which report collection classes.
		info.type = _messageIdsSerializer;
	}

	@Override
	public String getSoapAction() {
		return SoapAction;
	}

	public void setMessageIds(List<UUID> messageIds) {
		_messageIds = GuidCollection.fromList("http://tempuri.org/",
				MessageIdsParameterName, SerializationArraysNamespace,
				_guidPropertyName, messageIds);
	}

	@Override
	public void setProperty(int index, Object value) {
		if (index != _messageIdsIndex)
			throw new IndexOutOfBoundsException();

		_messageIds = (GuidCollection) value;
	}
}
