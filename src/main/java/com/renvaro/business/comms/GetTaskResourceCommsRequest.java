/*
 * Looks up a task resource on the Task Queue web service and records the int the service returns,
 * exposed through getSize. doAction first calls getResourceWithSearchString with the resource name
 * and the file name. If that fault carries error code 50012, it falls back to getResource with the
 * name alone. Every other fault, and any fault from the fallback, goes to sendFailed as not
 * retryable.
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
import com.renvaro.services.taskqueue.TaskQueueServiceClient;

import java.net.MalformedURLException;
import java.net.URL;

public class GetTaskResourceCommsRequest extends CommsRequest
{
    // region Members
    private int _size;
    /**
     * _searchString holds the fileName constructor argument, and _name identifies the resource in
     * both service calls.
     */
    private String _searchString, _name;

    // endregion

    // region Properties

    public int getSize()
    {
        // 0 until one of the two service calls succeeds.
        return _size;
    }

    // endregion

    // region Constructor

    public GetTaskResourceCommsRequest(String name, String fileName)
    {
        super(ApplicationBase.getGlobalContext().getString(R.string.business_downloading_task_resource),
                CommsDirection.Download, 80);
        _name = name;
        _searchString = fileName;
    }

    // endregion

    // region CommsRequest Methods

    @Override
    public void doAction() throws RequestedServiceNotAvailableException, ServiceUnavailableException, InvalidResultException, MalformedURLException
    {
        // Get the current service address for the Task service.
        String urlService = ServiceLocator.Instance.getServiceAddress("Task Queue");

        // Get logged on user credentials
        NewUserCredentials credentials = NewAuthenticator.getInstance().getCurrentCredentials();

        // Create TaskQueueServiceClient object to call TaskQueue WebService
        TaskQueueServiceClient client = new TaskQueueServiceClient(new URL(urlService), ConfigSettings.KnownSettings.getKeepAliveHttps(),
                credentials.getUserName(), credentials.getPassToken());
        try
        {
            // If this throws a fault without details, getFault() is null, so the code skips the
            // fallback and goes straight to sendFailed.
            _size = client.getResourceWithSearchString(_name, _searchString);
        } catch (ServiceFaultException ex)
        {
            // 50012 - fall back to getResource()
            if( ex.getFault() != null &&
                ex.getFault().getErrorCode() == 50012)
            {
                // Reached only for error code 50012; the search string is dropped and only the
                // name is sent.
                try
                {
                    _size = client.getResource(_name);
                } catch (ServiceFaultException e)
                {
                    sendFailed(e, false);
                }
            }
            else
                sendFailed(ex, false);
        }
    }

    // endregion
}
