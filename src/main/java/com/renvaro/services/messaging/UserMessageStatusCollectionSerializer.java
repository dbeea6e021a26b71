/*
 * Supplies the names, namespaces and classes needed to serialize a UserMessageStatus array, using
 * UserMessageStatusCollection as the collection type. The collection name and namespace are fixed
 * per instance and default to ArrayOfUserMessageStatus in
 * MessagingServiceClient.MessagingNamespace, while the item name, namespace and class are
 * constants.
 */
package com.renvaro.services.messaging;

import com.renvaro.services.WcfSoapObjectCollection;
import com.renvaro.services.WcfSoapObjectCollectionSerializer;

public class UserMessageStatusCollectionSerializer extends WcfSoapObjectCollectionSerializer<UserMessageStatus> {

    private final String _collectionName;

    private final String _collectionNamespace;

    public UserMessageStatusCollectionSerializer() {
        this._collectionNamespace = MessagingServiceClient.MessagingNamespace;
        this._collectionName = "ArrayOfUserMessageStatus";
    }

    public UserMessageStatusCollectionSerializer(String name) {
        this._collectionNamespace = MessagingServiceClient.MessagingNamespace;
        this._collectionName = name;
    }

    /**
     * The only constructor that sets the collection namespace. The item namespace is unaffected.
     */
    public UserMessageStatusCollectionSerializer(String namespace, String name) {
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

    /**
     * Returns UserMessageStatusCollection rather than UserMessageStatusArray, though both share
     * the default name ArrayOfUserMessageStatus.
     */
    @Override
    public Class<? extends WcfSoapObjectCollection<UserMessageStatus>> getCollectionType() {
        return UserMessageStatusCollection.class;
    }

    @Override
    public String getItemName() {
        return UserMessageStatus.Name;
    }

    @Override
    public String getItemNamespace() {
        return MessagingServiceClient.MessagingNamespace;
    }

    @Override
    public Class<UserMessageStatus> getItemType() {
        return UserMessageStatus.class;
    }
}
