/*
 * Implements the notification operations over SOAP. Each one builds a request object, wraps it in
 * an envelope from the base class, registers the reply type on that envelope where there is one,
 * and invokes the service with the request's SOAP action. Registration must happen before invoke
 * so the reply element can be mapped to its response class. Only the two operations that return
 * data read the response: acknowledge and register discard it, and cancelWait registers no mapping
 * and uses the two-argument invoke without a call-info object.
 */
package com.renvaro.services.notification;

import com.renvaro.services.InvalidResultException;
import com.renvaro.services.WcfClientBase;
import com.renvaro.services.WcfServiceCallInfo;
import com.renvaro.services.WcfSoapEnvelope;

import java.net.URL;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class NotificationServiceClient extends WcfClientBase implements INotificationService {

	/**
	 * The connection settings are passed unchanged to WcfClientBase.
	 */
	public NotificationServiceClient(final URL serviceAddress, final boolean requiresClientsideAuthentication,
			final String serviceUserName, final String servicePassword) {
		super(serviceAddress, requiresClientsideAuthentication, serviceUserName, servicePassword);
	}

	@Override
	public void acknowledgeNotification(final UUID notificationId)
			throws InvalidResultException {
		final AcknowledgeNotificationRequest request = new AcknowledgeNotificationRequest();
		request.setNotificationId(notificationId);
		final WcfSoapEnvelope envelope = createEnvelope(request);
		AcknowledgeNotificationResponse.addMapping(envelope);
		acknowledgeNotification(envelope, request.getSoapAction());
	}

	@Override
	public void cancelWait() {
		final CancelWaitRequest request = new CancelWaitRequest();
		final WcfSoapEnvelope envelope = createEnvelope(request);
		cancelWait(envelope, request.getSoapAction());
	}

	@Override
	public List<NotificationDetails> getOutstandingNotificationsForUser(final String userName)
			throws InvalidResultException {
		final GetOutstandingNotificationsForUserRequest request =
			new GetOutstandingNotificationsForUserRequest();
		request.setUserName(userName);
		final WcfSoapEnvelope envelope = createEnvelope(request);
		GetOutstandingNotificationsForUserResponse.addMapping(envelope);
		final WcfServiceCallInfo callInfo = new WcfServiceCallInfo(envelope, request.getSoapAction());
		final GetOutstandingNotificationsForUserResponse response =
			(GetOutstandingNotificationsForUserResponse)invoke(callInfo);
		// A null response is passed through as null. Otherwise getNotifications never returns
		// null, so an empty reply gives an empty list.
		return response == null ? null : response.getNotifications();
	}

	@Override
	public void registerExternalNotificationClient(final String clientId)
			throws InvalidResultException {
		final RegisterExternalNotificationClientRequest request =
			new RegisterExternalNotificationClientRequest();
		request.setClientID(clientId);
		final WcfSoapEnvelope envelope = createEnvelope(request);
		RegisterExternalNotificationClientResponse.addMapping(envelope);
		registerExternalNotificationClient(envelope, request.getSoapAction());
	}

	@Override
	public NotificationWaitResult waitForNotification(final int maximumWaitTime)
			throws InvalidResultException {
		final WaitForNotificationRequest request = new WaitForNotificationRequest(maximumWaitTime);
		final WcfSoapEnvelope envelope = createEnvelope(request);
		WaitForNotificationResponse.addMapping(envelope);
		// The call timeout is the requested wait plus 10 seconds, converted to milliseconds. For
		// example, 30 gives 40 seconds, which is 40000 ms, so the call outlasts the wait it asks
		// for by 10 seconds.
		final WcfServiceCallInfo callInfo =
			new WcfServiceCallInfo(
				envelope,
				request.getSoapAction(),
				(int)TimeUnit.SECONDS.toMillis(maximumWaitTime + 10));
		final WaitForNotificationResponse response = (WaitForNotificationResponse)invoke(callInfo);
		return response.getNotificationWaitResult();
	}

	private void acknowledgeNotification(final WcfSoapEnvelope envelope, final String soapAction)
			throws InvalidResultException {
		// The result of invoke is not read; only an InvalidResultException thrown by invoke
		// reaches the caller.
		final WcfServiceCallInfo callInfo = new WcfServiceCallInfo(envelope, soapAction);
		invoke(callInfo);
	}

	private void cancelWait(final WcfSoapEnvelope envelope, final String soapAction) {
		invoke(envelope, soapAction);
	}

	private void registerExternalNotificationClient(final WcfSoapEnvelope envelope, final String soapAction)
			throws InvalidResultException {
		final WcfServiceCallInfo callInfo = new WcfServiceCallInfo(envelope, soapAction);
		invoke(callInfo);
	}

}
