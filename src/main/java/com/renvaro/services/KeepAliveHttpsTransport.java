/*
 * Lets ksoap2's KeepAliveHttpsTransportSE be built from a single URL by splitting it into host,
 * port and file (the path plus any query string).
 */
package com.renvaro.services;

import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.ksoap2.transport.KeepAliveHttpsTransportSE;

public class KeepAliveHttpsTransport extends KeepAliveHttpsTransportSE {
    public static final int SslPort = 443;
    /**
     * One minute, that is 60000 milliseconds, used when no timeout is passed.
     */
    public static final int DefaultTimeout = (int)java.util.concurrent.TimeUnit.MINUTES.toMillis(1);
    
    public KeepAliveHttpsTransport(URL url) {
        this(url, DefaultTimeout);
    }

    public KeepAliveHttpsTransport(URL url, int timeOut) {
        super(extractHost(url), extractPort(url),
        		extractFile(url), timeOut);
    }
    private static String extractFile(URL url) {
        return url.getFile();
    }
    private static String extractHost(URL url) {
        return url.getHost();
    }
    private static int extractPort(URL url) {
        int port = url.getPort();
        if (port < 0) {
            port = SslPort;
        }

        return port;
    }
}
