/*
 * Typed list of UserMessageStatus entries named ArrayOfUserMessageStatus unless another name is
 * given. Each item is described by UserMessageStatus's element name, its data-contract namespace
 * and its class.
 */
package com.renvaro.services.messaging;

import com.renvaro.services.WcfSoapObject;
import com.renvaro.services.WcfSoapObjectCollection;

public class UserMessageStatusCollection extends WcfSoapObjectCollection<UserMessageStatus> {
    final static String MappingName = "ArrayOfUserMessageStatus";

    public UserMessageStatusCollection() {
        super(MappingName);
    }

    public UserMessageStatusCollection(String name) {
        super(name);
    }

    @Override
    public String getItemName() {
        return UserMessageStatus.Name;
    }

    @Override
    public String getItemNamespace() {
        return UserMessageStatus.Namespace;
    }

    @Override
    public Class<? extends WcfSoapObject> getItemType() {
        return UserMessageStatus.class;
    }
}
