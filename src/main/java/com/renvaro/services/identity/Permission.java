/*
 * Holds one permission as four string fields and exposes them to ksoap2 SOAP serialization through
 * index-based accessors. getPropertyCount reports 4, and getProperty, getPropertyInfo and
 * setProperty map indexes 0 to 3 to action, display name, external name and resource.
 * getPropertyInfo fills in the element name, the data-contract namespace and the string type for
 * each index, while getProperty and setProperty go through the public getters and setters.
 * Identity rests on action and resource alone, so equals and hashCode ignore the display and
 * external names.
 */
package com.renvaro.services.identity;

import com.renvaro.common.NullSafeComparison;
import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

/** Represents a permission. */
public class Permission extends WcfSoapObject {
	
	public Permission() {
		super("http://schemas.datacontract.org/2004/07/FirstTouch.Identity", MappingName);
	}

	/**
	 * Two permissions are equal when their actions and their resources match, with
	 * NullSafeComparison deciding how nulls compare, so a permission that differs only in display
	 * name or external name still counts as equal. A null or non-Permission argument yields false.
	 */
	public boolean equals(Object obj) {
		boolean equal = false;
		
		if (obj != null && obj instanceof Permission) {
			Permission p = (Permission)obj; 
				
			// The same reference returns true without reading any field.
			if (this == p)
				equal = true;
			else {
				String resource = getResource();
				
				equal =
					NullSafeComparison.isEqual(getAction(), p.getAction()) &&
					NullSafeComparison.isEqual(resource, p.getResource());
			}
		}
		
		return equal;
	}

	/**
	 * Hashes the action and resource, the same fields that equals compares.
	 */
	public int hashCode() {
		String action = getAction();
		String resource = getResource();
		// A missing field hashes as 0, so an action of null and a resource of "r" give 31 * 0 +
		// "r".hashCode().
		return 31 * (action != null ? action.hashCode() : 0) + (resource != null ? resource.hashCode() : 0);
	}

	/** Gets the action.
	 * @return
	 */
	public String getAction() {
		return this.actionField;
	}

	/** Gets the display name.
	 * @return
	 */
	public String getDisplayName() {
		return this.displayNameField;
	}
	
	/** Gets the external name.
	 * @return
	 */
	public String getExternalName() {
		return this.externalNameField;
	}

	/** Gets the resource. 
	 * @return
	 */
	public String getResource() {
		return this.resourceField;
	}

	/** Sets the action. 
	 * @param value
	 */
	public void setAction(String value) {
		this.actionField = value;
	}

	/** Sets the display name. 
	 * @param value
	 */
	public void setDisplayName(String value) {
		this.displayNameField = value;
	}

	/** Sets the external name. 
	 * @param value
	 */
	public void setExternalName(String value) {
		this.externalNameField = value;
	}
	
	/** Sets the resource. 
	 * @param value
	 */
	public void setResource(String value) {
		this.resourceField = value;
	}
	
	public int getPropertyCount() {
		return _count;
	}
	
	public Object getProperty(int index) {
		switch (index) {
		
		case _actionIndex: return this.getAction();
		
		case _displayNameIndex: return this.getDisplayName();
		
		case _externalNameIndex: return this.getExternalName();
		
		case _resourceIndex: return this.getResource();
		
		// Any index outside 0 to 3 throws, which matches the count of 4 that getPropertyCount
		// reports.
		default: throw new IndexOutOfBoundsException();
		}
	}

	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		
		case _actionIndex:
			info.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Identity";
			info.name = ActionProperty;
			info.type = PropertyInfo.STRING_CLASS;
			break;
			
		case _displayNameIndex:
			info.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Identity";
			info.name = DisplayNameProperty;
			info.type = PropertyInfo.STRING_CLASS;
			break;
			
		case _externalNameIndex:
			info.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Identity";
			info.name = ExternalNameProperty;
			info.type = PropertyInfo.STRING_CLASS;
			break;
			
		case _resourceIndex:
			info.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Identity";
			info.name = ResourceProperty;
			info.type = PropertyInfo.STRING_CLASS;
			break;
			
		default:
			throw new IndexOutOfBoundsException();
		}
	}
	
	public void setProperty(int index, Object value) {
		switch (index) {
		
		// A non-null value that is not a String throws ClassCastException, and null clears the
		// field.
		case _actionIndex: this.setAction(value != null ? (String)value : null); break;
		
		case _displayNameIndex: this.setDisplayName(value != null ? (String)value : null); break;
		
		case _externalNameIndex: this.setExternalName(value != null ? (String)value : null); break;
		
		case _resourceIndex: this.setResource(value != null ? (String)value : null); break;
		
		default: throw new IndexOutOfBoundsException();
		}
	}

	public static final String ActionProperty = "Action";
	public static final String DisplayNameProperty = "DisplayName";
	public static final String ExternalNameProperty = "ExternalName";
	public static final String MappingName = "Permission";
	public static final String ResourceProperty = "Resource";
	/**
	 * These indexes must run from 0 to _count - 1 with no gaps, because each switch above keys on
	 * them.
	 */
	private static final int _actionIndex = 0;
	private static final int _count = 4;
	private static final int _displayNameIndex = 1;
	private static final int _externalNameIndex = 2;
	private static final int _resourceIndex = 3;
	private String actionField;
	private String displayNameField;
	private String externalNameField;
	private String resourceField;
}
