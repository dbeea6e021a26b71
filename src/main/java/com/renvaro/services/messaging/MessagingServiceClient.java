/*
 * Sends messaging operations to a SOAP endpoint. Each call builds a request object, fills its one
 * parameter, wraps it with createEnvelope from the base class and invokes it under the request's
 * SOAP action. The three one-way calls ignore any reply. The two queries also register their
 * response mappings on the envelope before invoking, so the reply parses into a typed response
 * object. They return that object's list, or null when invoke yields no response.
 */
package com.renvaro.services.messaging;

import com.renvaro.services.InvalidResultException;
import com.renvaro.services.WcfClientBase;
import com.renvaro.services.WcfServiceCallInfo;
import com.renvaro.services.WcfSoapEnvelope;

import java.net.URL;
import java.util.List;
import java.util.UUID;

public class MessagingServiceClient extends WcfClientBase implements
		IMessagingService {
	
	/**
	 * Package-visible and not final; each request and response class above reads it for its
	 * element namespace and SOAP action.
	 */
	static String MessagingNamespace = "http://schemas.vendor.example/2009/01/Mobile";
	
	public MessagingServiceClient(URL endPoint, boolean preAuthenticate, String userName, String password) {
		super(endPoint, preAuthenticate, userName, password);
	}

	@Override
	public void acknowledgeMessages(List<UUID> messageIds) {
		AcknowledgeMessagesRequest request = new AcknowledgeMessagesRequest();
		request.setMessageIds(messageIds);
		invoke(createEnvelope(request), request.getSoapAction());
	}

	@Override
	public void markMessageAsDeleted(UUID id) {
		MarkMessageAsDeletedRequest request = new MarkMessageAsDeletedRequest();
		request.setId(id);
		invoke(createEnvelope(request), request.getSoapAction());
	}

	@Override
	public void markMessageAsRead(UUID id) {
		MarkMessageAsReadRequest request = new MarkMessageAsReadRequest();
		request.setId(id);
		invoke(createEnvelope(request), request.getSoapAction());
	}

	@Override
	public List<UserMessageStatus> getUserMessageUpdates(List<UserMessageStatus> currentMessages) throws InvalidResultException {
		GetUserMessageUpdatesRequest request = new GetUserMessageUpdatesRequest();
		request.setCurrentMessages(new UserMessageStatusArray(currentMessages));
		
		WcfSoapEnvelope env = this.createEnvelope(request);
		// Registered after the envelope exists and before invoke, so the parser knows the response
		// and result element types.
		GetUserMessageUpdatesResponse.addMapping(env);
		
		return getUserMessageUpdates(env, request.getSoapAction());
	}
	
	private List<UserMessageStatus> getUserMessageUpdates(WcfSoapEnvelope env,
			String soapAction) throws InvalidResultException {
		// The response type is inferred from the assignment target through the generic call info.
		GetUserMessageUpdatesResponse response=invoke(new WcfServiceCallInfo<>(env, soapAction));
		
		if (response == null)
			return null;
		
		return response.getMessages();
	}
	
	@Override
	public List<UserMessage> getUserMessages(List<UUID> messageIds) throws InvalidResultException {
		GetUserMessagesRequest request = new GetUserMessagesRequest();
		request.setMessageIds(messageIds);
		
		WcfSoapEnvelope env = this.createEnvelope(request);
		GetUserMessagesResponse.addMapping(env);
		
		return getUserMessages(env, request.getSoapAction());
	}
	
	public List<UserMessage> getUserMessages(WcfSoapEnvelope env,
			String soapAction) throws InvalidResultException {
		GetUserMessagesResponse response=invoke(new WcfServiceCallInfo<>(env, soapAction));
		
		if (response == null)
			return null;
		
		return response.getUserMessages();
	}
}
