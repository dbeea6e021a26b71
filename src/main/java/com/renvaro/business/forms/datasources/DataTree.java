/*
 * Loads a hierarchical data source from XML, either from a named resource file or from a raw
 * Android resource, and keeps its root set of items. Parsing hands off down the tree: DataTree
 * finds the Set element and calls DataTreeItemSet.loadFromXml, which creates a DataTreeItem for
 * each Item, and each item loads its own nested Set. Each constructor catches load failures and
 * records them in _isLoaded and _loadError, which callers should check before using getRoot.
 * findItem and saveToJson pass straight through to the root set.
 */
package com.renvaro.business.forms.datasources;

import android.util.Xml;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.common.StringUtility;
import com.renvaro.utilities.EventLog;
import com.renvaro.utilities.ResourceFileManager;

import org.json.JSONObject;

import org.apache.commons.io.input.BOMInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DataTree implements IDataSource {
	
	private static final String XmlElementName = "DataTree";
	public static final String XmlNamespace = "http://1stTouch.com/Schemas/DataTreeXmlSchema/1.0/";
	
	private DataTreeItemSet _root;
	private String _name;
	private String _loadError;
	/**
	 * This flag becomes true only when the reader overload has read to the end of the document.
	 * Every failure path clears it and fills _loadError.
	 */
	private boolean _isLoaded;

	public DataTree(String fileName) {
		
		loadFromXml(fileName);
	}

	public DataTree(int resourceId) {
		
		InputStream is = null;
		InputStreamReader reader = null;
		
		try {
			is = ApplicationBase.getGlobalContext().getResources().openRawResource(resourceId);
			reader = new InputStreamReader(is);
			loadFromXml(reader);
		} catch (Exception e) {
			e.printStackTrace();
			_root = null;
			_isLoaded = false;
			_loadError = ApplicationBase.getGlobalContext().getString(R.string.forms_failed_to_load_datasource, String.valueOf(resourceId), e.getMessage());
		} finally {
			if (reader != null) try {reader.close();} catch (IOException ex) {ex.printStackTrace();}
		}
	}

	private void loadFromXml(InputStreamReader reader) throws IOException, XmlPullParserException {

		XmlPullParser parser = createPullParser(reader);
		// The first event after the start of the document must be the DataTree root start tag in
		// the tree namespace; otherwise require throws and the constructor records the error.
		parser.next();
		parser.require(XmlPullParser.START_TAG, XmlNamespace, XmlElementName);
		_name = parser.getAttributeValue(null, "name");  
		int eventType;
		while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
				case XmlPullParser.START_TAG:
					// The root Set's own loadFromXml reads all nested Sets, so only Sets that are
					// direct children of the root reach this test.
					if (XmlNamespace.equals(parser.getNamespace()) && DataTreeItemSet.XmlElementName.equals(parser.getName())) {
						_root = new DataTreeItemSet();
						_root.loadFromXml(parser);
					}
					break;
			}
		}
		
		_isLoaded = true;
	}

	private void loadFromXml(String name) {
		
		// A null or empty name and a name that does not exist as a resource each give a different
		// message, and neither attempts to open a file.
		if (StringUtility.isNullOrEmpty(name))
		{
			_isLoaded = false;
			_loadError = ApplicationBase.getGlobalContext().getString(R.string.forms_no_datasource_defined);
		}
		else if (ResourceFileManager.resourceExists(name)) {
			BOMInputStream is = null;
			InputStreamReader reader = null;
			File file = null;
			try {			
				file = ResourceFileManager.getResourceFileName(name);
				is = new BOMInputStream(new FileInputStream(file));
				reader = new InputStreamReader(is);
				loadFromXml(reader);
			} catch (Throwable exception) {
				EventLog.logException(exception, "Error loading DataTree " + name, file != null ? file.getPath() : name);
				_root = null;
				_isLoaded = false;
				_loadError = ApplicationBase.getGlobalContext().getString(R.string.forms_failed_to_load_datasource, name, exception.getMessage()); 
			}
			
			finally {
				if (reader != null) try {reader.close();} catch (IOException ex) {}
			}

		}
		else {
			_isLoaded = false;
			_loadError = ApplicationBase.getGlobalContext().getString(R.string.forms_datasource_not_found, name);
		}
	}

	private XmlPullParser createPullParser(InputStreamReader reader) throws XmlPullParserException {
		
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(reader);
		return parser;
	}
	
	public DataTreeItem findItem(String code)
	{
		if (null == _root)
		{
			return null;
		}
		
		return _root.findItem(code);
	}
	
	public String getLoadError()
	{
		return _loadError;
	}
	
	public String getName()
	{
		return _name;
	}
	
	public DataTreeItemSet getRoot()
	{
		return _root;
	}
	
	public boolean isLoaded()
	{
		return _isLoaded;
	}
	
	@Override
	public JSONObject saveToJson() throws JSONException {

		JSONObject json = new JSONObject();
		json.put("name", _name);
		// org.json's put removes the key when the value is null, so when nothing was loaded, the
		// output holds only "name".
		json.put("set", null != _root ? _root.saveToJson() : null);
		return json;
	}
}
