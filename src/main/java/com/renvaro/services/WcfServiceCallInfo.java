/*
 * Bundles what one service call needs: the envelope, the SOAP action, an optional caller state, a
 * timeout and the processor that receives asynchronous results.
 */
package com.renvaro.services;

public class WcfServiceCallInfo<TResponse extends WcfResponseBase> {
    /**
     * A sentinel meaning no explicit timeout; invoke then uses the overload without a timeout.
     */
    static final int DefaultTimeout = -1;

    private WcfServiceCallResponseProcessor<TResponse> _processor;
    private WcfSoapEnvelope _envelope;
    private String _action;
    private Object _state;
    private int _timeout;

    public String getAction() {
        return _action;
    }

    public WcfSoapEnvelope getEnvelope() {
        return _envelope;
    }

    public WcfServiceCallResponseProcessor<TResponse> getProcessor() {
        return _processor;
    }

    public Object getState() {
        return _state;
    }

    public int getTimeout() {
        return _timeout;
    }

    /**
     * This setter is the only way to set the processor, so it must be called before the info is
     * passed to invokeAsync.
     */
    public void setProcessor(WcfServiceCallResponseProcessor<TResponse> value) {
        _processor = value;
    }

    public WcfServiceCallInfo(WcfSoapEnvelope envelope, String action, Object state) {
        this(envelope, action, state, DefaultTimeout);
    }

    public WcfServiceCallInfo(WcfSoapEnvelope envelope, String action) {
        this(envelope, action, DefaultTimeout);
    }

    public WcfServiceCallInfo(WcfSoapEnvelope envelope, String action, Object state, int timeout) {
        _envelope = envelope;
        _action = action;
        _state = state;
        _timeout = timeout;
    }

    /**
     * This constructor leaves the state null.
     */
    public WcfServiceCallInfo(WcfSoapEnvelope envelope, String action, int timeout) {
        _envelope = envelope;
        _action = action;
        _timeout = timeout;
    }
}
