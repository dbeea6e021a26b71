/*
 * Carries the GetUserMessageUpdates call's single parameter, the caller's current message
 * statuses, as one ksoap2 property at index 0. The value is a UserMessageStatusArray, and its
 * class, not a serializer instance, is reported as the property type.
 */
package com.renvaro.services.messaging;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class GetUserMessageUpdatesRequest extends WcfRequestBase {
	private static final String CurrentMessagesParameterName = "currentMessages";
	private static final int _count = 1;
	private static final int _currentMessagesIndex = 0;
	private static final String Action = "GetUserMessageUpdates";
	private static final String SoapAction = MessagingServiceClient.MessagingNamespace + "/IMessagingService/" + Action;

	private UserMessageStatusArray _currentMessages;

	public GetUserMessageUpdatesRequest() {
		super(MessagingServiceClient.MessagingNamespace, Action);
	}

	public UserMessageStatusArray getCurrentMessages() {
		// Creates an empty array on first access and keeps it, so callers can add to the result.
		// getProperty reads the field directly and returns null if neither this nor a setter ran.
		if (_currentMessages == null)
			_currentMessages = new UserMessageStatusArray();

		return _currentMessages;
	}

	@Override
	public Object getProperty(int index) {
		if (index != _currentMessagesIndex)
			throw new IndexOutOfBoundsException();

		return _currentMessages;
	}

	@Override
	public int getPropertyCount() {
		return _count;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties,
			PropertyInfo info) {
		if (index != _currentMessagesIndex)
			throw new IndexOutOfBoundsException();

		info.name = CurrentMessagesParameterName;
		info.type = UserMessageStatusArray.class;
	}

	@Override
	public String getSoapAction() {
		return SoapAction;
	}

	public void setCurrentMessages(UserMessageStatusArray value) {
		_currentMessages = value;
	}

	@Override
	public void setProperty(int index, Object value) {
		if (index != _currentMessagesIndex)
			throw new IndexOutOfBoundsException();

		// A null value leaves the field null; a value that is not a UserMessageStatusArray throws
		// ClassCastException.
		_currentMessages = value == null ? null : (UserMessageStatusArray) value;
	}
}
