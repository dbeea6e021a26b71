/*
 * Resolves service addresses by asking the configured discovery services, remembering which one
 * answered last so later lookups try it first. The public getServiceAddress tries that remembered
 * service, then every other available one in configuration order, and throws when none returns an
 * address. The private overload does the actual call and records each failure in _lastError, which
 * becomes the cause of the final exception. A configuration update clears the remembered service
 * through the registered listener, and getServiceAddressAsync runs the same lookup on a thread
 * pool. Most methods are synchronized on the single enum instance, so lookups run one at a time.
 */
package com.renvaro.business;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.config.ConfigSettings;
import com.renvaro.business.config.DiscoveryServiceConfiguration;
import com.renvaro.business.config.DiscoveryServiceLocation;
import com.renvaro.common.StringUtility;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.services.ResponseReceiver;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.WcfServiceCallResult;
import com.renvaro.services.discovery.DiscoveryServiceClient;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.net.URL;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public enum ServiceLocator implements DiscoveryServiceConfiguration.UpdateEventListener {
    /**
     * The single shared instance; synchronized methods lock on it.
     */
    Instance;

    private static final boolean CACHE_ENABLED = false;
    /**
     * The discovery service that last returned an address; null until one is chosen, after a
     * configuration update, and after every service has failed.
     */
    private DiscoveryServiceLocation _currentServiceConfiguration;
    private String _environment;
    /**
     * Error from the most recent lookup attempt; each successful lookup clears it, and it becomes
     * the cause when all services fail.
     */
    private Throwable _lastError;
    /**
     * Runs the asynchronous lookups; the cached pool creates threads on demand and reuses idle
     * ones.
     */
    private ExecutorService _threadPool = Executors.newCachedThreadPool();
    private Map<String, String> lookupCache = new HashMap<>();

    public synchronized String getServiceAddress(String serviceName)
            throws RequestedServiceNotAvailableException, ServiceUnavailableException {
        String serviceAddress = "";

        // Try the service that answered last time before searching the others.
        if (_currentServiceConfiguration != null) {
            serviceAddress = this.getServiceAddress(_currentServiceConfiguration, serviceName);
            if (!StringUtility.isNullOrEmpty(serviceAddress))
            {
                return serviceAddress;
            }
        }

        for (DiscoveryServiceLocation config : this.getAvailableDiscoveryServices()) {
            // Identity comparison skips the current service, which the block above already tried.
            if (config != _currentServiceConfiguration) {
                serviceAddress = this.getServiceAddress(config, serviceName);
                if (!StringUtility.isNullOrEmpty(serviceAddress)) {
                    // Registering here makes a later configuration update reset this choice.
                    DiscoveryServiceConfiguration.registerUpdatedEventListener(this);
                    this._currentServiceConfiguration = config;

                    return serviceAddress;
                }
            }
        }

        // Reaching here means no available service gave an address, so the choice is dropped and
        // the last recorded error becomes the exception's cause.
        this._currentServiceConfiguration = null;

        throw new ServiceUnavailableException(ApplicationBase.getGlobalContext().getString(R.string.business_serverUnavailable), this.getLastError());
    }

    private String getServiceAddress(DiscoveryServiceLocation config, String serviceName)
            throws RequestedServiceNotAvailableException {
        try {
            String address = "";

            URL serviceLocation = config.getServiceUrl();
            // A service without a URL counts as having no address and leaves _lastError unchanged.
            if (serviceLocation == null) {
                return address;
            }

            // The setting may be null; only an explicit true records the URL in crash reports.
            Boolean crashReportingEnabled = ConfigSettings.KnownSettings.isCrashReportingEnabled();
            if (crashReportingEnabled != null && crashReportingEnabled) {
                FirebaseCrashlytics.getInstance().log(serviceLocation.toString());
            }

            DiscoveryServiceClient client = new DiscoveryServiceClient(serviceLocation, ConfigSettings.KnownSettings.getKeepAliveHttps());
            address = client.getServiceAddress(serviceName);

            // A successful call clears any error left by earlier attempts.
            this._lastError = null;

            return address;
        } catch (ServiceFaultException serviceFaultException) {
            EventLog.logException(LogSeverity.Warning, serviceFaultException);
            _lastError = serviceFaultException;
            String message = String.format(ApplicationBase.getGlobalContext().getString(R.string.business_failedToLocateService),
                    serviceName,
                    StringUtility.isNullOrEmpty(serviceFaultException.getMessage())
                            ? serviceFaultException.toString()
                            : serviceFaultException.getMessage());
            throw new RequestedServiceNotAvailableException(message, serviceFaultException);
        } catch (Throwable ex) {
            String message = String.format(ApplicationBase.getGlobalContext().getString(R.string.business_serviceAddressUnavailable),
                    serviceName,
                    StringUtility.isNullOrEmpty(ex.getMessage()) ? ex.toString() : ex.getMessage());
            EventLog.addLogEntry(LogSeverity.Warning, message);
            this._lastError = ex;
            return "";
        }
    }

    private synchronized void clearLookupCache() {
        this.lookupCache.clear();
    }

    /**
     * @return A list of all available discovery service locations.
     */
    private List<DiscoveryServiceLocation> getAvailableDiscoveryServices() {
        List<DiscoveryServiceLocation> result = new ArrayList<>();
        // Order follows getServiceConfigurations; entries not marked available are left out.
        for (DiscoveryServiceLocation url : DiscoveryServiceConfiguration.getServiceConfigurations()) {
            if (url.getIsAvailable()) {
                result.add(url);
            }
        }
        return result;
    }

    /**
     * Goes through getCurrentServiceConfiguration, so it may choose a service as a side effect;
     * returns empty when no valid configuration exists.
     */
    private synchronized String getDiscoveryServiceUrl() {
        return this.getCurrentServiceConfiguration() == null
                ? ""
                : this.getCurrentServiceConfiguration().getServiceUrl().toString();
    }

    @Override
    public synchronized void discoveryServiceConfigurationUpdated(EventObject e) {
        _currentServiceConfiguration = null;
        this.clearLookupCache();
        DiscoveryServiceConfiguration.unregisterUpdatedEventListener(this);
    }

    public synchronized DiscoveryServiceLocation getCurrentServiceConfiguration() {
        // If no valid configuration exists the field stays null, so each call repeats the lookup
        // and the registration.
        if (_currentServiceConfiguration == null) {
            DiscoveryServiceLocation location = DiscoveryServiceConfiguration.getFirstValidServiceConfiguration();
            DiscoveryServiceConfiguration.registerUpdatedEventListener(this);
            _currentServiceConfiguration = location;
            this.clearLookupCache();
        }
        return _currentServiceConfiguration;
    }

    public String getEnvironment() {
        // Cached after the first non-null result and not reset by configuration updates; returns
        // "Unknown" until a valid configuration exists.
        if (_environment == null) {
            DiscoveryServiceLocation config = DiscoveryServiceConfiguration.getFirstValidServiceConfiguration();
            if (config != null) {
                _environment = config.getEnvironment();
            }
        }

        return _environment == null ? "Unknown" : _environment;
    }

    public boolean getHasValidAddress() {
        return !StringUtility.isNullOrEmpty(this.getDiscoveryServiceUrl());
    }

    public Throwable getLastError() {
        return _lastError;
    }

    public void getServiceAddressAsync(final String serviceName, final ResponseReceiver<String> receiver,
                                       final Object state) {
        // The lookup runs on a pool thread and takes the instance lock there, so it waits behind
        // other synchronized calls.
        _threadPool.execute(new Runnable() {
            @Override
            public void run() {
                WcfServiceCallResult<String> result = new WcfServiceCallResult<String>();
                result.setUserState(state);
                try {
                    String availableServices = getServiceAddress(serviceName);
                    result.setSucceeded(true);
                    result.setResult(availableServices);
                } catch (Throwable t) {
                    result.setSucceeded(false);
                    result.setException(t);

                } finally {
                    // The finally block ensures the receiver gets one result per call, on the pool
                    // thread; failures, including ServiceUnavailableException, arrive with
                    // succeeded false and the exception attached.
                    receiver.receiveResponse(result);
                }
            }
        });
    }

    public void getServiceAddressAsynch(String serviceName, ResponseReceiver<String> receiver) {
        // Same as the three-argument form with a null user state.
        this.getServiceAddressAsync(serviceName, receiver, null);
    }

    /**
     * Asks each available service in order and returns the first non-empty URI; failures are
     * logged and skipped, and null means none answered. Unlike getServiceAddress it neither
     * changes the chosen service nor sets _lastError.
     */
    public synchronized String getTokenServiceUri() {
        for (DiscoveryServiceLocation config : this.getAvailableDiscoveryServices()) {
            try {
                DiscoveryServiceClient client = new DiscoveryServiceClient(config.getServiceUrl(), ConfigSettings.KnownSettings.getKeepAliveHttps());
                String tokenServiceURI = client.getTokenServiceUri();
                if (StringUtility.isNullOrEmpty(tokenServiceURI)) {
                    continue;
                }
                return tokenServiceURI;
            } catch (Throwable ex) {
                String message = String.format(ApplicationBase.getGlobalContext().getString(R.string.business_serviceAddressUnavailable),
                        "Identity Token Service",
                        StringUtility.isNullOrEmpty(ex.getMessage()) ? ex.toString() : ex.getMessage());
                EventLog.addLogEntry(LogSeverity.Warning, message);
            }
        }

        return null;
    }
}
