/*
 * Receives the GetUserMessages result as a ksoap2 object with one property, the returned user
 * messages. Callers run addMapping on the envelope before invoking, so the parser maps
 * GetUserMessagesResponse to this class and GetUserMessagesResult to UserMessageCollection through
 * a shared serializer. The parsed list then arrives via setProperty at index 0 and is read back
 * with getUserMessages.
 */
package com.renvaro.services.messaging;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;

public class GetUserMessagesResponse extends WcfResponseBase {
	private static final int _count = 1;
	private static final int _resultIndex = 0;
	public static final String ResultPropertyName = "GetUserMessagesResult";
	public static final String MappingName = "GetUserMessagesResponse";
	/**
	 * One static serializer, keyed to the result element name, is registered on every envelope
	 * passed to addMapping.
	 */
	private static UserMessageCollectionSerializer _serializer =
		new UserMessageCollectionSerializer(ResultPropertyName);
	
	private List<UserMessage> _userMessages;
	
	public GetUserMessagesResponse() {
		super(MappingName);
	}

	public static void addMapping(WcfSoapEnvelope envelope) {
		envelope.addMapping(MessagingServiceClient.MessagingNamespace, MappingName,
				GetUserMessagesResponse.class);
		envelope.addMapping(MessagingServiceClient.MessagingNamespace,
				ResultPropertyName, UserMessageCollection.class,
				_serializer);
	}

	@Override
	public Object getProperty(int index) {
		if (index != _resultIndex)
			throw new IndexOutOfBoundsException();
		return _userMessages;
	}

	@Override
	public int getPropertyCount() {
		return _count;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties,
			PropertyInfo info) {
		if (index != _resultIndex)
			throw new IndexOutOfBoundsException();
		
		 info.name = this.getResultPropertyName();
		 info.type = UserMessageCollection.class;
	}

	public String getResultPropertyName() {
		return ResultPropertyName;
	}
	
	public List<UserMessage> getUserMessages() {
		return _userMessages;
	}

	@Override
	public void setProperty(int index, Object value) {
		if (index != _resultIndex)
			throw new IndexOutOfBoundsException();
		
		// Unchecked cast to a list; a value of another type throws ClassCastException.
		_userMessages=(List<UserMessage>)value;		
	}
	
	public void setUserMessages(List<UserMessage> value) {
		_userMessages=value;	
	}
}
