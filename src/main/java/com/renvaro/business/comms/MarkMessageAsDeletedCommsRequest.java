/*
 * Builds a request that asks the messaging service to mark one message, picked by its UUID, as
 * deleted. The constructor gives the CommsRequest base a localized description, the Request
 * direction and the value 40. When doAction runs, it looks up the "Messaging" address through
 * ServiceLocator and takes the current credentials from the NewAuthenticator singleton. It then
 * calls the client. Missing credentials and service faults are both reported through sendFailed
 * and are not thrown.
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
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.messaging.MessagingServiceClient;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

public class MarkMessageAsDeletedCommsRequest extends CommsRequest {

    /**
     * Id of the message to delete. It is set once by the constructor and passed unchanged to
     * markMessageAsDeleted.
     */
    private UUID _messageId;

    public MarkMessageAsDeletedCommsRequest(UUID messageId) {
        super(ApplicationBase.getGlobalContext().getString(R.string.business_marking_message_as_deleted), CommsDirection.Request, 40);
        _messageId = messageId;
    }

    @Override
    public void doAction() throws RequestedServiceNotAvailableException, ServiceUnavailableException, MalformedURLException {
        URL messagingUrl = new URL(ServiceLocator.Instance.getServiceAddress("Messaging"));
        NewAuthenticator authenticator = NewAuthenticator.getInstance();
        NewUserCredentials userCredentials = authenticator.getCurrentCredentials();
        // With no credentials there is no user name or pass token to sign with. The request is
        // reported as failed and not retryable, and it returns before any client is built.
        if (userCredentials == null) {
            sendFailed(new IllegalStateException("No current credentials"), false);
            return;
        }
        String userName = userCredentials.getUserName();
        MessagingServiceClient messagingServiceClient = new MessagingServiceClient(messagingUrl, ConfigSettings.KnownSettings.getKeepAliveHttps(), userName, userCredentials.getPassToken());
        try {
            messagingServiceClient.markMessageAsDeleted(_messageId);
        } catch (ServiceFaultException sfe) {
            // A fault's error code decides whether the failure is retryable, so one fault code can
            // let the request be retried while another ends it.
            boolean isRetryable = CommsScheduler.isServiceFaultRetryable(sfe.getFault().getErrorCode());
            sendFailed(sfe, isRetryable);
        }
    }
}
