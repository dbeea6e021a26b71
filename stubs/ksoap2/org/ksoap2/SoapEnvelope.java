// Stand-in for ksoap2's org.ksoap2.SoapEnvelope (no ksoap2 artifact is served); written from the
// project's callers, only the members they use.
package org.ksoap2;

import java.io.IOException;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * A SOAP 1.1 envelope: writes Envelope, Header (headerOut) and Body, and reads a response Body
 * into bodyIn (a SoapFault for a Fault element). Subclasses write and read the body's content.
 */
public abstract class SoapEnvelope {
	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";

	public final int version;
	public Element[] headerOut;
	public Object bodyIn;
	public Object bodyOut;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	/**
	 * True for "1" or "true" in any case, surrounding white space ignored.
	 */
	public static boolean stringToBoolean(String value) {
		if (value == null)
			return false;
		value = value.trim().toLowerCase();
		return value.equals("1") || value.equals("true");
	}

	public void write(XmlSerializer writer) throws IOException {
		writer.setPrefix("i", XSI);
		writer.setPrefix("d", XSD);
		writer.setPrefix("v", ENV);
		writer.startTag(ENV, "Envelope");
		writer.startTag(ENV, "Header");
		if (headerOut != null)
			for (Element header : headerOut)
				header.write(writer);
		writer.endTag(ENV, "Header");
		writer.startTag(ENV, "Body");
		writeBody(writer);
		writer.endTag(ENV, "Body");
		writer.endTag(ENV, "Envelope");
		writer.flush();
	}

	/**
	 * Expects a namespace-aware parser before the Envelope start tag. An empty Body gives null.
	 */
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
		parser.nextTag();
		if (parser.getEventType() == XmlPullParser.START_TAG && ENV.equals(parser.getNamespace())
				&& "Header".equals(parser.getName())) {
			skipElement(parser);
			parser.nextTag();
		}
		parser.require(XmlPullParser.START_TAG, ENV, "Body");
		parser.nextTag();
		bodyIn = null;
		if (parser.getEventType() == XmlPullParser.START_TAG) {
			if (ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName())) {
				SoapFault fault = new SoapFault();
				fault.parse(parser);
				bodyIn = fault;
			} else {
				bodyIn = parseBody(parser);
			}
			parser.nextTag();
		}
		parser.require(XmlPullParser.END_TAG, ENV, "Body");
		parser.nextTag();
		parser.require(XmlPullParser.END_TAG, ENV, "Envelope");
	}

	/**
	 * Leaves the parser on the end tag of the element whose start tag it is on.
	 */
	protected static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
		int depth = 1;
		while (depth > 0) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG)
				depth++;
			else if (event == XmlPullParser.END_TAG)
				depth--;
			else if (event == XmlPullParser.END_DOCUMENT)
				throw new XmlPullParserException("Unexpected end of document", parser, null);
		}
	}

	protected abstract void writeBody(XmlSerializer writer) throws IOException;

	/**
	 * Called on the start tag of the body's first element; returns on its end tag.
	 */
	protected abstract Object parseBody(XmlPullParser parser) throws IOException, XmlPullParserException;
}
