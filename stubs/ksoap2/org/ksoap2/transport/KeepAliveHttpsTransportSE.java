// Stand-in for ksoap2's org.ksoap2.transport.KeepAliveHttpsTransportSE (no ksoap2 artifact is
// served); written from the project's callers, only the members they use.
package org.ksoap2.transport;

/**
 * HttpsTransportSE that asks for the connection to be kept alive and leaves it open for reuse.
 */
public class KeepAliveHttpsTransportSE extends HttpsTransportSE {
	public KeepAliveHttpsTransportSE(String host, int port, String file, int timeout) {
		super(host, port, file, timeout);
	}

	@Override
	protected String connectionHeader() {
		return "keep-alive";
	}
}
