package com.renvaro.business.forms.datasources;

import android.util.Xml;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.common.StringUtility;
import com.renvaro.utilities.EventLog;
import com.renvaro.utilities.ResourceFileManager;

import org.apache.commons.io.input.BOMInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** 
 * Represents a collection of DoorstepScheduleItems parsed from an XML file.
 * The XML stream may be provided either by a Raw XML resource at the given resource ID or by a file named in
 * resourceName and located in the app's Resources folder.
 */
public class DoorstepSchedules implements IDataSource {

    /**
     * While this is false, namespaces are ignored: getXmlNamespace returns null and checkNamespace
     * accepts any namespace.
     */
    public static final boolean XML_REQUIRES_NAMESPACE = false;

    /**
     * The root element must carry exactly this name, spelling included.
     */
    private static final String XmlElementName = "DoorStopSchedules";
    private static final String XmlNamespace = "http://schemas.example/Schemas/DoorStopSchedulesXmlSchema/1.0/";

    private boolean _isLoaded;
    private String _loadError;
    private String _name;

    private DoorstepScheduleItemSet _items = new DoorstepScheduleItemSet();


    /**
     * Constructs a new DoorstepSchedules object and loads data from an XML file.
     * @param resourceName Name of XML file to load data from. The file will be gathered from the app's /resources
     * folder.
     */
    public DoorstepSchedules(String resourceName) {
        loadFromXml(resourceName);
    }


    /**
     * Ends in one outcome: either loaded, or not loaded with a localized _loadError for a missing
     * name, a missing file or a parse failure.
     */
    private void loadFromXml(String resourceName) {

        if (StringUtility.isNullOrEmpty(resourceName)) {
            _isLoaded = false;
            _loadError = ApplicationBase.getGlobalContext().getString(R.string.forms_no_datasource_defined);
        }
        else if (ResourceFileManager.resourceExists(resourceName)) {
            InputStreamReader isr = null;
            File resourceFileName = null;

            try {
                resourceFileName = ResourceFileManager.getResourceFileName(resourceName);
                BOMInputStream inputStream = new BOMInputStream(
                        new FileInputStream(resourceFileName));
                // BOMInputStream drops the byte-order mark, which keeps it from reaching the parser
                // ahead of the root element.
                isr = new InputStreamReader(inputStream);
                loadFromXml(isr);
            }
            catch (Throwable t) {
                // Log the exception.
                EventLog.logException(
                        t, 
                        "Error loading Schedules " + resourceName,
                        (resourceFileName == null) ? resourceName : resourceFileName.getPath());
                // Any partly filled set is replaced, so a failed load exposes no items.
                _items = new DoorstepScheduleItemSet();
                _isLoaded = false;
                _loadError = ApplicationBase.getGlobalContext().getString(
                        R.string.forms_failed_to_load_datasource,
                        resourceName,
                        t.getMessage());
            }
            finally {
                // Closing the reader also closes the file streams beneath it. Errors on close are
                // ignored.
                if (isr != null)
                    try {
                        isr.close();
                    }
                    catch (IOException e) {
                    }
            }
        }
        else {
            _isLoaded = false;
            _loadError = ApplicationBase.getGlobalContext().getString(
                    R.string.forms_datasource_not_found,
                    resourceName);
        }
    }


    /**
     * Constructs a new DoorstepSchedules object and loads data from an Android Raw Resource XML file.
     * @param resourceID Resource ID of Raw Resource.
     */
    public DoorstepSchedules(int resourceID) {
    	// On failure isLoaded stays false, no items are exposed and getLoadError describes the failure.
    	InputStreamReader isr = null;

    	try {
    		// Open the given resource for initial XML parsing
    		InputStream inputStream = ApplicationBase.getGlobalContext().getResources().openRawResource(resourceID);
    		isr = new InputStreamReader(inputStream);
	    	// Load the XML data from the given resource
    		loadFromXml(isr);
    	} catch(Exception e) {
    		// Something went terribly wrong
    		e.printStackTrace();
    		_items = new DoorstepScheduleItemSet();
    		_isLoaded = false;
    		_loadError = ApplicationBase.getGlobalContext().getString(
    				R.string.forms_failed_to_load_datasource,
    				String.valueOf(resourceID),
    				e.getMessage());
    	} finally {
    		if (isr != null) {
    			try {
					isr.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
    		}
    	}

    }


	/**
	 * Each Schedules element replaces _items, so only the last one in the document is kept.
	 */
	private void loadFromXml(InputStreamReader inputStreamReader) throws IOException, XmlPullParserException {
		int eventType;

		XmlPullParser pullParser = createPullParser(inputStreamReader);
		pullParser.next();  // move to the root element
		pullParser.require(XmlPullParser.START_TAG, getXmlNamespace(), XmlElementName);
		_name = pullParser.getAttributeValue(null, "name");

		while ((eventType = pullParser.next()) != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				if (checkNamespace(pullParser.getNamespace()) && DoorstepScheduleItemSet.XmlElementName.equals(pullParser.getName())) {
					_items = new DoorstepScheduleItemSet();
					_items.loadFromXml(pullParser);
				}
			}
		}

		// Reached only when the whole document has been parsed without an exception.
		_isLoaded = true;

	}

	
    public static final boolean checkNamespace(String namespace) {
    	return !XML_REQUIRES_NAMESPACE || XmlNamespace.equals(namespace);
    }
    

    private XmlPullParser createPullParser(InputStreamReader inputStreamReader) throws XmlPullParserException {
        XmlPullParser pullParser = Xml.newPullParser();
        pullParser.setInput(inputStreamReader);
        return pullParser;
    }
    

    public static final String getXmlNamespace() {
    	return XML_REQUIRES_NAMESPACE ? XmlNamespace : null;
    }

	
    public DoorstepScheduleItem findMatchForLevels(
            String ... levels)
    {
        return _items.findMatchForLevels(levels);
    }

    /**
     * Returns the live set, not a copy.
     */
    public DoorstepScheduleItemSet getItems() {
        return _items;
    }

    public String getLoadError() {
        return _loadError;
    }

    public String getName() {
        return _name;
    }

	public boolean isLoaded() {
		return _isLoaded;
	}
}
