/*
 * Describes a UserMessage array to the collection serialization layer: the collection's element
 * name and namespace, the collection class to use, and the name, namespace and class of each item.
 * Name and namespace are fixed at construction and default to ArrayOfUserMessage in the messaging
 * client's namespace.
 */
package com.renvaro.services.messaging;

import com.renvaro.services.WcfSoapObjectCollection;
import com.renvaro.services.WcfSoapObjectCollectionSerializer;

public class UserMessageCollectionSerializer extends WcfSoapObjectCollectionSerializer<UserMessage> {

    private final String _collectionName;

    private final String _collectionNamespace;

    public UserMessageCollectionSerializer() {
        this._collectionNamespace = MessagingServiceClient.MessagingNamespace;
        this._collectionName = "ArrayOfUserMessage";
    }

    public UserMessageCollectionSerializer(String name) {
        this._collectionNamespace = MessagingServiceClient.MessagingNamespace;
        this._collectionName = name;
    }

    /**
     * Unlike the other constructors, this one lets the caller override the collection namespace.
     * The item namespace stays MessagingServiceClient.MessagingNamespace either way.
     */
    public UserMessageCollectionSerializer(String namespace, String name) {
        this._collectionNamespace = namespace;
        this._collectionName = name;
    }

    @Override
    public String getCollectionName() {
        return this._collectionName;
    }

    @Override
    public String getCollectionNamespace() {
        return this._collectionNamespace;
    }

    @Override
    public Class<? extends WcfSoapObjectCollection<UserMessage>> getCollectionType() {
        return UserMessageCollection.class;
    }

    @Override
    public String getItemName() {
        return UserMessage.Name;
    }

    @Override
    public String getItemNamespace() {
        return MessagingServiceClient.MessagingNamespace;
    }

    @Override
    public Class<UserMessage> getItemType() {
        return UserMessage.class;
    }
}
