/*
 * Fetches the outstanding notifications for the logged-on user from the Notification web service.
 * doAction resolves the service address and builds a NotificationServiceClient with the current
 * user name and pass token. It then asks for that same user's notifications, and getNotifications
 * returns the list afterwards. Faults go to sendFailed with a retry decision taken from the
 * fault's error code.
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
import com.renvaro.services.notification.NotificationDetails;
import com.renvaro.services.notification.NotificationServiceClient;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class GetOutstandingNotificationsCommsRequest extends CommsRequest {
    // region Members
    private List<NotificationDetails> _notifications;
    // endregion

    // region Properties
    public List<NotificationDetails> getNotifications() {
        // Null before doAction succeeds and after a service fault.
        return _notifications;
    }
    // endregion

    // region Constructor
    public GetOutstandingNotificationsCommsRequest() {
        // Uses Request rather than Download as the direction, with 40 as the third CommsRequest
        // argument.
        super(ApplicationBase.getGlobalContext().getString(R.string.business_get_outstanding_notifications), CommsDirection.Request, 40);
    }
    // endregion

    // region CommsRequest Methods
    @Override
    public void doAction() throws RequestedServiceNotAvailableException, ServiceUnavailableException, InvalidResultException, MalformedURLException {
        // Get the current service address for the Notification service.
        String urlService = ServiceLocator.Instance.getServiceAddress("Notification");

        // Connect to web service and get outstanding notifications
        URL mNotificationUrl = new URL(urlService);
        NewUserCredentials credentials = NewAuthenticator.getInstance().getCurrentCredentials();
        // The one user name serves both to authenticate the client and as the user whose
        // notifications are fetched.
        String userName = credentials.getUserName();
        NotificationServiceClient client = new NotificationServiceClient(mNotificationUrl, ConfigSettings.KnownSettings.getKeepAliveHttps(), userName, credentials.getPassToken());

        try {
            _notifications = client.getOutstandingNotificationsForUser(userName);
        } catch (ServiceFaultException ex) {
            // CommsScheduler.isServiceFaultRetryable decides from the error code whether this
            // failure is marked retryable.
            sendFailed(ex, CommsScheduler.isServiceFaultRetryable(ex.getFault().getErrorCode()));
        }
    }
    // endregion
}
