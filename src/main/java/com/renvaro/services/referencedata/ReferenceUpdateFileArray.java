/*
 * Gives a list of ReferenceUpdateFile the SOAP collection name ArrayOfReferenceUpdateFile and
 * tells the base collection each item's element name, namespace and class.
 */
package com.renvaro.services.referencedata;

import com.renvaro.services.WcfSoapObject;
import com.renvaro.services.WcfSoapObjectCollection;

import java.util.List;

public class ReferenceUpdateFileArray extends WcfSoapObjectCollection<ReferenceUpdateFile> {
	public static final String Name = "ArrayOfReferenceUpdateFile";

	public ReferenceUpdateFileArray() {
		super(Name);
	}
	
	/**
	 * Hands the list to the base collection, used when sending a device's files in a request.
	 */
	public ReferenceUpdateFileArray(List<ReferenceUpdateFile> referenceUpdateFiles) {
		super(Name, referenceUpdateFiles);
	}

	@Override
	public String getItemName() {
		return ReferenceUpdateFile.Name;
	}
	
	@Override
	public String getItemNamespace() {
		return ReferenceUpdateFile.Namespace;
	}
	
	@Override
	public Class<? extends WcfSoapObject> getItemType() {
		return ReferenceUpdateFile.class;
	}
}
