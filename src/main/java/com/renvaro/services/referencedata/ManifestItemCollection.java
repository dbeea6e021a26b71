package com.renvaro.services.referencedata;

import com.renvaro.services.WcfSoapEnvelope;
import com.renvaro.services.WcfSoapObject;
import com.renvaro.services.WcfSoapObjectCollection;

/**
 * Java class for ArrayOfManifestItem complex type.
 * 
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name=&quot;ArrayOfManifestItem&quot;&gt;
 * 	&lt;complexContent&gt;
 * 		&lt;restriction base=&quot;{http://schemas.xmlsoap.org/soap/encoding/}Array&quot;&gt;
 * 			&lt;sequence&gt;
 * 				&lt;element name=&quot;ItemElementName&quot; type=&quot;{http://schemas.datacontract.org/2004/07/FirstTouch.ReferenceData}ManifestItem&quot; maxOccurs=&quot;unbounded&quot; minOccurs=&quot;0&quot; nillable=&quot;true&quot; /&gt;
 * 				&lt;element minOccurs=&quot;0&quot; maxOccurs=&quot;1&quot; name=&quot;m-array-info&quot;&gt;
 * 					&lt;complexType&gt;
 * 						&lt;complexContent&gt;
 * 							&lt;extension base=&quot;{http://www.w3.org/2001/XMLSchema}ur-type&quot;&gt;
 * 								&lt;attribute ref=&quot;{http://schemas.xmlsoap.org/soap/encoding/}arrayType&quot; use=&quot;required&quot; /&gt;
 * 								&lt;attribute ref=&quot;{http://schemas.xmlsoap.org/wsdl/}arrayType&quot; use=&quot;required&quot; /&gt;
 * 							&lt;/extension&gt;
 * 						&lt;/complexContent&gt;
 * 					&lt;/complexType&gt;
 * 				&lt;/element&gt;
 * 				&lt;any namespace=&quot;##other&quot; maxOccurs=&quot;unbounded&quot; minOccurs=&quot;0&quot; processContents=&quot;lax&quot;/&gt;
 * 			&lt;/sequence&gt;
 * 			&lt;anyAttribute namespace=&quot;##other&quot; processContents=&quot;lax&quot; /&gt;
 * 		&lt;/restriction&gt;
 * 	&lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 */
public class ManifestItemCollection extends WcfSoapObjectCollection<ManifestItem>
{
	/**
	 * This is the default collection name. The other constructor and addMapping take a name, so
	 * the same class can also map an element named differently, such as a result element.
	 */
	private static final String _name = "ArrayOfManifestItem";

	/**
	 * Adds a mapping for this class to the specified soap envelope.
	 */
	public static void addMapping(WcfSoapEnvelope envelope, String name)
	{
		// Collections live in the tempuri namespace while their items use ManifestItem.Namespace,
		// so both must be mapped.
		envelope.addMapping("http://tempuri.org/", name, ManifestItemCollection.class);
	}

	/**
	 * Creates a new instance of ArrayOfManifestItem
	 */
	public ManifestItemCollection()
	{
		// This uses the same namespace as addMapping, so a collection built here matches the
		// mapping registered for it.
		super("http://tempuri.org/", _name);
	}

	/**
	 * Creates a new instance of ArrayOfManifestItem
	 * 
	 * @param name
	 *            Name to use for the collection
	 */
	public ManifestItemCollection(String name)
	{
		super("http://tempuri.org/", name);
	}

	/**
	 * Gets the name used for contained items
	 */
	@Override
	public String getItemName()
	{
		// The item name, namespace and type all come from ManifestItem and must stay consistent
		// with the serializer's matching getters.
		return ManifestItem.Name;
	}


	/**
	 * Gets the namespace used for contained items
	 */
	@Override
	public String getItemNamespace()
	{
		return ManifestItem.Namespace;
	}


	/**
	 * Gets the type used for contained items
	 */
	@Override
	public Class<? extends WcfSoapObject> getItemType()
	{
		return ManifestItem.class;
	}
}
