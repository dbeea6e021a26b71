package com.renvaro.services.referencedata;

import com.renvaro.services.WcfSoapObjectCollectionSerializer;

/**
 * <p>Java class for ArrayOfManifestItem complex type.</p>
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.</p>
 * 
 * <pre>&lt;complexType name="ArrayOfManifestItem">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://schemas.xmlsoap.org/soap/encoding/}Array">
 *       &lt;sequence>
 *         &lt;element name="ItemElementName" type="{http://schemas.datacontract.org/2004/07/FirstTouch.ReferenceData}ManifestItem" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
 *         &lt;element minOccurs="0" maxOccurs="1" name="m-array-info">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;extension base="{http://www.w3.org/2001/XMLSchema}ur-type">
 *                 &lt;attribute ref="{http://schemas.xmlsoap.org/soap/encoding/}arrayType" use="required"/>
 *                 &lt;attribute ref="{http://schemas.xmlsoap.org/wsdl/}arrayType" use="required"/>
 *               &lt;/extension>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;any namespace="##other" maxOccurs="unbounded" minOccurs="0" processContents="lax"/>
 *       &lt;/sequence>
 *       &lt;anyAttribute namespace="##other" processContents="lax"/>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType></pre>
 */
public class ManifestItemCollectionSerializer extends WcfSoapObjectCollectionSerializer<ManifestItem>
{
	/**
	 * These are the defaults used by the no-argument constructor, and they match
	 * ManifestItemCollection's own namespace and name.
	 */
	public static final String Namespace = "http://tempuri.org/";
	public static final String Name = "ArrayOfManifestItem";
	public static final Class<ManifestItemCollection> CollectionType = ManifestItemCollection.class;
	/**
	 * This holds the same class object as ManifestItem.class. Building it creates one ManifestItem
	 * when this class is initialized.
	 */
	@SuppressWarnings("unchecked")
	public static final Class<ManifestItem> ItemType = (Class<ManifestItem>) (new ManifestItem()).getClass();


	/**
	 * The instance name and namespace may differ from the defaults, as when
	 * GetReferenceUpdatesResponse names it after its result element. Items always use
	 * ManifestItem's name and namespace.
	 */
	private String _namespace;
	private String _name;

	/**
	 * Creates a new instance of ManifestItemCollectionSerializer with the default namespace and name
	 */
	public ManifestItemCollectionSerializer()
	{
		this(Namespace, Name);
	}


	/**
	 * Creates a new instance of ManifestItemCollectionSerializer with a custom namespace and name
	 */
	public ManifestItemCollectionSerializer(String namespace, String name)
	{
		_namespace = namespace;
		_name = name;
	}


	@Override
	public String getCollectionName()
	{
		return _name;
	}


	@Override
	public String getCollectionNamespace()
	{
		return _namespace;
	}


	@Override
	public Class<ManifestItemCollection> getCollectionType()
	{
		// The collection type is fixed whatever name is given, so every element mapped through
		// this serializer becomes a ManifestItemCollection.
		return CollectionType;
	}


	@Override
	public String getItemName()
	{
		return ManifestItem.Name;
	}


	@Override
	public String getItemNamespace()
	{
		return ManifestItem.Namespace;
	}


	@Override
	public Class<ManifestItem> getItemType()
	{
		return ItemType;
	}

}
