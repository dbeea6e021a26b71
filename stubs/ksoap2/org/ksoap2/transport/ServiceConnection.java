// Stand-in for ksoap2's org.ksoap2.transport.ServiceConnection (no ksoap2 artifact is served);
// written from the project's callers, only the members they use.
package org.ksoap2.transport;

/**
 * The connection a transport opened for its current call.
 */
public interface ServiceConnection {
	void disconnect();
}
