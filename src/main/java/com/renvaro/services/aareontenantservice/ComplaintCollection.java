/*
 * Typed list of Complaint objects named "ArrayOfComplaint", whose items are named "Complaint" in
 * the client's data-contract namespace.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfSoapObject;
import com.renvaro.services.WcfSoapObjectCollection;

public class ComplaintCollection extends WcfSoapObjectCollection<Complaint>
{
	public ComplaintCollection()
	{
		super(MappingName);
	}

	/**
	 * Accepts an explicit namespace and element name instead of the default mapping name.
	 */
	public ComplaintCollection(java.lang.String namespace, java.lang.String name)
	{
		super(namespace, name);
	}

	public java.lang.String getItemName()
	{
		return Complaint.MappingName;
	}

	public java.lang.String getItemNamespace()
	{
		return AareonTenantServiceClient.Namespace;
	}

	public Class<? extends WcfSoapObject> getItemType()
	{
		return Complaint.class;
	}

	public static final String MappingName = "ArrayOfComplaint";
}
