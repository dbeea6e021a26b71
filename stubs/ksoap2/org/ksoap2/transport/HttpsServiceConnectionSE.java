// Stand-in for ksoap2's org.ksoap2.transport.HttpsServiceConnectionSE (no ksoap2 artifact is
// served); written from the project's callers, only the members they use.
package org.ksoap2.transport;

import javax.net.ssl.HttpsURLConnection;

/**
 * Wraps the HttpsURLConnection of one call so that it can be disconnected from another thread.
 */
public class HttpsServiceConnectionSE implements ServiceConnection {
	private final HttpsURLConnection connection;

	public HttpsServiceConnectionSE(HttpsURLConnection connection) {
		this.connection = connection;
	}

	@Override
	public void disconnect() {
		connection.disconnect();
	}
}
