/*
 * Calls the device-settings service's GetAllDeviceSettings operation synchronously and returns the
 * parsed list. The request object supplies the SOAP action and the base client builds the
 * envelope. GetAllSettingsResponse then registers its types on that envelope, and invoke sends it
 * and returns the typed response.
 */
package com.renvaro.services.devicesettings;

import com.renvaro.services.InvalidResultException;
import com.renvaro.services.WcfClientBase;
import com.renvaro.services.WcfServiceCallInfo;
import com.renvaro.services.WcfSoapEnvelope;

import java.net.URL;
import java.util.List;

public class DeviceSettingsServiceClient extends WcfClientBase implements IDeviceSettingsService {

    static final String Namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.DeviceSettings";

    public DeviceSettingsServiceClient(URL address, boolean compression, String username, String password) {
        super(address, compression, username, password);
    }

    @Override
    public List<DeviceSetting> getAllDeviceSettings() throws InvalidResultException {
        GetAllSettingsRequest request = new GetAllSettingsRequest();
        WcfSoapEnvelope envelope = createEnvelope(request);
        // Mappings must be added before invoking, or the reply cannot be parsed into
        // GetAllSettingsResponse and its collection.
        GetAllSettingsResponse.addMapping(envelope);
        return getAllDeviceSettings(envelope, request.getSoapAction());
    }

    private List<DeviceSetting> getAllDeviceSettings(WcfSoapEnvelope envelope, String soapAction) throws InvalidResultException {
        WcfServiceCallInfo<GetAllSettingsResponse> callInfo = new WcfServiceCallInfo<GetAllSettingsResponse>(envelope, soapAction);
        GetAllSettingsResponse response = invoke(callInfo);
        // A null response gives null, but a response with no result gives an empty list through
        // getAllSettings.
        if (response == null) return null;
        return response.getAllSettings();
    }
}
