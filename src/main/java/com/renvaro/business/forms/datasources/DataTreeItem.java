/*
 * Represents one node of a data tree: a name, an optional value used as its lookup code, a
 * back-reference to its containing set, and an optional nested set of child items. loadFromXml
 * reads the attributes from the current Item start tag and then reads events until that Item's end
 * tag, handing any nested Set to a new DataTreeItemSet that points back to this item. findItem and
 * saveToJson recurse through the children in the same way.
 */
package com.renvaro.business.forms.datasources;

import com.renvaro.common.StringUtility;

import org.json.JSONObject;

import java.io.IOException;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DataTreeItem {
	
	public static final String XmlElementName = "Item";

	private String _name;
	private String _value;
	private DataTreeItemSet _parent;
	private DataTreeItemSet _childItems;
	
	public DataTreeItem(DataTreeItemSet parent) {
		
		_parent = parent;
	}
	
	public DataTreeItem findItem(String uniqueCode)
	{
		// A null code matches an item that has no value attribute.
		if (_value == null ? uniqueCode == null : _value.equals(uniqueCode)) return this;
		// Only this item's own subtree is searched; a miss returns null, and the enclosing set
		// then tries the next sibling.
		if (hasChildren()) return _childItems.findItem(uniqueCode);
		return null;
	}
	
	public DataTreeItemSet getChildItems() {
		
		return _childItems;
	}
	
	public String getName() {
		
		return _name;
	}
	
	public DataTreeItemSet getParent() {
		
		return _parent;
	}
	
	public String getValue() {
		
		return _value;
	}
	
	public boolean hasChildren() {
		
		return _childItems != null;
	}

	public boolean hasValue() {
		
		return !StringUtility.isNullOrEmpty(_value);
	}

	public void loadFromXml(XmlPullParser parser)
			throws IOException, XmlPullParserException {
		
		parser.require(XmlPullParser.START_TAG, DataTree.XmlNamespace, XmlElementName);
		_name = parser.getAttributeValue(null, "name");
		_value = parser.getAttributeValue(null, "value");
		int eventType;
		// Nested Item end tags are consumed inside the child set's recursive load, so the first
		// Item end tag seen here closes this item.
		while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
				case XmlPullParser.END_TAG:
					if (DataTree.XmlNamespace.equals(parser.getNamespace()) && XmlElementName.equals(parser.getName())) {
						return;
					}
					break;
				case XmlPullParser.START_TAG:
					if (DataTree.XmlNamespace.equals(parser.getNamespace()) && DataTreeItemSet.XmlElementName.equals(parser.getName())) {
						_childItems = new DataTreeItemSet(this);
						_childItems.loadFromXml(parser);
					}
					break;
			}
		}
	}
	
	public JSONObject saveToJson() throws JSONException {

		JSONObject json = new JSONObject();
		json.put("name", _name);
		json.put("value", _value);
		if (hasChildren()) json.put("set", _childItems.saveToJson());
		return json;
	}
	
	@Override
	public String toString() {
		
		// For example, name "Red" with value "R" gives "Red (R)"; a null or empty value gives just
		// "Red".
		return hasValue() ? String.format("%1$s (%2$s)", _name, _value) : _name;
	}

}
