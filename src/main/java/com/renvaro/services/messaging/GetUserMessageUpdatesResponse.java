/*
 * Receives the GetUserMessageUpdates result as a ksoap2 object with one property, the list of
 * message statuses. addMapping must be called on the envelope before the reply is parsed. It maps
 * the response element to this class and the GetUserMessageUpdatesResult element to
 * UserMessageStatusCollection with a shared serializer. After that, ksoap2 fills the list through
 * setProperty at index 0.
 */
package com.renvaro.services.messaging;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;

public class GetUserMessageUpdatesResponse extends WcfResponseBase {
	private static final int _count = 1;
	private static final int _resultIndex = 0;
	public static final String ResultPropertyName = "GetUserMessageUpdatesResult";
	public static final String MappingName = "GetUserMessageUpdatesResponse";
	/**
	 * Static and shared by every envelope that addMapping touches; it is built for the result
	 * element name.
	 */
	private static UserMessageStatusCollectionSerializer _serializer =
		new UserMessageStatusCollectionSerializer(ResultPropertyName);
	
	private List<UserMessageStatus> _messages;
	
	public GetUserMessageUpdatesResponse() {
		super(MappingName);
	}

	public static void addMapping(WcfSoapEnvelope envelope) {
		envelope.addMapping(MessagingServiceClient.MessagingNamespace, MappingName,
				GetUserMessageUpdatesResponse.class);
		envelope.addMapping(MessagingServiceClient.MessagingNamespace,
				ResultPropertyName, UserMessageStatusCollection.class,
				_serializer);
	}

	public List<UserMessageStatus> getMessages() {
		return _messages;
	}
	
	@Override
	public Object getProperty(int index) {
		if (index != _resultIndex)
			throw new IndexOutOfBoundsException();
		return _messages;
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
		 info.type = UserMessageStatusCollection.class;
	}

	public String getResultPropertyName() {
		return ResultPropertyName;
	}
	
	public void setMessages(List<UserMessageStatus> messages) {
		_messages = messages;
	}

	@Override
	public void setProperty(int index, Object value) {
		if (index != _resultIndex)
			throw new IndexOutOfBoundsException();
		
		// Unchecked cast: the parsed value is stored as a list, and anything that is not a List
		// throws ClassCastException here.
		_messages =(List<UserMessageStatus>)value;		
	}
}
