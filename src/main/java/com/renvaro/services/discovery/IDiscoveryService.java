/*
 * Contract for the discovery calls: synchronous lookups of the environment, a service address and
 * the token service URI, plus an asynchronous environment lookup that reports its outcome to a
 * ResponseReceiver.
 */
package com.renvaro.services.discovery;

import com.renvaro.services.InvalidResultException;
import com.renvaro.services.ResponseReceiver;

public interface IDiscoveryService {

    String getEnvironment() throws InvalidResultException;

    void getEnvironmentAsync(ResponseReceiver<String> callback);

    String getServiceAddress(String serviceNamespace) throws InvalidResultException;

    String getTokenServiceUri() throws InvalidResultException;

}
