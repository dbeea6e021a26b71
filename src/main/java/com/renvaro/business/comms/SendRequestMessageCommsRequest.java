/*
 * Sends a task message to the back office and keeps the TaskData reply. doAction picks one of
 * three paths. If someone is logged in, or anonymous tasks are not allowed, it uses the task queue
 * service with the current credentials. Otherwise it finds the registration service through
 * discovery and sends anonymously. On that anonymous path, a tenant id decides between a plain
 * request and a customer request. A service fault on any path is reported through sendFailed as
 * not retryable.
 */
package com.renvaro.business.comms;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.AuthenticationException;
import com.renvaro.business.R;
import com.renvaro.business.RequestedServiceNotAvailableException;
import com.renvaro.business.ServiceLocator;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.auth.NewUserCredentials;
import com.renvaro.business.config.ConfigSettings;
import com.renvaro.common.StringUtility;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.services.InvalidResultException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.discovery.DiscoveryServiceClient;
import com.renvaro.services.registration.RegistrationServiceClient;
import com.renvaro.services.taskqueue.TaskData;
import com.renvaro.services.taskqueue.TaskMessage;
import com.renvaro.services.taskqueue.TaskQueueServiceClient;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Communications request for sending the task message to the back office.
 */
public class SendRequestMessageCommsRequest extends CommsRequest {

    /**
     * Used only on the anonymous path. If null or empty, sendRequest is chosen. Otherwise
     * sendCustomerRequest gets this id.
     */
    private String _tenantId;
    private TaskMessage _taskMessage;
    private TaskData _data;

    public SendRequestMessageCommsRequest(TaskMessage message, String tenantId) {
        super(ApplicationBase.getGlobalContext().getString(R.string.business_sending_request,
            message.getMappingName()), CommsDirection.Request, 90);
        setConnectOnSend(true);
        _taskMessage = message;
        _tenantId = tenantId;
    }

    @Override
    public void doAction()
        throws AuthenticationException, RequestedServiceNotAvailableException, ServiceUnavailableException,
                   InvalidResultException, MalformedURLException {
        NewAuthenticator authenticator = NewAuthenticator.getInstance();
        NewUserCredentials userCredentials = authenticator.getCurrentCredentials();

        TaskQueueServiceClient taskQueueServiceClient = null;
        RegistrationServiceClient selfServiceRegistrationService = null;
        // Example: nobody logged in and anonymous tasks allowed makes the condition false, so the
        // registration path is taken. Being logged in makes it true whatever the anonymous
        // setting.
        if (authenticator.isLoggedIn() || !authenticator.isAnonymousTaskAllowed()) {
            // With no one signed in and anonymous tasks not allowed there are no credentials.
            if (userCredentials == null) {
                throw new AuthenticationException();
            }
            String taskQueueUrl = ServiceLocator.Instance
                .getServiceAddress("Task Queue");
            URL url = new URL(taskQueueUrl);
            String userName = userCredentials.getUserName();
            taskQueueServiceClient = new TaskQueueServiceClient(url,
                ConfigSettings.KnownSettings.getKeepAliveHttps(), userName, userCredentials.getPassToken());
        } else {
            // This lookup happens outside the try, so its InvalidResultException or
            // MalformedURLException propagates and is not reported through sendFailed.
            selfServiceRegistrationService = getSelfServiceRegistrationService();
        }

        try {
            // Exactly one of the two clients is non-null at this point, so the null test is enough
            // to choose the path.
            if (taskQueueServiceClient != null) {
                _data = taskQueueServiceClient.sendRequest(_taskMessage);
            } else if (StringUtility.isNullOrEmpty(_tenantId)) {
                _data = selfServiceRegistrationService.sendRequest(_taskMessage);

            } else {
                _data = selfServiceRegistrationService.sendCustomerRequest(_taskMessage, _tenantId);
            }
        } catch (ServiceFaultException sfe) {
            // The fault is always marked not retryable, and _data keeps its previous value.
            sendFailed(sfe, false);
        }
    }

    /**
     * Finds the registration service address by asking the discovery service at the current
     * service configuration's URL. It returns a client built without user credentials, which the
     * anonymous path needs.
     */
    private RegistrationServiceClient getSelfServiceRegistrationService()
        throws InvalidResultException, MalformedURLException {
        URL currentBusinessUrl =
            ServiceLocator.Instance.getCurrentServiceConfiguration().getServiceUrl();
        // Each call makes a new discovery client and a new network lookup. Nothing is cached
        // between runs.
        DiscoveryServiceClient discoveryServiceClient = new DiscoveryServiceClient(currentBusinessUrl, false);
        String registrationServiceUrl = discoveryServiceClient.getServiceAddress("Registration");
        URL url = new URL(registrationServiceUrl);
        return new RegistrationServiceClient(url, false);
    }

    /**
     * Get the resulting task data.
     */
    public TaskData getData() {
        return _data;
    }
}
