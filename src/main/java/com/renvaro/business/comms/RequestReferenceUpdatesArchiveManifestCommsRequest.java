/*
 * Asks the reference data service for the manifest describing an archive of the requested files.
 * The result is a single ManifestItem, read afterwards through getManifestResponse. doAction
 * follows the same order as the archive request: look up the "Reference Data" address, require
 * credentials, build the client, then call. Missing credentials throw AuthenticationException.
 * Service faults are reported through sendFailed as never retryable.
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
 * Request to fetch reference data archive manifest.
 */
public class RequestReferenceUpdatesArchiveManifestCommsRequest extends CommsRequest {

    private List<ManifestItem> _requestedFiles;
    /**
     * Single manifest item covering the whole requested list. It stays null until a call succeeds.
     */
    private ManifestItem _manifestResponse;

    /**
     * Constructor.
     */
    public RequestReferenceUpdatesArchiveManifestCommsRequest(List<ManifestItem> requestedFiles) {
        super(ApplicationBase.getGlobalContext().getString(R.string.business_requesting_reference_updates),
            CommsDirection.Request, 40);
        setConnectOnSend(true);
        _requestedFiles = requestedFiles;
    }

    @Override
    public void doAction()
        throws AuthenticationException, RequestedServiceNotAvailableException, ServiceUnavailableException,
        InvalidResultException, MalformedURLException {
        try {
            String serviceUrl = ServiceLocator.Instance.getServiceAddress("Reference Data");
            NewAuthenticator authenticator = NewAuthenticator.getInstance();
            NewUserCredentials userCredentials = authenticator.getCurrentCredentials();
            // Without credentials doAction throws instead of calling sendFailed, so the caller
            // sees an AuthenticationException.
            if (userCredentials == null) {
                throw new AuthenticationException();
            }

            ReferenceDataServiceClient referenceDataServiceClient =
                new ReferenceDataServiceClient(new URL(serviceUrl), ConfigSettings.KnownSettings.getKeepAliveHttps(),
                    userCredentials.getUserName(), userCredentials.getPassToken());
            // The list passed to the constructor is sent as is. An empty list still produces a
            // call.
            _manifestResponse = referenceDataServiceClient.getReferenceUpdatesArchiveManifest(_requestedFiles);
        } catch (ServiceFaultException sfe) {
            // Not retryable for any fault code. The manifest response keeps its previous value.
            sendFailed(sfe, false);
        }
    }

    /**
     * Null if doAction has not run or ended in a fault.
     */
    public ManifestItem getManifestResponse() {
        return _manifestResponse;
    }
}
