/*
 * Contract for fetching every device setting; SERVICE_NAMESPACE holds the service contract name as
 * a string.
 */
package com.renvaro.services.devicesettings;

import com.renvaro.services.InvalidResultException;

import java.util.List;

public interface IDeviceSettingsService {

    String SERVICE_NAMESPACE = "IDeviceSettingsService";

    List<DeviceSetting> getAllDeviceSettings() throws InvalidResultException;

}
