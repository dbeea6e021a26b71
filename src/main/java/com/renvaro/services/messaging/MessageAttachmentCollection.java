/*
 * Types a ksoap2 collection whose items are MessageAttachment objects, reporting the item element
 * name and class for deserialization.
 */
package com.renvaro.services.messaging;

import com.renvaro.services.WcfSoapObject;
import com.renvaro.services.WcfSoapObjectCollection;

public class MessageAttachmentCollection extends
		WcfSoapObjectCollection<MessageAttachment> {
	/**
	 * Evaluates to ArrayOfMessageAttachment, the default element name used by the no-argument
	 * constructor.
	 */
	public static final String MappingName = "ArrayOf" + MessageAttachment.Name;

	public MessageAttachmentCollection() {
		super(MappingName);
	}

	public MessageAttachmentCollection(String namespace, String name) {
		super(namespace, name);
	}

	@Override
	public String getItemName() {
		return MessageAttachment.Name;
	}

	@Override
	public Class<? extends WcfSoapObject> getItemType() {
		return MessageAttachment.class;
	}
}
