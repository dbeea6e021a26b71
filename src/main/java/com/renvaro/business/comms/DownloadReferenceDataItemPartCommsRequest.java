/*
 * Downloads one block of a named file from the Reference Data service. The caller first sets the
 * start offset and byte count through the setters. doAction then builds a
 * ReferenceDataServiceClient from the located address and the current credentials and asks for
 * that block, and getFileContent returns the bytes received. Offset and count stay 0 if the
 * setters are not called before doAction, and a service fault goes to sendFailed rather than being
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

public class DownloadReferenceDataItemPartCommsRequest extends CommsRequest
{
    // region Members
    private byte[] _fileContent;
    /**
     * Offset into the file where the requested block starts; doAction reads it through
     * getFileOffset.
     */
    private int    _fileOffset;
    /**
     * Length of the requested block. With offset 4096 and 1024 bytes, doAction asks the client for
     * (fileName, 4096, 1024).
     */
    private int    _numberOfBytes;
    private String _fileName;
    // endregion

    // region Constructor
    public DownloadReferenceDataItemPartCommsRequest(String fileName)
    {
        super(ApplicationBase.getGlobalContext().getString(R.string.business_downloading_reference_data_item_block), CommsDirection.Download, 40);
        _fileName = fileName;
    }
    // endregion

    // region CommsRequest Methods

    @Override
    public void doAction() throws RequestedServiceNotAvailableException, ServiceUnavailableException, InvalidResultException, MalformedURLException {
        // Get the current service address for the Reference Data service.
        String urlService = ServiceLocator.Instance.getServiceAddress("Reference Data");

        // Get logged on user name, password and token 
        NewUserCredentials credentials =
            NewAuthenticator.getInstance().getCurrentCredentials();

        // Create ReferenceDataServiceClient object to call ReferenceData WebService
        ReferenceDataServiceClient client = new ReferenceDataServiceClient(new URL(urlService),ConfigSettings.KnownSettings.getKeepAliveHttps(), credentials.getUserName(), credentials.getPassToken());

        try {
            _fileContent = client.getItemData(_fileName, getFileOffset(), getNumberOfBytes());
        } catch (ServiceFaultException ex) {
            // Reported as not retryable whatever the fault's error code. _fileContent keeps its
            // earlier value, which is null on a first run.
            sendFailed(ex, false);
        }
    }

    // endregion

    // region public Methods

    public byte[] getFileContent()
    {
        return _fileContent;
    }

    public int getFileOffset()
    {
        return _fileOffset;
    }

    public int getNumberOfBytes()
    {
        return _numberOfBytes;
    }

    public void setFileOffset(int fileOffset)
    {
        _fileOffset = fileOffset;
    }

    public void setNumberOfBytes(int numberOfBytes)
    {
        _numberOfBytes = numberOfBytes;
    }
    // endregion

}
