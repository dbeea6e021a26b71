/*
 * Supplies the generic collection serializer with the names and types it needs to read and write a
 * list of MessageAttachment items. Items are always named MessageAttachment in the messaging
 * namespace. Only the collection element's namespace and name vary, chosen by which constructor
 * runs.
 */
package com.renvaro.services.messaging;

import com.renvaro.services.WcfSoapObjectCollection;
import com.renvaro.services.WcfSoapObjectCollectionSerializer;

public class MessageAttachmentCollectionSerializer extends
		WcfSoapObjectCollectionSerializer<MessageAttachment> {
	private final String _collectionNamespace;
	private final String _collectionName;
	
	public MessageAttachmentCollectionSerializer() {
		// Defaults to the messaging namespace and the ArrayOfMessageAttachment mapping name.
		_collectionNamespace = MessagingServiceClient.MessagingNamespace;
		_collectionName = MessageAttachmentCollection.MappingName;
	}
	
	public MessageAttachmentCollectionSerializer(String namespace, String collectionName) {
		_collectionNamespace = namespace;
		_collectionName = collectionName;
	}
	
	/**
	 * Keeps the messaging namespace and takes only a custom collection element name.
	 */
	public MessageAttachmentCollectionSerializer(String collectionName) {
		_collectionNamespace = MessagingServiceClient.MessagingNamespace;
		_collectionName = collectionName;
	}
	
	@Override
	public String getCollectionName() {
		return _collectionName;
	}

	@Override
	public String getCollectionNamespace() {
		return _collectionNamespace;
	}

	@Override
	public Class<? extends WcfSoapObjectCollection<MessageAttachment>> getCollectionType() {
		return MessageAttachmentCollection.class;
	}

	@Override
	public String getItemName() {
		return MessageAttachment.Name;
	}

	@Override
	public String getItemNamespace() {
		return MessagingServiceClient.MessagingNamespace;
	}

	@Override
	public Class<MessageAttachment> getItemType() {
		return MessageAttachment.class;
	}
}
