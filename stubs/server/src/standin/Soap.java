// Stand-in for the app's WCF services (not part of the app): SOAP 1.1 envelope parsing (DOM) and
// the answer/fault envelopes the app's ksoap2-based clients read.
package standin;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class Soap {
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String TEMPURI = "http://tempuri.org/";
	/** Namespace of the ServiceFault detail the app's ServiceFault.parseSoapFault reads. */
	public static final String FAULT_NS = "http://schemas.1sttouch.com/2009/01/Mobile";
	private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

	private Soap() {
	}

	/** A fault with the app's ServiceFault detail (ErrorCode, Message). */
	public static class Fault extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;
		final String faultCode;

		public Fault(int code, String message) {
			super(message);
			this.code = code;
			this.faultCode = "s:Client";
		}

		/** A fault without detail, e.g. a:ActionNotSupported. */
		Fault(String faultCode, String message) {
			super(message);
			this.code = 0;
			this.faultCode = faultCode;
		}
	}

	/** One parsed request: SOAP action, operation element and the WS-Security user name/password. */
	public static final class Request {
		public final String action;
		public final String operation;
		public final Element body;
		public final String userName;
		public final String password;
		public final String path;

		Request(String action, String path, Element body, String userName, String password) {
			this.action = action;
			this.path = path;
			this.body = body;
			this.operation = body.getLocalName();
			this.userName = userName;
			this.password = password;
		}

		/** Text of the operation's child element, null when missing or nil. */
		public String s(String name) {
			return text(child(body, name));
		}

		public int i(String name, int def) {
			String v = s(name);
			return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
		}

		public Element e(String name) {
			return child(body, name);
		}
	}

	public static Request parse(byte[] data, String soapAction, String path) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		f.setExpandEntityReferences(false);
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder b = f.newDocumentBuilder();
		Document doc = b.parse(new ByteArrayInputStream(data));
		Element env = doc.getDocumentElement();
		Element header = child(env, "Header");
		Element body = child(env, "Body");
		if (body == null || children(body).isEmpty())
			throw new IllegalArgumentException("No SOAP body");
		String user = null, pass = null;
		if (header != null) {
			Element u = descendant(header, "Username");
			Element p = descendant(header, "Password");
			user = text(u);
			pass = text(p);
		}
		String action = soapAction == null ? "" : soapAction.trim();
		if (action.startsWith("\"") && action.endsWith("\"") && action.length() >= 2)
			action = action.substring(1, action.length() - 1);
		return new Request(action, path, children(body).get(0), user, pass);
	}

	public static Element child(Element parent, String localName) {
		if (parent == null)
			return null;
		for (Element e : children(parent))
			if (localName.equals(e.getLocalName()))
				return e;
		return null;
	}

	public static List<Element> children(Element parent) {
		List<Element> list = new ArrayList<>();
		if (parent == null)
			return list;
		NodeList nl = parent.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++)
			if (nl.item(i).getNodeType() == Node.ELEMENT_NODE)
				list.add((Element) nl.item(i));
		return list;
	}

	static Element descendant(Element parent, String localName) {
		NodeList nl = parent.getElementsByTagNameNS("*", localName);
		return nl.getLength() == 0 ? null : (Element) nl.item(0);
	}

	public static boolean isNil(Element e) {
		String nil = e.getAttributeNS(Xml.XSI, "nil");
		return "true".equalsIgnoreCase(nil.trim()) || "1".equals(nil.trim());
	}

	/** Text content; null for a missing or nil element. */
	public static String text(Element e) {
		if (e == null || isNil(e))
			return null;
		return e.getTextContent();
	}

	public static String childText(Element parent, String name) {
		return text(child(parent, name));
	}

	public static String envelope(Xml body) {
		StringBuilder sb = new StringBuilder();
		sb.append("<s:Envelope xmlns:s=\"").append(ENV).append("\" xmlns:i=\"").append(Xml.XSI).append("\"><s:Body>");
		body.write(sb, null);
		sb.append("</s:Body></s:Envelope>");
		return sb.toString();
	}

	public static String fault(Fault f) {
		StringBuilder sb = new StringBuilder();
		sb.append("<s:Envelope xmlns:s=\"").append(ENV).append("\" xmlns:a=\"http://www.w3.org/2005/08/addressing\"><s:Body><s:Fault><faultcode>")
				.append(Xml.escape(f.faultCode)).append("</faultcode><faultstring xml:lang=\"en-GB\">")
				.append(Xml.escape(String.valueOf(f.getMessage()))).append("</faultstring>");
		if (f.code != 0) {
			sb.append("<detail><ServiceFault xmlns=\"").append(FAULT_NS).append("\"><ErrorCode>").append(f.code)
					.append("</ErrorCode><Message>").append(Xml.escape(String.valueOf(f.getMessage())))
					.append("</Message></ServiceFault></detail>");
		}
		sb.append("</s:Fault></s:Body></s:Envelope>");
		return sb.toString();
	}

	/** The fault WCF sends for an operation it does not know; the app maps it to code 50012. */
	public static Fault actionNotSupported(String action) {
		// The fault string stops at "at the receiver." WCF's own ActionNotSupported text goes on
		// to name a ContractFilter mismatch at the EndpointDispatcher. Only the fault code is the
		// same.
		return new Fault("a:ActionNotSupported", "The message with Action '" + action + "' cannot be processed at the receiver.");
	}

	public static String now() {
		return ISO.format(Instant.now());
	}

	public static String iso(Instant t) {
		return t == null ? null : ISO.format(t);
	}

	public static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}
}
