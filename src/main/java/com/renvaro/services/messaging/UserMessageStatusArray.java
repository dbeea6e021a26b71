/*
 * List of UserMessageStatus items serialized as ArrayOfUserMessageStatus, the same name
 * UserMessageStatusCollection uses by default. It can start empty or be built from a given list,
 * and it reports the messaging client's namespace for its items.
 */
package com.renvaro.services.messaging;

import com.renvaro.services.WcfSoapObject;
import com.renvaro.services.WcfSoapObjectCollection;

import java.util.List;

public class UserMessageStatusArray extends WcfSoapObjectCollection<UserMessageStatus> {
    public static final String Name = "ArrayOfUserMessageStatus";

    public UserMessageStatusArray() {
        super(Name);
    }

    public UserMessageStatusArray(List<UserMessageStatus> list) {
        super(Name, list);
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
    public Class<? extends WcfSoapObject> getItemType() {
        return UserMessageStatus.class;
    }
}
