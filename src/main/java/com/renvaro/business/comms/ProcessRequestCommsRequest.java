/*
 * Sends a named request and its data to the integration workflow service and keeps the string the
 * service returns. A caller builds the request, lets it run through doAction, and afterwards reads
 * getResult. The service client is signed with the current user's credentials and gets the current
 * time as a timestamp. A service fault goes to sendFailed with a retry flag based on its error
 * code, and the result then stays as it was.
 */
package com.renvaro.business.comms;

import org.joda.time.DateTime;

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
import com.renvaro.services.integrationworkflow.IntegrationWorkflowServiceClient;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Request to process a named request on the integration workflow service.
 */
public class ProcessRequestCommsRequest extends CommsRequest {

    private String _requestName;
    private String _requestData;
    /**
     * Holds null until doAction completes a processRequest call without a fault. A failed run
     * leaves any earlier value in place.
     */
    private String _result;

    /**
     * Constructor.
     */
    public ProcessRequestCommsRequest(String requestName, String requestData) {
        super(ApplicationBase.getGlobalContext().getString(R.string.business_process_request), CommsDirection.Request, 90);
        // Sets the base class's connect-on-send flag. The messaging requests do not set this flag.
        setConnectOnSend(true);
        _requestName = requestName;
        _requestData = requestData;
    }

    /**
     * Get result.
     */
    public String getResult() {
        return _result;
    }

    /**
     * Sends the request to the integration workflow service and stores the result.
     */
    @Override
    public void doAction() throws RequestedServiceNotAvailableException, ServiceUnavailableException, InvalidResultException, MalformedURLException {

        URL integrationWorkflowUrl = new URL(ServiceLocator.Instance.getServiceAddress("Integration Workflow"));
        NewAuthenticator authenticator = NewAuthenticator.getInstance();
        NewUserCredentials userCredentials = authenticator.getCurrentCredentials();
        String userName = userCredentials.getUserName();
        IntegrationWorkflowServiceClient integrationWorkflowServiceClient = new IntegrationWorkflowServiceClient(integrationWorkflowUrl, ConfigSettings.KnownSettings.getKeepAliveHttps(), userName, userCredentials.getPassToken());
        try {
            // new DateTime() is the current local time, so each run passes the moment it was sent,
            // not the moment the request was built.
            _result = integrationWorkflowServiceClient.processRequest(_requestName, _requestData, new DateTime());
        } catch (ServiceFaultException sfe) {
            // Fault codes that CommsScheduler accepts mark the failure as retryable. All other
            // fault codes end it.
            boolean isRetryable = CommsScheduler.isServiceFaultRetryable(sfe.getFault().getErrorCode());
            sendFailed(sfe, isRetryable);
        }
    }
}
