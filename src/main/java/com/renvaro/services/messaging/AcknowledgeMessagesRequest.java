/*
 * Describes the AcknowledgeMessages call as a ksoap2 serializable object with exactly one
 * property, the list of message ids. The caller sets ids through setMessageIds, which wraps them
 * in a GuidCollection. During marshalling ksoap2 asks getPropertyCount, then getPropertyInfo and
 * getProperty for index 0. The info hands over the guid collection serializer, so each id is
 * written as a guid element in the arrays namespace.
 */
package com.renvaro.services.messaging;

import com.renvaro.services.GuidCollection;
import com.renvaro.services.GuidCollectionSerializer;
import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

import org.ksoap2.serialization.PropertyInfo;

public class AcknowledgeMessagesRequest extends WcfRequestBase {
	private static final String SerializationArraysNamespace = "http://schemas.microsoft.com/2003/10/Serialization/Arrays";
	private static final String MessageIdsParameterName = "messageIds";
	private static final int _count = 1;
	private static final int _messageIdsIndex = 0;
	private static final String _guidPropertyName = "guid";
	private static final String Action = "AcknowledgeMessages";
	/**
	 * Built as namespace + "/IMessagingService/" + action, so it ends in
	 * /IMessagingService/AcknowledgeMessages.
	 */
	private static final String SoapAction = MessagingServiceClient.MessagingNamespace + "/IMessagingService/" + Action;

	private GuidCollection _messageIds;
	private GuidCollectionSerializer _messageIdsSerializer = new GuidCollectionSerializer(
			MessagingServiceClient.MessagingNamespace, MessageIdsParameterName,
			SerializationArraysNamespace, _guidPropertyName);

	public AcknowledgeMessagesRequest() {
		super(MessagingServiceClient.MessagingNamespace, Action);
	}

	public List<UUID> getMessageIds() {
		// Calls toList on the stored collection, so setMessageIds or setProperty must have run
		// first.
		return _messageIds.toList();
	}

	@Override
	public Object getProperty(int index) {
		// Only index 0 exists; any other index, including a negative one, throws.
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
