// Stand-in for ksoap2's org.ksoap2.SoapFault (no ksoap2 artifact is served); written from the
// project's callers, only the members they use.
package org.ksoap2;

import java.io.IOException;

import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A SOAP 1.1 Fault: faultcode as written (prefix included), faultstring, and detail: a node whose
 * first child is the detail element (white space between elements dropped).
 */
public class SoapFault extends IOException {
	private static final long serialVersionUID = 1L;

	public String faultcode;
	public String faultstring;
	public String faultactor;
	public Node detail;

	public SoapFault() {
	}

	/**
	 * Called on the Fault start tag; returns on its end tag.
	 */
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, SoapEnvelope.ENV, "Fault");
		parser.nextTag();
		while (parser.getEventType() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			if ("detail".equals(name)) {
				// the detail element itself is the node's first child; parsing stops at the
				// Fault's end tag
				detail = new Node();
				detail.parse(parser);
				dropWhitespace(detail);
				continue;
			}
			if ("faultcode".equals(name))
				faultcode = parser.nextText();
			else if ("faultstring".equals(name))
				faultstring = parser.nextText();
			else if ("faultactor".equals(name))
				faultactor = parser.nextText();
			else
				SoapEnvelope.skipElement(parser);
			parser.nextTag();
		}
		parser.require(XmlPullParser.END_TAG, SoapEnvelope.ENV, "Fault");
	}

	private static void dropWhitespace(Node node) {
		for (int i = node.getChildCount() - 1; i >= 0; i--) {
			Object child = node.getChild(i);
			if (child instanceof Element)
				dropWhitespace((Element) child);
			else if (node.isText(i) && node.getText(i).trim().isEmpty())
				node.removeChild(i);
		}
	}

	@Override
	public String getMessage() {
		return faultstring;
	}

	@Override
	public String toString() {
		return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring + "'";
	}
}
