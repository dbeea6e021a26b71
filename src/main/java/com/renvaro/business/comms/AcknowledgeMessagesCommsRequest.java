/*
 * Sends acknowledgement of a list of message ids to the messaging service as a queued comms
 * request, signed with the current user's name and pass token. A service fault is recorded on the
 * request through sendFailed, with retry allowed only if CommsScheduler judges the error code
 * retryable. Any other exception leaves doAction and reaches the caller of action.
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
import java.util.List;
import java.util.UUID;

public class AcknowledgeMessagesCommsRequest extends CommsRequest
{
	private List<UUID> _messageIds;
	
	public AcknowledgeMessagesCommsRequest(List<UUID> messageIds)
	{
		super(ApplicationBase.getGlobalContext().getString(R.string.business_acknowledge_messages), CommsDirection.Request, CommsPriority.AcknowledgeMessage);
		_messageIds = messageIds;
	}

	@Override
	public void doAction() throws RequestedServiceNotAvailableException, ServiceUnavailableException,
			MalformedURLException
	{
		// The address comes from the service entry named "Messaging"; if it is not a valid URL,
		// MalformedURLException leaves doAction before any call is made.
		URL url = new URL(ServiceLocator.Instance.getServiceAddress("Messaging"));
		NewUserCredentials ebc = NewAuthenticator.getInstance().getCurrentCredentials();
		
		String name = ebc.getUserName();

		MessagingServiceClient client = new MessagingServiceClient(url, ConfigSettings.KnownSettings.getKeepAliveHttps(), name,
				ebc.getPassToken());
		try
		{
			client.acknowledgeMessages(_messageIds);
		}
		catch (ServiceFaultException ex)
		{
			// With sendFailed called, CommsRequest.action finds _exception set and does not call
			// sendSucceeded.
			boolean canRetry = CommsScheduler.isServiceFaultRetryable(ex.getFault().getErrorCode());
			sendFailed(ex, canRetry);
		}
	}
}
