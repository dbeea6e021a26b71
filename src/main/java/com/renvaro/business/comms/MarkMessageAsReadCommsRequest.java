/*
 * Asks the messaging service to mark one message as read. The steps match the delete request: look
 * up the "Messaging" address, build a MessagingServiceClient from the current user's name and pass
 * token, and call markMessageAsRead. A ServiceFaultException from the call becomes a sendFailed
 * report. Any other exception propagates out of doAction.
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

/**
 * Request to mark a message as read.
 */
public class MarkMessageAsReadCommsRequest extends CommsRequest {

    /**
     * Id of the message to mark as read. It is fixed at construction.
     */
    private UUID _messageId;

    public MarkMessageAsReadCommsRequest(UUID messageId) {
        super(ApplicationBase.getGlobalContext().getString(R.string.business_marking_message_as_read), CommsDirection.Request, 40);
        _messageId = messageId;
    }

    @Override
    public void doAction() throws RequestedServiceNotAvailableException, ServiceUnavailableException, MalformedURLException {
        URL messagingUrl = new URL(ServiceLocator.Instance.getServiceAddress("Messaging"));
        NewAuthenticator authenticator = NewAuthenticator.getInstance();
        NewUserCredentials userCredentials = authenticator.getCurrentCredentials();
        // The client is authenticated with the credential's user name and pass token, so the
        // caller needs no login details of its own.
        String userName = userCredentials.getUserName();
        MessagingServiceClient messagingServiceClient = new MessagingServiceClient(messagingUrl, ConfigSettings.KnownSettings.getKeepAliveHttps(), userName, userCredentials.getPassToken());
        try {
            messagingServiceClient.markMessageAsRead(_messageId);
        } catch (ServiceFaultException sfe) {
            // The retry decision comes from the fault's error code through CommsScheduler, so only
            // codes that method accepts lead to a retryable failure.
            boolean isRetryable = CommsScheduler.isServiceFaultRetryable(sfe.getFault().getErrorCode());
            sendFailed(sfe, isRetryable);
        }
    }
}
