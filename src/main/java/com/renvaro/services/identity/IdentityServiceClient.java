/*
 * Client for the identity SOAP service, where each public operation follows the same path. It
 * fills a request object, wraps it with createEnvelope and registers the matching response class's
 * mapping on that envelope. It then passes the envelope and the request's SOAP action to a private
 * helper. Blocking helpers call the inherited invoke and unwrap one field of the typed response,
 * while asynchronous helpers attach a processor whose two callbacks route to the success and
 * failure methods at the end of the class. Those methods pack the payload or the Throwable, a
 * succeeded flag and the call's state into a WcfServiceCallResult for the caller's
 * ResponseReceiver, and the two blocking authentication calls turn a fault with error code 54004
 * into NonRetryableAuthException.
 */
package com.renvaro.services.identity;

import org.joda.time.DateTime;

import com.renvaro.services.InvalidResultException;
import com.renvaro.services.ResponseReceiver;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.WcfClientBase;
import com.renvaro.services.WcfServiceCallInfo;
import com.renvaro.services.WcfServiceCallResponseProcessor;
import com.renvaro.services.WcfServiceCallResult;
import com.renvaro.services.WcfSoapEnvelope;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class IdentityServiceClient extends WcfClientBase implements com.renvaro.services.identity.IIdentityService {

    /**
     * Namespace shared by this client's data contracts; NameValuePair and its collection classes
     * read it for their own and their items' namespaces, so changing it changes how those objects
     * serialize.
     */
    static final String Namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Identity";

    /**
     * All four settings go to WcfClientBase; apart from the static namespace, this class declares
     * no fields of its own.
     */
    public IdentityServiceClient(URL baseUrl, boolean compressRequest, String clientIdentifier, String clientVersion) {
        super(baseUrl, compressRequest, clientIdentifier, clientVersion);
    }

    @Override
    public AuthenticationResult authenticate(AuthenticationDetails authenticationDetails) throws InvalidResultException, ServiceFaultException, NonRetryableAuthException {
        try {
            // Add Request To Envelope
            AuthenticateRequest request = new AuthenticateRequest();
            request.setAuthenticationDetails(authenticationDetails);

            // The response mapping is added to the same envelope before invoke so the reply can be
            // read back as AuthenticateResponse; every operation below repeats this
            // request-then-mapping pairing with its own response class.
            WcfSoapEnvelope envelope = createEnvelope(request);
            AuthenticateResponse.addMapping(envelope);

            String soapAction = request.getSoapAction();
            WcfServiceCallInfo<AuthenticateResponse> callInfo = new WcfServiceCallInfo<AuthenticateResponse>(envelope, soapAction);
            // The typed call info makes invoke hand back an AuthenticateResponse directly, with no
            // cast.
            AuthenticateResponse response = invoke(callInfo);
            // A missing response gives null here, not an empty result, so callers must check for
            // it.
            if (response == null)
            {
                return null;
            }
            else {
                return response.getAuthenticationResult();
            }        } catch (ServiceFaultException e) {
            // Only a fault whose detail is present and carries error code 54004 is wrapped in
            // NonRetryableAuthException; a fault with no detail or any other code is rethrown
            // unchanged.
            if(e.getFault() != null && e.getFault().getErrorCode() == 54004) {
                throw new NonRetryableAuthException(e);
            } else{
                throw e;
            }
        }
    }

    @Override
    public String authenticateUser(String userName, String password) throws InvalidResultException, ServiceFaultException, NonRetryableAuthException  {
        try {
            // Add Request To Envelope
            AuthenticateUserRequest request = new AuthenticateUserRequest();
            request.setUserName(userName);
            request.setPassword(password);

            WcfSoapEnvelope envelope = createEnvelope(request);
            AuthenticateUserResponse.addMapping(envelope);

            // The private overload returns an empty string rather than null when no response comes
            // back.
            return this.authenticateUser(envelope, request.getSoapAction());
        } catch (ServiceFaultException e) {
            // Same 54004 translation as authenticate, applied to faults raised while the private
            // overload runs.
            if(e.getFault() != null && e.getFault().getErrorCode() == 54004) {
                throw new NonRetryableAuthException(e);
            } else {
                throw e;
            }
        }
    }

    @Override
    public void authenticateUserAsync(final String userName, final String password, final ResponseReceiver<String> callback) {
        // Add Request To Envelope
        AuthenticateUserRequest request = new AuthenticateUserRequest();
        request.setUserName(userName);
        request.setPassword(password);

        WcfSoapEnvelope envelope = createEnvelope(request);
        AuthenticateUserResponse.addMapping(envelope);

        // This path has no fault translation: any failure reaches the callback as the raw
        // Throwable through processAuthenticateUserFailure.
        this.authenticateUserAsync(envelope, request.getSoapAction(), callback);
    }

    @Override
    public void changePassword(String userName, String oldPassword, String newPassword) throws InvalidResultException {
        // Add Request To Envelope
        ChangePasswordRequest request = new ChangePasswordRequest();
        request.setUserName(userName);
        request.setOldPassword(oldPassword);
        request.setNewPassword(newPassword);

        WcfSoapEnvelope envelope = createEnvelope(request);
        ChangePasswordResponse.addMapping(envelope);

        // Nothing is read from the reply; the change is reported only through invoke returning or
        // throwing.
        this.changePassword(envelope, request.getSoapAction());
    }

    @Override
    public byte[] getEncryptionKey() throws InvalidResultException {
        // Add Request To Envelope
        GetEncryptionKeyRequest request = new GetEncryptionKeyRequest();

        // The request takes no parameters; the key bytes come entirely from the response mapping
        // registered next.
        WcfSoapEnvelope envelope = createEnvelope(request);
        GetEncryptionKeyResponse.addMapping(envelope);

        return this.getEncryptionKey(envelope, request.getSoapAction());
    }

    @Override
    public void getEncryptionKeyAsync(final ResponseReceiver<byte[]> callback) {
        // Add Request To Envelope
        GetEncryptionKeyRequest request = new GetEncryptionKeyRequest();

        WcfSoapEnvelope envelope = createEnvelope(request);
        GetEncryptionKeyResponse.addMapping(envelope);

        this.getEncryptionKeyAsync(envelope, request.getSoapAction(), callback);
    }

    @Override
    public DateTime getPasswordExpiryTime(String userName) throws InvalidResultException {
        // Add Request To Envelope
        GetPasswordExpiryTimeRequest request = new GetPasswordExpiryTimeRequest();
        request.setUserName(userName);

        WcfSoapEnvelope envelope = createEnvelope(request);
        GetPasswordExpiryTimeResponse.addMapping(envelope);

        // Delegates to the public envelope overload, which yields null when no response is
        // returned.
        return this.getPasswordExpiryTime(envelope, request.getSoapAction());
    }

    @Override
    public User getUser(String userName) throws InvalidResultException {
        // Add Request To Envelope
        GetUserRequest request = new GetUserRequest();
        request.setUserName(userName);

        WcfSoapEnvelope envelope = createEnvelope(request);
        GetUserResponse.addMapping(envelope);

        // Returns null when invoke gives no response.
        return this.getUser(envelope, request.getSoapAction());
    }

    @Override
    public void getUserAsync(final String userName, final ResponseReceiver<User> callback) {
        // Add Request To Envelope
        GetUserRequest request = new GetUserRequest();
        request.setUserName(userName);

        WcfSoapEnvelope envelope = createEnvelope(request);
        GetUserResponse.addMapping(envelope);

        this.getUserAsync(envelope, request.getSoapAction(), callback);
    }

    @Override
    public List<Permission> getUserPermissions(String userName) throws InvalidResultException {
        // Add Request To Envelope
        GetUserPermissionsRequest request = new GetUserPermissionsRequest();
        request.setUserName(userName);

        WcfSoapEnvelope envelope = createEnvelope(request);
        GetUserPermissionsResponse.addMapping(envelope);

        // Returns null, not an empty list, when invoke gives no response.
        return this.getUserPermissions(envelope, request.getSoapAction());
    }

    @Override
    public void getUserPermissionsAsync(String userName, final ResponseReceiver<List<Permission>> responseReceiver) {
        // Add Request To Envelope
        GetUserPermissionsRequest request = new GetUserPermissionsRequest();
        request.setUserName(userName);

        WcfSoapEnvelope envelope = createEnvelope(request);
        GetUserPermissionsResponse.addMapping(envelope);

        this.getUserPermissionsAsync(envelope, request.getSoapAction(), responseReceiver);
    }

    @Override
    public List<NameValuePair> getUserProperties(final String userName) throws InvalidResultException {
        // Add Request To Envelope
        GetUserPropertiesRequest request = new GetUserPropertiesRequest();
        request.setUserName(userName);

        WcfSoapEnvelope envelope = createEnvelope(request);
        GetUserPropertiesResponse.addMapping(envelope);

        // Unlike getUser and getUserPermissions, this returns an empty list instead of null when
        // there is no response.
        return this.getUserProperties(envelope, request.getSoapAction());
    }

    @Override
    public void getUserPropertiesAsync(final String userName, final ResponseReceiver<List<NameValuePair>> responseReceiver) {
        // Add Request To Envelope
        GetUserPropertiesRequest request = new GetUserPropertiesRequest();
        request.setUserName(userName);

        WcfSoapEnvelope envelope = createEnvelope(request);
        GetUserPropertiesResponse.addMapping(envelope);

        // Calls the three-argument getUserProperties overload, which is the asynchronous variant
        // even though its name lacks the Async suffix.
        this.getUserProperties(envelope, request.getSoapAction(), responseReceiver);
    }

    @Override
    public void resetPassword(String userName, String newPassword) throws InvalidResultException {
        // Add Request To Envelope
        ResetPasswordRequest request = new ResetPasswordRequest();
        request.setUserName(userName);
        request.setNewPassword(newPassword);

        WcfSoapEnvelope envelope = createEnvelope(request);
        ResetPasswordResponse.addMapping(envelope);

        // The reply is discarded; only an exception from invoke signals a problem.
        this.resetPassword(envelope, request.getSoapAction());
    }

    /**
     * Shared blocking path for getEncryptionKey: invoke, then take the key bytes, or null when no
     * response arrives.
     */
    private byte[] getEncryptionKey(WcfSoapEnvelope envelope, String soapAction) throws InvalidResultException {
        WcfServiceCallInfo<GetEncryptionKeyResponse> callInfo = new WcfServiceCallInfo<GetEncryptionKeyResponse>(envelope, soapAction);
        GetEncryptionKeyResponse response = invoke(callInfo);
        if (response == null)
        {
            return null;
        }
        else
        {
            return response.getEncryptionKey();
        }
    }

    private void getEncryptionKeyAsync(WcfSoapEnvelope envelope, String soapAction, final ResponseReceiver<byte[]> callback) {
        // The processor is attached before invokeAsync so the reply has a handler; its two
        // processResponse overloads split a typed reply from a Throwable and forward each, with
        // the caller's callback, to the matching method.
        WcfServiceCallInfo<GetEncryptionKeyResponse> callInfo = new WcfServiceCallInfo<GetEncryptionKeyResponse>(envelope, soapAction, null);
        callInfo.setProcessor(new WcfServiceCallResponseProcessor<GetEncryptionKeyResponse>() {
            @Override
            public void processResponse(WcfServiceCallInfo<GetEncryptionKeyResponse> callInfo, GetEncryptionKeyResponse response)
            {
                // Qualified with IdentityServiceClient.this because this code runs inside the
                // anonymous processor, not the client.
                IdentityServiceClient.this.processGetEncryptionKeySuccess(callInfo, response, callback);
            }

            @Override
            public void processResponse(WcfServiceCallInfo<GetEncryptionKeyResponse> callInfo, Throwable e)
            {
                IdentityServiceClient.this.processGetEncryptionKeyFailure(callInfo, e, callback);
            }
        });

        this.invokeAsync(callInfo);
    }

    private User getUser(WcfSoapEnvelope envelope, String soapAction) throws InvalidResultException {
        WcfServiceCallInfo<GetUserResponse> callInfo = new WcfServiceCallInfo<GetUserResponse>(envelope, soapAction);
        GetUserResponse response = this.invoke(callInfo);
        if (response == null)
        {
            return null;
        }
        else
        {
            return response.getUser();
        }
    }

    /**
     * Same wiring as getEncryptionKeyAsync, routing GetUserResponse replies and failures to
     * processGetUserSuccess and processGetUserFailure.
     */
    private void getUserAsync(WcfSoapEnvelope envelope, String soapAction, final ResponseReceiver<User> callback) {
        WcfServiceCallInfo<GetUserResponse> callInfo = new WcfServiceCallInfo<GetUserResponse>(envelope, soapAction, null);
        callInfo.setProcessor(new WcfServiceCallResponseProcessor<GetUserResponse>() {
            @Override
            public void processResponse(WcfServiceCallInfo<GetUserResponse> callInfo, GetUserResponse response)
            {
                IdentityServiceClient.this.processGetUserSuccess(callInfo, response, callback);
            }

            @Override
            public void processResponse(WcfServiceCallInfo<GetUserResponse> callInfo, Throwable e)
            {
                IdentityServiceClient.this.processGetUserFailure(callInfo, e, callback);
            }
        });

        this.invokeAsync(callInfo);
    }

    private List<Permission> getUserPermissions(WcfSoapEnvelope envelope, String soapAction) throws InvalidResultException {
        WcfServiceCallInfo<GetUserPermissionsResponse> callInfo = new WcfServiceCallInfo<GetUserPermissionsResponse>(envelope, soapAction);
        GetUserPermissionsResponse response = this.invoke(callInfo);
        if (response == null)
        {
            return null;
        }
        else
        {
            return response.getPermissions();
        }
    }

    /**
     * Same wiring as getEncryptionKeyAsync, for permission lists.
     */
    private void getUserPermissionsAsync(WcfSoapEnvelope envelope, String soapAction, final ResponseReceiver<List<Permission>> callback) {
        WcfServiceCallInfo<GetUserPermissionsResponse> callInfo = new WcfServiceCallInfo<GetUserPermissionsResponse>(envelope, soapAction, null);
        callInfo.setProcessor(new WcfServiceCallResponseProcessor<GetUserPermissionsResponse>() {
            @Override
            public void processResponse(WcfServiceCallInfo<GetUserPermissionsResponse> callInfo, GetUserPermissionsResponse response)
            {
                IdentityServiceClient.this.processGetUserPermissionsSuccess(callInfo, response, callback);
            }

            @Override
            public void processResponse(WcfServiceCallInfo<GetUserPermissionsResponse> callInfo, Throwable e)
            {
                IdentityServiceClient.this.processGetUserPermissionsFailure(callInfo, e, callback);
            }
        });

        this.invokeAsync(callInfo);
    }

    private List<NameValuePair> getUserProperties(WcfSoapEnvelope envelope, String soapAction) throws InvalidResultException {
        WcfServiceCallInfo<GetUserPropertiesResponse> callInfo = new WcfServiceCallInfo<GetUserPropertiesResponse>(envelope, soapAction);
        GetUserPropertiesResponse response = this.invoke(callInfo);
        // A new empty list is returned on no response so callers can iterate without a null check;
        // the asynchronous path has no such substitution.
        if (response == null)
        {
            return new ArrayList<NameValuePair>();
        }
        else
        {
            return response.getUserProperties();
        }
    }

    /**
     * Asynchronous property lookup, wired like getEncryptionKeyAsync but sharing its name with the
     * blocking overload above.
     */
    private void getUserProperties(WcfSoapEnvelope envelope, String soapAction, final ResponseReceiver<List<NameValuePair>> callback) {
        WcfServiceCallInfo<GetUserPropertiesResponse> callInfo = new WcfServiceCallInfo<GetUserPropertiesResponse>(envelope, soapAction, null);
        callInfo.setProcessor(new WcfServiceCallResponseProcessor<GetUserPropertiesResponse>() {
            @Override
            public void processResponse(WcfServiceCallInfo<GetUserPropertiesResponse> callInfo, GetUserPropertiesResponse response)
            {
                IdentityServiceClient.this.processGetUserPropertiesSuccess(callInfo, response, callback);
            }

            @Override
            public void processResponse(WcfServiceCallInfo<GetUserPropertiesResponse> callInfo, Throwable e)
            {
                IdentityServiceClient.this.processGetUserPropertiesFailure(callInfo, e, callback);
            }
        });

        this.invokeAsync(callInfo);
    }

	/**
	 * Public overload that takes a prepared envelope; the one-argument method builds the request
	 * and registers the mapping before calling it.
	 */
	public DateTime getPasswordExpiryTime(WcfSoapEnvelope envelope, String soapAction) throws InvalidResultException {
		WcfServiceCallInfo<GetPasswordExpiryTimeResponse> callInfo = new WcfServiceCallInfo<GetPasswordExpiryTimeResponse>(envelope, soapAction);
		GetPasswordExpiryTimeResponse response = invoke(callInfo);
		// Null response maps to a null expiry time.
		return response == null ? null : response.getExpiryTime();
	}

	/**
	 * Wired like getEncryptionKeyAsync; the pass token is extracted later in
	 * processAuthenticateUserSuccess.
	 */
	private void authenticateUserAsync(WcfSoapEnvelope envelope, String soapAction, final ResponseReceiver<String> callback) {
        WcfServiceCallInfo<AuthenticateUserResponse> callInfo = new WcfServiceCallInfo<AuthenticateUserResponse>(envelope, soapAction, null);
        callInfo.setProcessor(new WcfServiceCallResponseProcessor<AuthenticateUserResponse>() {
            @Override
            public void processResponse(WcfServiceCallInfo<AuthenticateUserResponse> callInfo, AuthenticateUserResponse response)
            {
                IdentityServiceClient.this.processAuthenticateUserSuccess(callInfo, response, callback);
            }

            @Override
            public void processResponse(WcfServiceCallInfo<AuthenticateUserResponse> callInfo, Throwable e)
            {
                IdentityServiceClient.this.processAuthenticateUserFailure(callInfo, e, callback);
            }
        });

        this.invokeAsync(callInfo);
    }
    
	/**
	 * The ResetPasswordResponse returned by invoke is ignored.
	 */
	private void resetPassword(WcfSoapEnvelope envelope, String soapAction) throws InvalidResultException {
		WcfServiceCallInfo<ResetPasswordResponse> callInfo = new WcfServiceCallInfo<ResetPasswordResponse>(envelope, soapAction);
        invoke(callInfo);
	}
	
    /**
     * Public overload that takes a prepared envelope, used by the three-argument changePassword
     * after it registers the response mapping.
     */
    public void changePassword(WcfSoapEnvelope envelope, String soapAction) throws InvalidResultException {
        WcfServiceCallInfo<ChangePasswordResponse> callInfo = new WcfServiceCallInfo<ChangePasswordResponse>(envelope, soapAction);
        invoke(callInfo);
    }

	private String authenticateUser(WcfSoapEnvelope envelope, String soapAction) throws InvalidResultException {
		WcfServiceCallInfo<AuthenticateUserResponse> callInfo = new WcfServiceCallInfo<AuthenticateUserResponse>(envelope, soapAction);
		AuthenticateUserResponse response = this.invoke(callInfo);
		// Null response becomes an empty string, so blocking callers never see null from
		// authenticateUser.
		if (response == null)
		{
			return "";
		}
		else
		{
			return response.getPassToken();
		}
	}

	/**
	 * Builds a successful result with the pass token and the call's state, then delivers it; every
	 * success method below follows this order with its own payload.
	 */
	public void processAuthenticateUserSuccess(WcfServiceCallInfo<AuthenticateUserResponse> callInfo, AuthenticateUserResponse response, ResponseReceiver<String> callback) {
        WcfServiceCallResult<String> result = new WcfServiceCallResult<String>();
        result.setResult(response.getPassToken());
        result.setSucceeded(true);
        result.setUserState(callInfo.getState());
        callback.receiveResponse(result);
	}

	/**
	 * Failure results carry the Throwable and no payload, with succeeded false; the state is still
	 * copied so the receiver can match the result to its call.
	 */
	public void processAuthenticateUserFailure(WcfServiceCallInfo<AuthenticateUserResponse> callInfo, Throwable exception, ResponseReceiver<String> callback) {
        WcfServiceCallResult<String> result = new WcfServiceCallResult<String>();
        result.setException(exception);
        result.setSucceeded(false);
        result.setUserState(callInfo.getState());
        callback.receiveResponse(result);
	}

	/**
	 * Failure counterpart for the asynchronous property lookup, built the same way as the other
	 * failure methods.
	 */
	public void processGetUserPropertiesFailure(WcfServiceCallInfo<GetUserPropertiesResponse> callInfo, Throwable exception, ResponseReceiver<List<NameValuePair>> callback) {
        WcfServiceCallResult<List<NameValuePair>> result = new WcfServiceCallResult<List<NameValuePair>>();
        result.setException(exception);
        result.setSucceeded(false);
        result.setUserState(callInfo.getState());
        callback.receiveResponse(result);
	}

	/**
	 * The list is passed on exactly as the response holds it; no empty-list substitution happens
	 * here.
	 */
	public void processGetUserPropertiesSuccess(WcfServiceCallInfo<GetUserPropertiesResponse> callInfo, GetUserPropertiesResponse response, ResponseReceiver<List<NameValuePair>> callback) {
        WcfServiceCallResult<List<NameValuePair>> result = new WcfServiceCallResult<List<NameValuePair>>();
        result.setResult(response.getUserProperties());
        result.setSucceeded(true);
        result.setUserState(callInfo.getState());
        callback.receiveResponse(result);
	}

	/**
	 * Packs a failed permission lookup the same way as the other failure methods.
	 */
	public void processGetUserPermissionsFailure(WcfServiceCallInfo<GetUserPermissionsResponse> callInfo, Throwable exception, ResponseReceiver<List<Permission>> callback) {
        WcfServiceCallResult<List<Permission>> result = new WcfServiceCallResult<List<Permission>>();
        result.setException(exception);
        result.setSucceeded(false);
        result.setUserState(callInfo.getState());
        callback.receiveResponse(result);
	}

	/**
	 * Passes the response's permission list straight into the result.
	 */
	public void processGetUserPermissionsSuccess(WcfServiceCallInfo<GetUserPermissionsResponse> callInfo, GetUserPermissionsResponse response, ResponseReceiver<List<Permission>> callback) {
        WcfServiceCallResult<List<Permission>> result = new WcfServiceCallResult<List<Permission>>();
        result.setResult(response.getPermissions());
        result.setSucceeded(true);
        result.setUserState(callInfo.getState());
        callback.receiveResponse(result);
	}

	/**
	 * Packs a failed user lookup the same way as the other failure methods.
	 */
	public void processGetUserFailure(WcfServiceCallInfo<GetUserResponse> callInfo, Throwable exception, ResponseReceiver<User> callback) {
        WcfServiceCallResult<User> result = new WcfServiceCallResult<User>();
        result.setException(exception);
        result.setSucceeded(false);
        result.setUserState(callInfo.getState());
        callback.receiveResponse(result);
	}

	/**
	 * Passes the response's User straight into the result.
	 */
	public void processGetUserSuccess(WcfServiceCallInfo<GetUserResponse> callInfo, GetUserResponse response, ResponseReceiver<User> callback) {
        WcfServiceCallResult<User> result = new WcfServiceCallResult<User>();
        result.setResult(response.getUser());
        result.setSucceeded(true);
        result.setUserState(callInfo.getState());
        callback.receiveResponse(result);
	}

	/**
	 * Packs a failed key request the same way as the other failure methods.
	 */
	public void processGetEncryptionKeyFailure(WcfServiceCallInfo<GetEncryptionKeyResponse> callInfo, Throwable exception, ResponseReceiver<byte[]> callback) {
        WcfServiceCallResult<byte[]> result = new WcfServiceCallResult<byte[]>();
        result.setException(exception);
        result.setSucceeded(false);
        result.setUserState(callInfo.getState());
        callback.receiveResponse(result);
	}

	/**
	 * The key bytes are handed to the receiver as the response returns them.
	 */
	public void processGetEncryptionKeySuccess(WcfServiceCallInfo<GetEncryptionKeyResponse> callInfo, GetEncryptionKeyResponse response, ResponseReceiver<byte[]> callback) {
        WcfServiceCallResult<byte[]> result = new WcfServiceCallResult<byte[]>();
        result.setResult(response.getEncryptionKey());
        result.setSucceeded(true);
        result.setUserState(callInfo.getState());
        callback.receiveResponse(result);
	}
}
