/*
 * Builds the MarkMessageAsRead call with a single string property, id, at index 0, mirroring the
 * delete request except for its action. The id stays a UUID in memory, is turned into text as
 * ksoap2 serializes it, and is parsed from text in setProperty.
 */
package com.renvaro.services.messaging;

import com.renvaro.common.UUIDUtility;
import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;
import java.util.UUID;

import org.ksoap2.serialization.PropertyInfo;

public class MarkMessageAsReadRequest extends WcfRequestBase {
	private static final int _count = 1;
	private static final int _idIndex = 0;
	private static final String _idPropertyName = "id";
	private static final String Action = "MarkMessageAsRead";
	/**
	 * Resolves to the messaging namespace followed by /IMessagingService/MarkMessageAsRead.
	 */
	private static final String SoapAction = MessagingServiceClient.MessagingNamespace + "/IMessagingService/" + Action;

	private UUID _id;

	public MarkMessageAsReadRequest() {
		super(MessagingServiceClient.MessagingNamespace, Action);
	}

	public UUID getId() {
		return _id;
	}

	@Override
	public Object getProperty(int index) {
		if (index != _idIndex)
			throw new IndexOutOfBoundsException();

		return UUIDUtility.convertToString(_id);
	}

	@Override
	public int getPropertyCount() {
		return _count;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties,
			PropertyInfo info) {
		if (index != _idIndex)
			throw new IndexOutOfBoundsException();

		info.name = _idPropertyName;
		info.type = PropertyInfo.STRING_CLASS;
	}

	@Override
	public String getSoapAction() {
		return SoapAction;
	}

	public void setId(UUID id) {
		_id = id;
	}

	@Override
	public void setProperty(int index, Object value) {
		if (index != _idIndex)
			throw new IndexOutOfBoundsException();

		// A null value stores UUIDUtility.Empty, so getId returns that rather than null; text that
		// is not a UUID throws IllegalArgumentException.
		_id = value == null ? UUIDUtility.Empty : UUID.fromString((String) value);
	}
}
