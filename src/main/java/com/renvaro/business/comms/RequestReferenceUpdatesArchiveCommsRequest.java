/*
 * Downloads the reference data archive for a given list of manifest items as one byte array.
 * doAction looks up the "Reference Data" address, requires current credentials, and calls
 * getReferenceUpdatesArchive. The bytes are kept for getArchiveData. Missing credentials raise
 * AuthenticationException to the caller. A service fault is reported through sendFailed as not
 * retryable.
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
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.services.InvalidResultException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.referencedata.ManifestItem;
import com.renvaro.services.referencedata.ReferenceDataServiceClient;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * Request to fetch reference data archive.
 */
public class RequestReferenceUpdatesArchiveCommsRequest extends CommsRequest {

    private List<ManifestItem> _requestedFiles;
    /**
     * Null until doAction gets a reply. The value is whatever array the client returns.
     */
    private byte[] _archiveData;

    /**
     * Constructor.
     */
    public RequestReferenceUpdatesArchiveCommsRequest(List<ManifestItem> requestedFiles) {
        super(ApplicationBase.getGlobalContext().getString(R.string.business_requesting_reference_updates), CommsDirection.Request, 40);
        setConnectOnSend(true);
        _requestedFiles = requestedFiles;
    }

    @Override
    public void doAction() throws AuthenticationException, RequestedServiceNotAvailableException, ServiceUnavailableException, InvalidResultException, MalformedURLException {
        try {
            String serviceUrl = ServiceLocator.Instance.getServiceAddress("Reference Data");
            NewAuthenticator authenticator = NewAuthenticator.getInstance();
            NewUserCredentials userCredentials = authenticator.getCurrentCredentials();
            // AuthenticationException is not a ServiceFaultException, so the catch below skips it
            // and it leaves doAction.
            if (userCredentials == null) {
                throw new AuthenticationException();
            }

            ReferenceDataServiceClient referenceDataServiceClient = new ReferenceDataServiceClient(new URL(serviceUrl), ConfigSettings.KnownSettings.getKeepAliveHttps(), userCredentials.getUserName(), userCredentials.getPassToken());
            _archiveData = referenceDataServiceClient.getReferenceUpdatesArchive(_requestedFiles);
        } catch (ServiceFaultException sfe) {
            // Every service fault here is reported as not retryable, whatever its error code,
            // unlike the messaging requests.
            sendFailed(sfe, false);
        }
    }

    /**
     * Get the byte array of data.
     */
    public byte[] getArchiveData() {
        // Returns the stored array itself, not a copy, so changes by the caller show up in this
        // request.
        return _archiveData;
    }
}
