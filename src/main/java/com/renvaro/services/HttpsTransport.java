/*
 * Lets ksoap2's HttpsTransportSE be built from one URL by splitting it into host, port and file
 * (the path plus any query) before calling the base constructor.
 */
package com.renvaro.services;

import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.ksoap2.transport.HttpsTransportSE;

public class HttpsTransport extends HttpsTransportSE {
    public static final int SslPort = 443;
    /**
     * 60000 milliseconds.
     */
    public static final int DefaultTimeout = (int)java.util.concurrent.TimeUnit.MINUTES.toMillis(1);
    
    public HttpsTransport(URL url) {
        this(url, DefaultTimeout);
    }

    public HttpsTransport(URL url, int timeOut) {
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
