/*
 * Base for SOAP clients that build envelopes with username and pass-token headers and send them
 * over HTTPS to one URL. Each call picks a keep-alive or plain HTTPS transport. It records that
 * transport in a shared set while it runs, so forceAbort on another thread can disconnect it. SOAP
 * faults and transport errors are turned into exceptions. invoke(info) runs synchronously and
 * casts the body to the response type, while invokeAsync runs the same path on a new thread and
 * hands the outcome to the call's processor.
 */
package com.renvaro.services;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import lombok.SneakyThrows;

import org.ksoap2.SoapFault;
import org.ksoap2.transport.Transport;
import org.ksoap2.transport.ServiceConnection;
import org.xmlpull.v1.XmlPullParserException;

public abstract class WcfClientBase {
    /**
     * Runs one call and passes the processor either the response or an exception: a failed cast as
     * InvalidResultException, anything else wrapped in InvocationTargetException. If the processor
     * itself throws while handling the response, that error is reported back to it as well.
     */
    public class AsyncServiceCaller<TResponse extends WcfResponseBase> implements Runnable {
        WcfServiceCallInfo<TResponse> _info;

        public AsyncServiceCaller(WcfServiceCallInfo<TResponse> info) {
            _info = info;
        }

        public void run() {
            try {
                TResponse result = invoke(_info);

                _info.getProcessor().processResponse(_info, result);
            } catch (ClassCastException e) {
                InvalidResultException ex = new InvalidResultException(e);
                _info.getProcessor().processResponse(_info, ex);
            } catch (Throwable th) {
                InvocationTargetException t = new InvocationTargetException(th);
                _info.getProcessor().processResponse(_info, t);
            }
        }
    }
    
    /**
     * Transports with a call in flight. Every access synchronizes on the set because calls and
     * forceAbort can run on different threads.
     */
    private final Set<Transport> transports = new HashSet<Transport>();

    private boolean _keepAliveHttps;
    private String _passToken;
    private URL _url;
    private String _userName;

    public WcfClientBase(URL url, boolean keepAliveHttps) {
        this(url, keepAliveHttps, "", "");
    }

    public WcfClientBase(URL url, boolean keepAliveHttps, String userName, String passToken) {
        _url = url;
        _userName = userName;
        _passToken = passToken;
        _keepAliveHttps = keepAliveHttps;
    }
    

    public void addMapping(WcfSoapEnvelope envel, WcfRequestBase obj) {
        envel.addMapping(obj.getNamespace(), obj.getName(), obj.getClass());
    }

    public void addMapping(WcfSoapEnvelope envel, WcfResponseBase obj) {
        envel.addMapping(obj.getNamespace(), obj.getMappingName(), obj.getClass());
    }

    public WcfSoapEnvelope createEnvelope(WcfRequestBase request) {
        return createEnvelope(request, true);
    }

    public WcfSoapEnvelope createEnvelope(WcfRequestBase request, boolean includeUsernameToken) {
        WcfSoapEnvelope envel = new WcfSoapEnvelope(request);
        addMapping(envel, request);
        if (includeUsernameToken) {
            envel.addSecurityHeader(_userName, _passToken);
        }
        return envel;
    }

    /**
     * SneakyThrows lets the checked exceptions below escape without a throws clause.
     * SocketTimeoutException must be caught before IOException, its superclass, so timeouts reach
     * the caller unwrapped. Other I/O and parse errors become ServiceCallFailedException carrying
     * the request and response text.
     */
    @SneakyThrows
    public void invoke(WcfSoapEnvelope envel, String actionUrl) {
        Transport transport = null;
        
        if (_keepAliveHttps)
            transport = new KeepAliveHttpsTransport(_url);
        else
            transport = new HttpsTransport(_url);
        synchronized (transports) {
            transports.add(transport);
        }
        try {
            transport.call(actionUrl, envel);

            // A fault arrives as the parsed body, so it is checked here and converted into a typed
            // exception.
            if (envel.bodyIn instanceof SoapFault)
                parseFaultAndThrow((SoapFault) envel.bodyIn, transport);
        } catch (SocketTimeoutException e) {
            throw e; // Just rethrow
        } catch (IOException e) {
            throw new ServiceCallFailedException(e, new String(transport.getRequestData()), new String(transport.getResponseData()));
        } catch (XmlPullParserException e) {
            // Parse failures wrap a WcfCallFailedException built from the response, whose message
            // pulls readable text out of an HTML reply.
            WcfCallFailedException ex = new WcfCallFailedException(new String(transport.getResponseData()));
            throw new ServiceCallFailedException(ex, new String(transport.getRequestData()), new String(transport.getResponseData()));
        } finally {
            synchronized (transports) {
                transports.remove(transport);
            }
        }
    }

