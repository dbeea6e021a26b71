/*
 * Downloads one byte range of a named task resource from the Task Queue web service. The
 * constructor fixes the name, offset and byte count, so doAction needs no setup. It builds a
 * TaskQueueServiceClient from the located address and current credentials and stores the returned
 * bytes, which getData exposes. A service fault is passed to sendFailed as not retryable.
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

public class GetTaskResourceDataCommsRequest extends CommsRequest {

    // region Members

    private byte[] _data;
    private String _name;
    private int _fileOffset;
    private int _numberOfBytes;

    // endregion

    // region Constructor

    public GetTaskResourceDataCommsRequest(String fileName, int offset, int bytesCount) {
        super(ApplicationBase.getGlobalContext().getString(R.string.business_downloading_task_resource), CommsDirection.Download, 80);
        _name = fileName;
        _fileOffset = offset;
        // Offset and count go to getResourceData as given; offset 0 with 512 bytes asks the client
        // for (fileName, 0, 512).
        _numberOfBytes = bytesCount;
    }

    // endregion

    // region CommsRequest Methods

    @Override
    public void doAction() throws RequestedServiceNotAvailableException, ServiceUnavailableException, InvalidResultException, MalformedURLException {
        // Get the current service address for the Task service.
        String urlService = ServiceLocator.Instance.getServiceAddress("Task Queue");

        // Get logged on user credentials
        NewUserCredentials credentials = NewAuthenticator.getInstance().getCurrentCredentials();

        // Create TaskQueueServiceClient object to call TaskQueue WebService
        TaskQueueServiceClient client = new TaskQueueServiceClient(new URL(urlService),
                ConfigSettings.KnownSettings.getKeepAliveHttps(), credentials.getUserName(), credentials.getPassToken());
        try {
            _data = client.getResourceData(_name, _fileOffset, _numberOfBytes);
        } catch (ServiceFaultException ex) {
            sendFailed(ex, false);
        }
    }

    public byte[] getData() {
        // Null until a getResourceData call succeeds; a fault leaves it null.
        return _data;
    }

    // endregion
}
