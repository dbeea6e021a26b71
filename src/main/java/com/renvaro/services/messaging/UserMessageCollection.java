/*
 * Typed list of UserMessage entries serialized under the default name ArrayOfUserMessage or a
 * caller-chosen name. Each entry is reported with UserMessage's element name, namespace and class
 * so items can be written and rebuilt.
 */
package com.renvaro.services.messaging;

import com.renvaro.services.WcfSoapObject;
import com.renvaro.services.WcfSoapObjectCollection;

public class UserMessageCollection extends WcfSoapObjectCollection<UserMessage> {
    final static String MappingName = "ArrayOfUserMessage";

    public UserMessageCollection() {
        super(MappingName);
    }

    public UserMessageCollection(String name) {
        super(name);
    }


    @Override
    public String getItemName() {
        return UserMessage.Name;
    }

    @Override
    public String getItemNamespace() {
        return UserMessage.Namespace;
    }

    @Override
    public Class<? extends WcfSoapObject> getItemType() {
        return UserMessage.class;
    }
}
