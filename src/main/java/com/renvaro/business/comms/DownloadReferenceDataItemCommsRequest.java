/*
 * Downloads one whole named file from the Reference Data web service in a single call. doAction
 * looks up the service address, takes the current user's name and pass token, builds a
 * ReferenceDataServiceClient and stores the returned bytes. getFileContent then hands those bytes
 * out, so doAction must run first. A service fault is reported through sendFailed rather than
 * thrown.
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
import com.renvaro.services.referencedata.ReferenceDataServiceClient;

import java.net.MalformedURLException;
import java.net.URL;

public class DownloadReferenceDataItemCommsRequest extends CommsRequest {
    // region Members
    private String _fileName;
    /**
     * Null until doAction completes a successful getItem call, and still null after a service
     * fault.
     */
    private byte[] _fileContent;


    // endregion

    // region Constructor

    public DownloadReferenceDataItemCommsRequest(String fileName) {
        // The description comes from a localized string resource, the direction is Download and
        // the third CommsRequest argument is 40.
        super(ApplicationBase.getGlobalContext().getString(R.string.business_downloading_reference_data_item), CommsDirection.Download, 40);
        _fileName = fileName;
    }

    // endregion

    // region CommsRequest Methods

    @Override
    public void doAction() throws RequestedServiceNotAvailableException, ServiceUnavailableException, InvalidResultException, MalformedURLException {
        // Get the current service address for the Reference Data service.
        String urlService = ServiceLocator.Instance.getServiceAddress("Reference Data");

        // Get logged on user name, password and token 
        NewUserCredentials credentials = NewAuthenticator.getInstance().getCurrentCredentials();

        // Create ReferenceDataServiceClient object to call ReferenceData WebService
        ReferenceDataServiceClient client = new ReferenceDataServiceClient(new URL(urlService), ConfigSettings.KnownSettings.getKeepAliveHttps(), credentials.getUserName(), credentials.getPassToken());

        try {
            _fileContent = client.getItem(_fileName);
        } catch (ServiceFaultException ex) {
            // Passes false where other requests pass the verdict of
            // CommsScheduler.isServiceFaultRetryable, so every fault here is reported as not
            // retryable. Other exceptions, such as a MalformedURLException from a bad service
            // address, propagate out of doAction to its caller.
            sendFailed(ex, false);
        }
    }

    // endregion

    // region public Methods

    public byte[] getFileContent() {
        return _fileContent;
    }

    // endregion
}
