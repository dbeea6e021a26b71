/*
 * Asks the Messaging web service for updates to a set of user message statuses the caller already
 * holds. The constructor stores the caller's current list, and doAction sends it through a
 * MessagingServiceClient built from the located address and current credentials. getMessages
 * returns the statuses the service gives back. Faults go to sendFailed with a retry verdict taken
 * from their error code.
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
import com.renvaro.services.messaging.UserMessageStatus;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class GetUserMessageUpdatesCommsRequest extends CommsRequest {
    // region Members
    private List<UserMessageStatus> _messages;
    /**
     * The caller's list reference is stored as is and sent in doAction, so changes made to that
     * list before doAction runs are included.
     */
    private List<UserMessageStatus> _currentMessages;
    // endregion

    // region Properties

    public List<UserMessageStatus> getMessages() {
        // Null until doAction succeeds, and still null after a fault.
        return _messages;
    }

    // endregion

    // region Constructor

    public GetUserMessageUpdatesCommsRequest(List<UserMessageStatus> currentMessages) {
        super(ApplicationBase.getGlobalContext().getString(R.string.business_get_message_updates), CommsDirection.Download, 70);
        _currentMessages = currentMessages;
    }

    // endregion

    // region CommsRequest Methods

    @Override
    public void doAction() throws RequestedServiceNotAvailableException, ServiceUnavailableException, InvalidResultException, MalformedURLException {
        // Get the current service address for the Messaging service.
        String urlService = ServiceLocator.Instance.getServiceAddress("Messaging");

        // Connect to web service and get updates
        URL url = new URL(urlService);
        NewUserCredentials credentials = NewAuthenticator.getInstance().getCurrentCredentials();
        String strVendorUserId = credentials.getUserName();
        MessagingServiceClient client = new MessagingServiceClient(url, ConfigSettings.KnownSettings.getKeepAliveHttps(), strVendorUserId, credentials.getPassToken());

        try {
            _messages = client.getUserMessageUpdates(_currentMessages);
        } catch (ServiceFaultException ex) {
            // CommsScheduler decides from the fault's error code whether the failure is marked
            // retryable.
            sendFailed(ex, CommsScheduler.isServiceFaultRetryable(ex.getFault().getErrorCode()));
        }
    }

    // endregion
}
