/*
 * Builds a flat list of name/value pairs from an XML resource file and exposes it for lookup and
 * JSON export. The constructor resolves the name through ResourceFileManager and streams the file
 * into a pull parser. loadItems scans every event and passes each Item start tag in the list
 * namespace to createItem, which reads a Name child and then a Value child into _items. Instead of
 * throwing, a missing resource or a failed parse leaves a single entry whose name is a localized
 * message and whose value is empty.
 */
package com.renvaro.business.forms.datasources;

import android.util.Xml;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.business.forms.NameValuePair;
import com.renvaro.utilities.EventLog;
import com.renvaro.utilities.ResourceFileManager;

import org.json.JSONArray;
import org.json.JSONObject;

import org.apache.commons.io.input.BOMInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;


public class DataList implements IDataSource {
	
	public static final String XmlNamespace = "http://1stTouch.com/Schemas/ListXmlSchema/1.0/";
	private static final String ItemElementName = "Item";
	private static final String NameElementName = "Name";
	private static final String ValueElementName = "Value";
	
	/**
	 * getItems hands out this list itself, so a caller's changes to it also reach
	 * findItemWithValue and saveToJson.
	 */
	private List<NameValuePair> _items = new ArrayList<NameValuePair>();

	public DataList(String name) {
		load(name);
	}
	
	private void createItem(XmlPullParser parser)
			throws IOException, XmlPullParserException {
		
		// Name must come before Value. For example, <Item><Name>Red</Name><Value>R</Value></Item>
		// adds the pair ("Red", "R"), while swapping the two children makes require throw.
		String name = getStringElementValue(parser, NameElementName);
		String value = getStringElementValue(parser, ValueElementName);
		NameValuePair item = new NameValuePair(name, value);
		_items.add(item);
	}

	private XmlPullParser createParser(Reader reader) throws XmlPullParserException {
		
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(reader);
		return parser;
	}
	
	private String getStringElementValue(XmlPullParser parser, String name) throws IOException, XmlPullParserException {
		
		// An element with no text, such as <Value/>, keeps this default and yields an empty string
		// rather than null.
		String result = "";
		
		// nextTag skips whitespace between tags, so the parser must next reach a start tag named
		// by the caller in the list namespace.
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, XmlNamespace, name);
		int eventType = parser.next();
		// If the text is split into several TEXT events, only the last one is kept.
		while (eventType != XmlPullParser.END_TAG) {
			if (eventType == XmlPullParser.TEXT) {
				result = parser.getText();
			}
			eventType = parser.next();
		}
		
		parser.require(XmlPullParser.END_TAG, XmlNamespace, name);
		return result;
	}
	
	private boolean isItemTag(XmlPullParser parser) {
		
		return XmlNamespace.equals(parser.getNamespace()) && ItemElementName.equals(parser.getName());
	}
	
	private void load(String name) {
		
		File file = null;
		// Without this check, a missing name would add the "no datasource" message instead of an
		// error message.
		if (ResourceFileManager.resourceExists(name)) {
			try {
				file = ResourceFileManager.getResourceFileName(name);
				loadItemsFromFile(file);
			}
			catch (Throwable exception) {
				EventLog.logException(exception, "Error loading DataList " + name, file != null ? file.getPath() : null);
				// Clearing removes any items read before the failure, so only the error entry
				// remains.
				_items.clear();
				String messageText = ApplicationBase.getGlobalContext().getString(R.string.forms_datasource_error);
				_items.add(new NameValuePair(messageText, ""));
			}
		}
		else {
			String messageText = ApplicationBase.getGlobalContext().getString(R.string.forms_no_datasource);
			_items.add(new NameValuePair(messageText, ""));
		}
	}

	private void loadItems(XmlPullParser parser)
			throws IOException, XmlPullParserException {
		
		int eventType;
		// Item elements are picked up wherever they appear, because the root element is never
		// checked. After createItem returns, the parser sits on the Value end tag, and the Item
		// end tag that follows is ignored.
		while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
				case XmlPullParser.START_TAG:
					if (isItemTag(parser)) {
						createItem(parser);
					}
					break;
			}
		}
	}
	

	private void loadItemsFromFile(File file) throws IOException, XmlPullParserException {
		
		BOMInputStream is = null;
		InputStreamReader reader = null;
		
		try {			
			is = new BOMInputStream(new FileInputStream(file));
			// BOMInputStream drops a byte order mark so it is not fed to the parser ahead of the root
			// element.
			reader = new InputStreamReader(is);
			loadItems(createParser(reader));
		} finally {
			if (reader != null) try {reader.close();} catch (IOException ex) {}
			if (is != null) try {is.close();} catch (IOException ex) {}
		}
	}

	public NameValuePair findItemWithValue(String value)
	{
		for (NameValuePair item : _items)
		{
			// Returns the first pair in file order whose value matches, so a duplicate value later
			// in the list is never returned.
			if (value.equals(item.getValue())) return item;
		}
		
		return null;
	}
	
	public List<NameValuePair> getItems() {
		
		return _items;
	}
	
	@Override
	public JSONObject saveToJson() throws JSONException {

		// The output has the form {"list":[{"name":"Red","value":"R"}]}, keeping file order.
		JSONArray itemsJson = new JSONArray();
		for (NameValuePair item : _items) {
			JSONObject itemJson = new JSONObject();
			itemJson.put("name", item.getName());
			itemJson.put("value", item.getValue());
			itemsJson.put(itemJson);
		}
		JSONObject json = new JSONObject();
		json.put("list", itemsJson);
		return json;
	}
	

}
