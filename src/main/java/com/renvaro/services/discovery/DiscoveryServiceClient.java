/*
 * Calls the discovery service for the environment name, the address registered for a given
 * service, and the token service URI. Each operation follows the same order: build the request,
 * create an envelope from it with createEnvelope's second argument false, register the matching
 * response mapping, then invoke. Synchronous calls return the response string, or an empty string
 * when the response is null. Asynchronous calls attach a processor whose two callbacks wrap the
 * outcome in a WcfServiceCallResult and pass it to the caller's ResponseReceiver. Only the
 * environment call carries a caller-supplied state object through to that result.
 */
package com.renvaro.services.discovery;

import com.renvaro.services.InvalidResultException;
import com.renvaro.services.ResponseReceiver;
import com.renvaro.services.WcfClientBase;
import com.renvaro.services.WcfServiceCallInfo;
import com.renvaro.services.WcfServiceCallResponseProcessor;
import com.renvaro.services.WcfServiceCallResult;
import com.renvaro.services.WcfSoapEnvelope;

import java.net.URL;

public class DiscoveryServiceClient extends WcfClientBase implements IDiscoveryService {

    /**
     * Uses the base constructor without credentials, unlike the device-settings client.
     */
    public DiscoveryServiceClient(URL address, boolean compression) {
        super(address, compression);
    }

    @Override
    public String getEnvironment() throws InvalidResultException {
        GetEnvironmentRequest request = new GetEnvironmentRequest();
        WcfSoapEnvelope envelope = createEnvelope(request, false);
        GetEnvironmentResponse.addMapping(envelope);
        return getEnvironment(envelope, request.getSoapAction());
    }

    @Override
    public void getEnvironmentAsync(ResponseReceiver<String> callback) {
        // Delegates with a null user state, so the result the callback receives has null user
        // state.
        getEnvironmentAsync(callback, null);
    }

    @Override
    public String getServiceAddress(String serviceNamespace) throws InvalidResultException {
        GetServiceAddressRequest request = new GetServiceAddressRequest(serviceNamespace);
        WcfSoapEnvelope envelope = createEnvelope(request, false);
        GetServiceAddressResponse.addMapping(envelope);
        return getServiceAddress(envelope, request.getSoapAction());
    }

    /**
     * This method is not declared on IDiscoveryService and has no overload taking a state object.
     */
    public void getServiceAddressAsync(String serviceNamespace, final ResponseReceiver<String> callback) {
        GetServiceAddressRequest request = new GetServiceAddressRequest(serviceNamespace);
        WcfSoapEnvelope envelope = createEnvelope(request, false);
        GetServiceAddressResponse.addMapping(envelope);
        getServiceAddressAsync(envelope, request.getSoapAction(), callback);
    }

    @Override
    public String getTokenServiceUri() throws InvalidResultException {
        GetTokenServiceUriRequest request = new GetTokenServiceUriRequest();
        WcfSoapEnvelope envelope = createEnvelope(request, false);
        GetTokenServiceUriResponse.addMapping(envelope);
        return getTokenServiceUri(envelope, request.getSoapAction());
    }

    /**
     * Follows the same steps as getEnvironment, but hands the envelope to the private async helper
     * together with the caller's state, so that state comes back in the result.
     */
    public void getEnvironmentAsync(ResponseReceiver<String> callback, Object state) {
        GetEnvironmentRequest request = new GetEnvironmentRequest();
        WcfSoapEnvelope envelope = createEnvelope(request, false);
        GetEnvironmentResponse.addMapping(envelope);
        getEnvironmentAsync(envelope, request.getSoapAction(), state, callback);
    }

    /**
     * Builds a failed result holding the exception and the call's state, then reports it; the
     * result value is left unset.
     */
    private void processGetEnvironmentFailure(WcfServiceCallInfo<GetEnvironmentResponse> callInfo, Throwable exception, ResponseReceiver<String> callback) {
        WcfServiceCallResult<String> result = new WcfServiceCallResult<String>();
        result.setException(exception);
        result.setSucceeded(false);
        result.setUserState(callInfo.getState());
        callback.receiveResponse(result);
    }

    /**
     * Copies the parsed environment string and the call's state into a successful result before
     * invoking the callback.
     */
    private void processGetEnvironmentSuccess(WcfServiceCallInfo<GetEnvironmentResponse> callInfo, GetEnvironmentResponse response, ResponseReceiver<String> callback) {
        WcfServiceCallResult<String> result = new WcfServiceCallResult<String>();
        result.setResult(response.getEnvironment());
        result.setSucceeded(true);
        result.setUserState(callInfo.getState());
        callback.receiveResponse(result);
    }

