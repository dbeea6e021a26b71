package com.renvaro.services.referencedata;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;

/**
 * <p>Java class for GetReferenceUpdatesResponse complex type.</p>
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.</p>
 * 
 * <pre>&lt;complexType name="GetReferenceUpdatesResponse">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://schemas.xmlsoap.org/soap/envelope/}Object">
 *       &lt;sequence>
 *         &lt;element name="GetReferenceUpdatesResult" type="{http://tempuri.org/}ArrayOfManifestItem" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType></pre>
 */
public class GetReferenceUpdatesResponse extends WcfResponseBase
{
	private static final String MappingName = "GetReferenceUpdatesResponse";
	private static final String ResultPropertyName = "GetReferenceUpdatesResult";
	private static final int _count = 1;
	/**
	 * The serializer is named after the result element rather than ArrayOfManifestItem, so
	 * GetReferenceUpdatesResult is read as a collection.
	 */
	private static final ManifestItemCollectionSerializer _serializer = new ManifestItemCollectionSerializer("http://tempuri.org/", ResultPropertyName);


	/**
	 * Adds a mapping for this class to the specified soap envelope.
	 * 
	 */
	public static void addMapping(WcfSoapEnvelope envelope)
	{
		// Both mappings are needed. The first covers the response wrapper, and the second binds
		// the result element to ManifestItemCollection through the shared serializer.
		envelope.addMapping("http://tempuri.org/", MappingName, GetReferenceUpdatesResponse.class);
		envelope.addMapping("http://tempuri.org/", ResultPropertyName, ManifestItemCollection.class, _serializer);
	}


	private List<ManifestItem> _items;

	/**
	 * Creates a new instance of GetReferenceUpdatesResponse
	 */
	public GetReferenceUpdatesResponse()
	{
		super(MappingName);
	}


	/**
	 * Gets the value of the getReferenceUpdatesResult property.
	 * 
	 */
	public List<ManifestItem> getManifestItems()
	{
		// The list is created lazily, so callers never get null, even after setProperty stored
		// null.
		if (_items == null)
		{
			_items = new ArrayList<ManifestItem>();
		}
		return this._items;
	}


	// The response has a single property, so the index is not checked
	@Override
	public Object getProperty(int index)
	{
		return this.getManifestItems();
	}


	@Override
	public int getPropertyCount()
	{
		return _count;
	}


	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
	{
		// The index is ignored here as well, because there is only one property.
		info.name = ResultPropertyName;
		info.type = ManifestItemCollection.class;
	}


	@SuppressWarnings("unchecked")
	@Override
	public void setProperty(int index, Object value)
	{
		// Null clears the items. Any List is stored without checking its element types, and other
		// values throw IllegalArgumentException.
		if (value == null)
		{
			_items = null;
		}
		else if (value instanceof List<?>)
		{
			_items = (List<ManifestItem>) value;
		}
		else
		{
			throw new IllegalArgumentException("value must implement List");
		}
	}
}
