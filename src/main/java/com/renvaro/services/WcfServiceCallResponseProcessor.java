package com.renvaro.services;

/**
 * Receives the outcome of an asynchronous call: the response, or what made it fail.
 */
public interface WcfServiceCallResponseProcessor<TResponse extends WcfResponseBase> {
    void processResponse(WcfServiceCallInfo<TResponse> callInfo, TResponse response);

    void processResponse(WcfServiceCallInfo<TResponse> callInfo, Throwable exception);
}
