/*
 * Fetches full user messages by ID from the Messaging web service. The constructor stores the list
 * of message UUIDs. doAction resolves the service address, builds a MessagingServiceClient with
 * the current user name and pass token and sends those IDs. getUserMessages returns the messages
 * received, and a service fault goes to sendFailed with a retry verdict taken from its error code.
 */
package com.renvaro.business.comms;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.business.RequestedServiceNotAvailableException;
import com.renvaro.business.ServiceLocator;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.auth.NewUserCredentials;
import com.renvaro.business.config.ConfigSettings;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.services.InvalidResultException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.messaging.MessagingServiceClient;
import com.renvaro.services.messaging.UserMessage;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.UUID;

public class GetUserMessagesCommsRequest extends CommsRequest {
    // region Members
    private List<UserMessage> _userMessages;
    /**
     * Kept by reference from the constructor and read only when doAction runs.
     */
    private List<UUID> _messageIds;
    // endregion

    // region Properties

    public List<UserMessage> getUserMessages() {
        // Null until doAction succeeds; a fault leaves it null.
        return _userMessages;
    }

    // endregion

    // region Constructor

    public GetUserMessagesCommsRequest(List<UUID> messageIds) {
        // Direction is Download with 70 as the third CommsRequest argument, the same values the
        // message-updates request uses.
        super(ApplicationBase.getGlobalContext().getString(R.string.business_get_messages), CommsDirection.Download, 70);
        _messageIds = messageIds;
    }

    // endregion

    // region CommsRequest Methods

    @Override
    public void doAction() throws RequestedServiceNotAvailableException, ServiceUnavailableException, InvalidResultException, MalformedURLException {
        // Get the current service address for the Messaging service.
        String urlService = ServiceLocator.Instance.getServiceAddress("Messaging");

        // Connect to web service and get messages
        URL url = new URL(urlService);
        NewUserCredentials credentials = NewAuthenticator.getInstance().getCurrentCredentials();
        String strVendorUserId = credentials.getUserName();
        MessagingServiceClient client = new MessagingServiceClient(url, ConfigSettings.KnownSettings.getKeepAliveHttps(), strVendorUserId, credentials.getPassToken());

        try {
            _userMessages = client.getUserMessages(_messageIds);
        } catch (ServiceFaultException ex) {
            sendFailed(ex, CommsScheduler.isServiceFaultRetryable(ex.getFault().getErrorCode()));
        }
    }

    // endregion
}
