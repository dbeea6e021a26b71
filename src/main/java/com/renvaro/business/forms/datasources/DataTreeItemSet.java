/*
 * Holds the items of one Set element in document order, together with its name and the item that
 * owns it, if any. As an ArrayList, it can be iterated and indexed directly. loadFromXml reads the
 * items in order, and each item recursively loads its own child set. addAllItemsWithValue and
 * findItem both walk the tree depth first, visiting each item before its children and the children
 * before the next sibling.
 */
package com.renvaro.business.forms.datasources;

import com.renvaro.business.forms.NameValuePair;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DataTreeItemSet extends ArrayList<DataTreeItem> {

	public static final String XmlElementName = "Set";
	/**
	 * Required because ArrayList is Serializable.
	 */
	private static final long serialVersionUID = -3067521160794710979L;
	
	private String _name;
	private DataTreeItem _parent;
	
	public DataTreeItemSet() {}
	
	public DataTreeItemSet(DataTreeItem parent) {
		
		_parent = parent;
	}
	
	public void addAllItemsWithValue(List<NameValuePair> destination)
	{
		for (DataTreeItem item : this)
		{
			// Items without a value are left out, but their children are still visited, so a
			// grouping node with no value adds only its descendants.
			if (item.hasValue())
			{
				destination.add(new NameValuePair(item.getName(), item.getValue()));
			}
			
			if (item.hasChildren())
			{
				item.getChildItems().addAllItemsWithValue(destination);
			}
		}
	}
	
	public DataTreeItem findItem(String uniqueCode)
	{
		// Returns the first match in a depth-first walk, so a code that occurs twice resolves to
		// the occurrence earlier in the document.
		for (DataTreeItem item : this)
		{
			DataTreeItem found = item.findItem(uniqueCode);
			if (found != null)
			{
				return found;
			}
		}
		
		return null;
	}

	public String getName() {
		
		return _name;
	}
	
	public DataTreeItem getParent() {
		
		return _parent;
	}
	
	public boolean isRoot() {
		
		// Only the set created by DataTree through the no-argument constructor has no parent;
		// nested sets always receive their owning item.
		return _parent == null;
	}
	
	public void loadFromXml(XmlPullParser parser) throws IOException, XmlPullParserException {
		
		parser.require(XmlPullParser.START_TAG, DataTree.XmlNamespace, XmlElementName);
		_name = parser.getAttributeValue(null, "name");
		int eventType;
		while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
				case XmlPullParser.END_TAG:
					// Nested Set end tags are consumed by the child items' loads, so the first Set
					// end tag seen here closes this set and leaves the parser positioned on it for
					// the caller.
					if (DataTree.XmlNamespace.equals(parser.getNamespace()) && XmlElementName.equals(parser.getName())) {
						return;
					}
					break;
				case XmlPullParser.START_TAG:
					if (DataTree.XmlNamespace.equals(parser.getNamespace()) && DataTreeItem.XmlElementName.equals(parser.getName())) {
						DataTreeItem item = new DataTreeItem(this);
						item.loadFromXml(parser);
						add(item);
					}
					break;
			}
		}
	}
	
	public JSONObject saveToJson() throws JSONException {

		JSONArray itemsJson = new JSONArray();
		for (DataTreeItem item : this) {
			itemsJson.put(item.saveToJson());
		}
		JSONObject json = new JSONObject();
		json.put("name", _name);
		json.put("items", itemsJson);
		return json;
	}
	
	@Override
	public String toString() {
		return _name;
	}
}
