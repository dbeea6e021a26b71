// Stand-in for ksoap2's org.ksoap2.transport.HttpsTransportSE (no ksoap2 artifact is served);
// written from the project's callers, only the members they use.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.ksoap2.SoapEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * SOAP 1.1 over HTTPS: POSTs the envelope as text/xml with the SOAPAction header, using the
 * process's default SSL socket factory and host name verifier, with the timeout for both connect
 * and read. An HTTP error whose body is not XML becomes an IOException; a SOAP fault (HTTP 500
 * with a Fault body) is parsed into the envelope's bodyIn.
 */
public class HttpsTransportSE extends Transport {
	private final String host;
	private final int port;
	private final String file;
	private final int timeout;
	private HttpsServiceConnectionSE serviceConnection;

	public HttpsTransportSE(String host, int port, String file, int timeout) {
		this.host = host;
		this.port = port;
		this.file = file;
		this.timeout = timeout;
	}

	/**
	 * Value of the Connection request header.
	 */
	protected String connectionHeader() {
		return "close";
	}

	@Override
	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		ByteArrayOutputStream request = new ByteArrayOutputStream();
		KXmlSerializer writer = new KXmlSerializer();
		writer.setOutput(request, "UTF-8");
		envelope.write(writer);
		requestData = request.toByteArray();
		responseData = new byte[0];

		HttpsURLConnection connection = (HttpsURLConnection) new URL("https", host, port, file).openConnection();
		serviceConnection = new HttpsServiceConnectionSE(connection);
		try {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setUseCaches(false);
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			connection.setRequestProperty("Connection", connectionHeader());
			connection.setFixedLengthStreamingMode(requestData.length);
			OutputStream out = connection.getOutputStream();
			try {
				out.write(requestData);
			} finally {
				out.close();
			}

			int status = connection.getResponseCode();
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			if (in != null) {
				ByteArrayOutputStream response = new ByteArrayOutputStream();
				try {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) != -1;) {
						response.write(buffer, 0, n);
						responseData = response.toByteArray();
					}
				} finally {
					in.close();
				}
			}
			String contentType = connection.getContentType();
			if (status >= 400 && (contentType == null || !contentType.contains("xml")))
				throw new IOException("HTTP request failed, HTTP status: " + status);
		} finally {
			if (!"keep-alive".equals(connectionHeader()))
				connection.disconnect();
		}

		KXmlParser parser = new KXmlParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new ByteArrayInputStream(responseData), null);
		envelope.parse(parser);
	}

	@Override
	public ServiceConnection getServiceConnection() throws IOException {
		return serviceConnection;
	}
}
