/*
 * Registers an external notification client id with the notification service. The id is stored at
 * construction. doAction looks up the "Notification" address, signs a NotificationServiceClient
 * with the current user's name and pass token, and sends the id. This request catches no
 * exceptions, so any failure from the lookup, URL parsing or the call leaves doAction to its
 * caller.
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
import com.renvaro.services.notification.NotificationServiceClient;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Communications request for registering an external notification client.
 */
public class RegisterExternalNotificationClientCommsRequest extends CommsRequest {

    /**
     * Client id sent to the notification service unchanged.
     */
    private String _clientId;

    public RegisterExternalNotificationClientCommsRequest(String clientId) {
        super(ApplicationBase.getGlobalContext().getString(R.string.business_registering_external_notification_client),
            CommsDirection.Request, 60);
        _clientId = clientId;
    }

    @Override
    public void doAction()
        throws RequestedServiceNotAvailableException, ServiceUnavailableException, InvalidResultException,
        MalformedURLException {
        URL notificationUrl =
            new URL(ServiceLocator.Instance.getServiceAddress("Notification"));
        NewAuthenticator authenticator = NewAuthenticator.getInstance();
        NewUserCredentials userCredentials = authenticator.getCurrentCredentials();

        // The credential's user name and pass token authenticate the call. The keep-alive setting
        // comes from ConfigSettings.
        NotificationServiceClient notificationServiceClient =
            new NotificationServiceClient(notificationUrl, ConfigSettings.KnownSettings.getKeepAliveHttps(),
                userCredentials.getUserName(), userCredentials.getPassToken());
        // Nothing is stored from this call, so a successful run leaves no result on the request.
        notificationServiceClient.registerExternalNotificationClient(_clientId);
    }
}
