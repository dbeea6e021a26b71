// Stand-in for ksoap2's org.ksoap2.transport.Transport (no ksoap2 artifact is served); written
// from the project's callers, only the members they use. Unlike ksoap2 it always keeps the last
// request and response bytes (getRequestData/getResponseData).
package org.ksoap2.transport;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Sends an envelope and reads the answer into it.
 */
public abstract class Transport {
	protected byte[] requestData = new byte[0];
	protected byte[] responseData = new byte[0];

	public abstract void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException;

	/**
	 * The connection of the current (or last) call; null before the first call opened one.
	 */
	public abstract ServiceConnection getServiceConnection() throws IOException;

	/**
	 * The bytes of the last request sent; empty before the first call.
	 */
	public byte[] getRequestData() {
		return requestData;
	}

	/**
	 * The bytes of the last response read, as far as it was read; empty before one arrived.
	 */
	public byte[] getResponseData() {
		return responseData;
	}
}