    /**
     * Same as the overload above, but passes the timeout to the transport. Here an XML parse error
     * is wrapped directly rather than through WcfCallFailedException.
     */
    @SneakyThrows
    public void invoke(WcfSoapEnvelope envel, String actionUrl, int timeout) {
        Transport transport = null;
        
        if (_keepAliveHttps)
            transport = new KeepAliveHttpsTransport(_url, timeout);
        else
            transport = new HttpsTransport(_url, timeout);
        synchronized (transports) {
            transports.add(transport);
        }
        try {
            transport.call(actionUrl, envel);

            if (envel.bodyIn instanceof SoapFault)
                parseFaultAndThrow((SoapFault) envel.bodyIn, transport);
        } catch (SocketTimeoutException e) {
            throw e; // Just rethrow
        } catch (IOException e) {
            throw new ServiceCallFailedException(e, new String(transport.getRequestData()), new String(transport.getResponseData()));
        } catch (XmlPullParserException e) {
            throw new ServiceCallFailedException(e, new String(transport.getRequestData()), new String(transport.getResponseData()));
        } finally {
            synchronized (transports) {
                transports.remove(transport);
            }
        }
    }

    /**
     * Always throws: FaultException when no ServiceFault can be parsed,
     * SecurityTokenExpiredException for code 54011, and ServiceFaultException otherwise.
     */
    private void parseFaultAndThrow(SoapFault sf, Transport transport) throws FaultException, SecurityTokenExpiredException, ServiceFaultException {
        ServiceFault fault = ServiceFault.parseSoapFault(sf);
        if (fault == null)
            throw new FaultException(sf, new String(transport.getRequestData()), new String(transport.getResponseData()));

        if(fault.getErrorCode() == 54011)
            throw new SecurityTokenExpiredException(fault.getMessage());

        throw new ServiceFaultException(fault, new String(transport.getRequestData()), new String(transport.getResponseData()));
    }

    /**
     * Disconnects each tracked transport and empties the set. A failed disconnect is printed and
     * the loop moves on to the next transport. When an interrupted call's finally block later
     * removes its entry from the cleared set, that removal does nothing.
     */
    public void forceAbort() {
        synchronized (transports) {
            for(Transport transport : transports)
                try {
                    ServiceConnection connection = transport.getServiceConnection();
                    if(connection != null)
                        connection.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            transports.clear();
        }
    }

    public String getPassToken() {
        return _passToken;
    }

    public String getUserName() {
        return _userName;
    }

    /**
     * Starts a new thread for every call. The processor must be set on info beforehand, since the
     * worker calls it unconditionally.
     */
    public <TResponse extends WcfResponseBase> void invokeAsync(WcfServiceCallInfo<TResponse> info) {
        Runnable worker = new AsyncServiceCaller<TResponse>(info);
        new Thread(worker).start();
    }

    @SuppressWarnings("unchecked")
    public <TResponse extends WcfResponseBase> TResponse invoke(WcfServiceCallInfo<TResponse> info) throws InvalidResultException {
        try {
            WcfSoapEnvelope envel = info.getEnvelope();
            String action = info.getAction();
            int timeout = info.getTimeout();
            // DefaultTimeout, which is -1, selects the overload that passes no timeout.
            if (timeout == WcfServiceCallInfo.DefaultTimeout)
                this.invoke(envel, action);
            else
                this.invoke(envel, action, timeout);

            // The cast is checked only against the erased bound WcfResponseBase, so a body of
            // another type throws here and becomes InvalidResultException. A null body returns
            // null.
            Object bodyIn = envel.bodyIn;
            if (bodyIn != null)
                return (TResponse) bodyIn;

            return null;
        } catch (ClassCastException e) {
            throw new InvalidResultException(e);
        }
    }
}
