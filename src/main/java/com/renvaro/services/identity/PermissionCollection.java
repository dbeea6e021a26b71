/*
 * Declares a ksoap2 collection whose elements are Permission objects. It gives the
 * WcfSoapObjectCollection base the element name "Permission", the data-contract item namespace and
 * the Permission class, and it names the array itself "ArrayOfPermission" unless a different
 * namespace and name are passed in.
 */
package com.renvaro.services.identity;

import com.renvaro.services.WcfSoapObject;
import com.renvaro.services.WcfSoapObjectCollection;

/** A collection of Permission objects. */
public class PermissionCollection extends WcfSoapObjectCollection<Permission> {
	
	public PermissionCollection() {
		super(MappingName);
	}
	
	public PermissionCollection(String namespace, String mappingName) {
		super(namespace, mappingName);
	}
	
	public String getItemName() {
		return Permission.MappingName;
	}
	
	public String getItemNamespace() {
		return "http://schemas.datacontract.org/2004/07/FirstTouch.Identity";
	}
	
	public Class<? extends WcfSoapObject> getItemType() {
		return Permission.class;
	}
	
	public static final String MappingName = "ArrayOfPermission";
}