    /**
     * For calls started by getServiceAddressAsync, the user state copied here is null, because
     * that call info is created without state.
     */
    public void processGetServiceAddressFailure(WcfServiceCallInfo<GetServiceAddressResponse> callInfo, Throwable exception, final ResponseReceiver<String> callback) {
        WcfServiceCallResult<String> result = new WcfServiceCallResult<String>();
        result.setException(exception);
        result.setSucceeded(false);
        result.setUserState(callInfo.getState());
        callback.receiveResponse(result);
    }

    public void processGetServiceAddressSuccess(WcfServiceCallInfo<GetServiceAddressResponse> callInfo, GetServiceAddressResponse response, final ResponseReceiver<String> callback) {
        WcfServiceCallResult<String> result = new WcfServiceCallResult<String>();
        result.setResult(response.getServiceAddress());
        result.setSucceeded(true);
        result.setUserState(callInfo.getState());
        callback.receiveResponse(result);
    }

    private String getEnvironment(WcfSoapEnvelope envelope, String action) throws InvalidResultException {
        WcfServiceCallInfo<GetEnvironmentResponse> callInfo = new WcfServiceCallInfo<GetEnvironmentResponse>(envelope, action);
        GetEnvironmentResponse response = invoke(callInfo);
        // A null response maps to an empty string, but a response whose property was never set
        // still returns null from getEnvironment.
        if (response == null) return "";
        return response.getEnvironment();
    }

    private String getServiceAddress(WcfSoapEnvelope envelope, String action) throws InvalidResultException {
        // Passes an explicit null state, whereas the other synchronous calls use the two-argument
        // constructor.
        WcfServiceCallInfo<GetServiceAddressResponse> callInfo = new WcfServiceCallInfo<GetServiceAddressResponse>(envelope, action, null);
        GetServiceAddressResponse response = invoke(callInfo);
        if (response == null) return "";
        return response.getServiceAddress();
    }

    private void getServiceAddressAsync(WcfSoapEnvelope envelope, String action, final ResponseReceiver<String> callback) {
        WcfServiceCallInfo<GetServiceAddressResponse> callInfo = new WcfServiceCallInfo<GetServiceAddressResponse>(envelope, action, null);
        // The anonymous processor sends a parsed response to the success handler and a thrown
        // error to the failure handler, keeping hold of the caller's callback.
        callInfo.setProcessor(new WcfServiceCallResponseProcessor<GetServiceAddressResponse>() {
            public void processResponse(WcfServiceCallInfo<GetServiceAddressResponse> callInfo, GetServiceAddressResponse response) {
                DiscoveryServiceClient.this.processGetServiceAddressSuccess(callInfo, response, callback);
            }

            public void processResponse(WcfServiceCallInfo<GetServiceAddressResponse> callInfo, Throwable exception) {
                DiscoveryServiceClient.this.processGetServiceAddressFailure(callInfo, exception, callback);
            }
        });
        // The caller gets the outcome only through the processor set above, since this method
        // returns nothing.
        invokeAsync(callInfo);
    }

    private String getTokenServiceUri(WcfSoapEnvelope envelope, String action) throws InvalidResultException {
        WcfServiceCallInfo<GetTokenServiceUriResponse> callInfo = new WcfServiceCallInfo<GetTokenServiceUriResponse>(envelope, action);
        GetTokenServiceUriResponse response = invoke(callInfo);
        // A null response yields an empty string, as with the other synchronous calls.
        if (response == null) return "";
        return response.getTokenServiceUri();
    }

    private void getEnvironmentAsync(WcfSoapEnvelope envelope, String action, Object state, final ResponseReceiver<String> callback) {
        // The caller's state is stored on the call info so that both handlers can copy it into the
        // result.
        WcfServiceCallInfo<GetEnvironmentResponse> callInfo = new WcfServiceCallInfo<GetEnvironmentResponse>(envelope, action, state);
        callInfo.setProcessor(new WcfServiceCallResponseProcessor<GetEnvironmentResponse>() {
            public void processResponse(WcfServiceCallInfo<GetEnvironmentResponse> callInfo, GetEnvironmentResponse response) {
                DiscoveryServiceClient.this.processGetEnvironmentSuccess(callInfo, response, callback);
            }

            public void processResponse(WcfServiceCallInfo<GetEnvironmentResponse> callInfo, Throwable exception) {
                DiscoveryServiceClient.this.processGetEnvironmentFailure(callInfo, exception, callback);
            }
        });
        invokeAsync(callInfo);
    }

}
