/*
 * A named task flag with a description. It is built from a pull parser, a JSON object or a DOM
 * element, and written back to JSON or to an XML "Flag" element. Both fields default to empty
 * strings.
 */
package com.renvaro.business.forms;

import org.json.JSONObject;

import org.json.JSONException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TaskFlag {
	private static final String DescriptionAttributeName = "description";
	private String _description = "";
	private String _name = "";

	/**
	 * Attributes are read only when the parser sits on a start tag. Otherwise, or if reading the
	 * event type throws, both fields stay empty.
	 */
	public TaskFlag(XmlPullParser reader) {
		try {
			if (reader.getEventType() == XmlPullParser.START_TAG) {
				String value = reader.getAttributeValue(null, "name");

				if (null != value) {
					_name = value;
				}

				value = reader.getAttributeValue(null, DescriptionAttributeName);

				if (null != value) {
					_description = value;
				}
			}
		} catch (XmlPullParserException e) {
			_description = "";
			_name = "";
		}
	}

	public TaskFlag(JSONObject nodeItem) {
		String name = nodeItem.optString("name");
		// A JSON null description keeps the empty default instead of being read as text.
		String description = nodeItem.isNull(DescriptionAttributeName) ?
				null :
				nodeItem.optString(DescriptionAttributeName);

		if (null != name) {
			_name = name;
		}

		if (null != description) {
			_description = description;
		}
	}

	/**
	 * Under DOM, attributes missing from the element are read as empty strings.
	 */
	public TaskFlag(Element parentNode) {
		String name = parentNode.getAttribute("name");
		String description = parentNode.getAttribute(DescriptionAttributeName);

		if (null != name) {
			_name = name;
		}

		if (null != description) {
			_description = description;
		}
	}

	public String getDescription() {
		return _description;
	}

	public String getIconFileName() {
		// Prefixes the name, so a flag named "Urgent" gives "TaskFlag-Urgent".
		return "TaskFlag-" + getName();
	}

	public String getName() {
		return _name;
	}

	public JSONObject saveToJson() throws JSONException {
		JSONObject nodeItem = new JSONObject();

		nodeItem.put("name", _name);
		nodeItem.put(DescriptionAttributeName, _description);

		return nodeItem;
	}

	public Element saveToXml(Document parentNode) {
		Element nodeItem = parentNode.createElement("Flag");

		nodeItem.setAttribute("name", _name);
		nodeItem.setAttribute(DescriptionAttributeName, _description);

		return nodeItem;
	}

	public void setDescription(String value) {
		_description = value;
	}

	public void setName(String value) {
		_name = value;
	}
}
