// Stand-in for ksoap2's org.ksoap2.serialization.Marshal (no ksoap2 artifact is served);
// written from the project's callers, only the members they use.
package org.ksoap2.serialization;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Reads and writes one element itself. readInstance is called with the parser on the element's
 * start tag and returns with it on the matching end tag; writeInstance writes the whole element.
 */
public interface Marshal {
	Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
			throws IOException, XmlPullParserException;

	void writeInstance(XmlSerializer writer, Object instance) throws IOException;

	void register(SoapSerializationEnvelope envelope);
}
