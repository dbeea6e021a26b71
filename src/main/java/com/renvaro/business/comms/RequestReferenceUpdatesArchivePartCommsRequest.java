/*
 * Fetches one slice of the reference data archive: numberOfBytes bytes starting at fileOffset. It
 * first tries to fetch the slice by the archive's hash. On the one fault code named below it asks
 * again using the file list. Callers set the offset and length before doAction runs and read the
 * bytes afterwards, so one instance can be reused for later slices. Faults that remain are
 * reported through sendFailed as not retryable.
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
 * Request to fetch a part of the reference data archive.
 */
public class RequestReferenceUpdatesArchivePartCommsRequest extends CommsRequest {

    private List<ManifestItem> _requestedFiles;
    /**
     * Hash sent to getReferenceUpdatesArchiveManifestData to name the archive. It is only used for
     * the first attempt.
     */
    private String _archiveDataHash;
    /**
     * Both the offset and the byte count start at 0. If the setters are not called before
     * doAction, the request asks for 0 bytes at offset 0.
     */
    private int _fileOffset;
    private byte[] _archiveData;
    private int _numberOfBytes;

    /**
     * Constructor.
     */
    public RequestReferenceUpdatesArchivePartCommsRequest(String archiveDataHash, List<ManifestItem> requestedFiles) {
        super(ApplicationBase.getGlobalContext().getString(R.string.business_requesting_reference_updates),
            CommsDirection.Request, 40);
        setConnectOnSend(true);
        _archiveDataHash = archiveDataHash;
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
            if (userCredentials == null) {
                throw new AuthenticationException();
            }

            ReferenceDataServiceClient referenceDataServiceClient =
                new ReferenceDataServiceClient(new URL(serviceUrl), ConfigSettings.KnownSettings.getKeepAliveHttps(),
                    userCredentials.getUserName(), userCredentials.getPassToken());
            // The inner try exists so that one fault code can be handled by a second call, while
            // the outer catch handles everything else.
            try {
                _archiveData = referenceDataServiceClient
                    .getReferenceUpdatesArchiveManifestData(_archiveDataHash, _fileOffset, _numberOfBytes);
            } catch (ServiceFaultException sfe) {
                // On fault 50012, fall back to requesting the data by the list of files
                if (sfe.getFault().getErrorCode() == 50012) {
                    _archiveData = referenceDataServiceClient.getReferenceUpdatesArchiveData(_requestedFiles, _fileOffset, _numberOfBytes);
                } else {
                    // The rethrow is caught by the outer catch. Faults from the fallback call also
                    // land there, because that call is outside the inner catch.
                    throw sfe;
                }
            }
        } catch (ServiceFaultException sfe) {
            // Any fault that remains ends the request as not retryable. _archiveData keeps
            // whatever it held before.
            sendFailed(sfe, false);
        }
    }

    /**
     * Get the byte array of data.
     */
    public byte[] getArchiveData() {
        return _archiveData;
    }

    public int getFileOffset() {
        return _fileOffset;
    }

    public int getNumberOfBytes() {
        return _numberOfBytes;
    }

    /**
     * Must be called before doAction to take effect, because doAction reads the field when it
     * sends.
     */
    public void setFileOffset(int offset) {
        _fileOffset = offset;
    }

    public void setNumberOfBytes(int bytes) {
        _numberOfBytes = bytes;
    }
}
