/*
 * Uploads a log file's bytes, with an environment name and a user name, to the logging service.
 * The constructor records the values and uses the Upload direction with the value 100. doAction
 * looks up the "Logging" address, requires current credentials to sign the client, and sends the
 * data. No exception is caught here, so every failure propagates to the caller.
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
import com.renvaro.services.logging.LoggingServiceClient;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Communications request for uploading a log file.
 */
public class UploadLogCommsRequest extends CommsRequest {

    private String _environment;
    /**
     * Sent as part of the log data. It is separate from the credential's user name, which only
     * signs the call.
     */
    private String _userName;
    private byte[] _fileData;

    public UploadLogCommsRequest(String environment, String userName, byte[] fileData) {
        // Unlike the other requests, this one passes CommsDirection.Upload.
        super(ApplicationBase.getGlobalContext().getString(R.string.uploading_log), CommsDirection.Upload, 100);
        _environment = environment;
        _userName = userName;
        _fileData = fileData;
    }

    @Override
    public void doAction()
        throws AuthenticationException, RequestedServiceNotAvailableException, ServiceUnavailableException,
                   InvalidResultException, MalformedURLException {
        URL loggingUrl = new URL(ServiceLocator.Instance.getServiceAddress("Logging"));
        NewAuthenticator authenticator = NewAuthenticator.getInstance();
        NewUserCredentials userCredentials = authenticator.getCurrentCredentials();
        // Signing in is needed even though the user name for the log is already supplied, because
        // the client is built from the credential's name and pass token.
        if (userCredentials == null) {
            throw new AuthenticationException();
        }

        LoggingServiceClient loggingServiceClient =
            new LoggingServiceClient(loggingUrl, ConfigSettings.KnownSettings.getKeepAliveHttps(),
                userCredentials.getUserName(), userCredentials.getPassToken());
        // The byte array is passed as given. Nothing is kept afterwards, so there is no result to
        // read.
        loggingServiceClient.addMobileLogData(_environment, _userName, _fileData);
    }
}
