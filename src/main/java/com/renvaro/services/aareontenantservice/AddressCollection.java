/*
 * Typed list of Address objects whose own mapping name is "ArrayOfAddress" and whose items are
 * named "Address" in the client's data-contract namespace.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfSoapObject;
import com.renvaro.services.WcfSoapObjectCollection;

public class AddressCollection extends WcfSoapObjectCollection<Address>
{
	public AddressCollection()
	{
		super(MappingName);
	}

	/**
	 * Lets the caller set the collection's namespace and element name instead of the default
	 * mapping name.
	 */
	public AddressCollection(java.lang.String namespace, java.lang.String name)
	{
		super(namespace, name);
	}

	public java.lang.String getItemName()
	{
		return Address.MappingName;
	}

	public java.lang.String getItemNamespace()
	{
		return AareonTenantServiceClient.Namespace;
	}

	public Class<? extends WcfSoapObject> getItemType()
	{
		return Address.class;
	}

	public static final String MappingName = "ArrayOfAddress";
}
