package com.renvaro.services;

/**
 * Receives the result of an asynchronous client call.
 */
public interface ResponseReceiver<T> {
    void receiveResponse(WcfServiceCallResult<T> result);
}
