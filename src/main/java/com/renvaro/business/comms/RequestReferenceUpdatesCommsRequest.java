/*
 * Asks the reference data service which updates a device needs. The request carries the platform
 * name and the list of reference files already on the device, and the service returns a list of
 * ManifestItem. doAction looks up the "Reference Data" address, requires credentials and calls
 * getReferenceUpdates. The list is then kept for getUpdates. Missing credentials throw
 * AuthenticationException. Service faults are reported through sendFailed as not retryable.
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
import com.renvaro.services.referencedata.ReferenceUpdateFile;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * Request that updates are sent to the device.
 */
public class RequestReferenceUpdatesCommsRequest extends CommsRequest {

  /**
   * Platform name passed to the service together with the device's files.
   */
  private String _platform;
  private List<ReferenceUpdateFile> _filesOnDevice;
  /**
   * Null until a call succeeds. The list is held exactly as the client returned it.
   */
  private List<ManifestItem> _updates;

  /**
   * Constructor.
   */
  public RequestReferenceUpdatesCommsRequest(String platform, List<ReferenceUpdateFile> filesOnDevice) {
    super(ApplicationBase.getGlobalContext().getString(R.string.business_requesting_reference_updates), CommsDirection.Request, 40);
    setConnectOnSend(true);
    _platform = platform;
    _filesOnDevice = filesOnDevice;
  }

  @Override
  public void doAction() throws AuthenticationException, RequestedServiceNotAvailableException, ServiceUnavailableException, InvalidResultException, MalformedURLException {
    try {
      String serviceUrl = ServiceLocator.Instance.getServiceAddress("Reference Data");
      NewAuthenticator authenticator = NewAuthenticator.getInstance();
      NewUserCredentials userCredentials = authenticator.getCurrentCredentials();
      if (userCredentials == null) {
        throw new AuthenticationException();
      }

      ReferenceDataServiceClient referenceDataServiceClient = new ReferenceDataServiceClient(new URL(serviceUrl), ConfigSettings.KnownSettings.getKeepAliveHttps(), userCredentials.getUserName(), userCredentials.getPassToken());
      // The service gets both inputs together and returns only the manifest items it chooses. The
      // request itself does no comparison.
      _updates = referenceDataServiceClient.getReferenceUpdates(_platform, _filesOnDevice);
    } catch (ServiceFaultException sfe) {
      // The result stays unset and the failure is marked as never retryable.
      sendFailed(sfe, false);
    }
  }

  public List<ManifestItem> getUpdates() {
    return _updates;
  }
}
