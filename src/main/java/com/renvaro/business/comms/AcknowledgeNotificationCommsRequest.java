/*
 * Tells the notification service that one notification has been acknowledged, as a queued comms
 * request using the current user's name and pass token. Unlike the message acknowledgement request
 * it catches no service faults, so every exception from the call leaves doAction.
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
import com.renvaro.services.notification.NotificationInfo;
import com.renvaro.services.notification.NotificationServiceClient;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

public class AcknowledgeNotificationCommsRequest extends CommsRequest
{
	private UUID _notificationId;
	
	public AcknowledgeNotificationCommsRequest(NotificationInfo notification)
	{
		super(ApplicationBase.getGlobalContext().getString(R.string.business_acknowledging_notification), CommsDirection.Request, CommsPriority.AcknowledgeNotification);
		// Only the notification's id is kept, so the request does not hold on to the
		// NotificationInfo.
		_notificationId = notification.getId();
	}
	
	@Override
	public void doAction() throws RequestedServiceNotAvailableException, ServiceUnavailableException, InvalidResultException,
			MalformedURLException
	{
		URL url = new URL(ServiceLocator.Instance.getServiceAddress("Notification"));
		NewUserCredentials ebc = NewAuthenticator.getInstance().getCurrentCredentials();
		
		NotificationServiceClient client = new NotificationServiceClient(url, ConfigSettings.KnownSettings.getKeepAliveHttps(), ebc.getUserName(), ebc.getPassToken());
		// When this call throws, CommsRequest.action stops before sendSucceeded, leaving the
		// request unsent for the caller to handle.
		client.acknowledgeNotification(_notificationId);
	}
}
