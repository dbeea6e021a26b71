/*
 * Models a user returned by the identity service, with a display name, a user name and a list of
 * name-value properties, and serializes them through the same index-based ksoap2 accessors as the
 * other types here. addMapping must be called on an envelope before a reply is read. It maps the
 * "GetUserResult" element to User and the "Properties" element to NameValuePairCollection through
 * one shared serializer instance. The indexes are display name 0, user name 1 and properties 2.
 */
package com.renvaro.services.identity;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;

/** Represents a user as returned from the Identity Service. */
public class User extends WcfResponseBase {
	
	public User() {
		super("http://schemas.datacontract.org/2004/07/FirstTouch.Identity", MappingName);
	}
	
	/** Adds custom serialization mappings to an envelope. 
	 * @param envelope
	 */
	public static void addMapping(WcfSoapEnvelope envelope) {
		envelope.addMapping("http://schemas.datacontract.org/2004/07/FirstTouch.Identity", MappingName, User.class);
		
		// The Properties element is registered with the shared static serializer, which is built
		// once with the data-contract namespace and the "Properties" name.
		envelope.addMapping("http://schemas.datacontract.org/2004/07/FirstTouch.Identity", PropertiesProperty, NameValuePairCollection.class, _serializer);
	}
	
	/** Gets the users display name. 
	 * @return
	 */
	public String getDisplayName() {
		return _displayName;
	}
	
	/** Gets the properties associated with the user. 
	 * @return
	 */
	public List<NameValuePair> getProperties() {
		return _properties;
	}

	/** Gets the users user name. 
	 * @return
	 */
	public String getUserName() {
		return _userName;
	}
	
	/** Sets the users display name. 
	 * @param value
	 */
	public void setDisplayName(String value) {
		_displayName = value;
	}
	
	/** Sets the properties assocated with the user. 
	 * @param value
	 */
	public void setProperties(List<NameValuePair> value) {
		_properties = value;
	}
	
	/** Sets the users user name. 
	 * @param value
	 */
	public void setUserName(String value) {
		_userName = value;
	}

	public int getPropertyCount() {
		return _count;
	}
	
	public Object getProperty(int index) {
		switch (index) {
		case _displayNameIndex: return _displayName;
		
		case _propertiesIndex: return _properties;
			
		case _userNameIndex: return _userName;
			
		default: throw new IndexOutOfBoundsException();
		}
	}
	
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		case _displayNameIndex:
			info.name = DisplayNameProperty;
			info.type = PropertyInfo.STRING_CLASS;
			break;
			
		case _propertiesIndex:
			info.name = PropertiesProperty;
			// The type is NameValuePairCollection, which matches the class registered for this
			// element in addMapping.
			info.type = NameValuePairCollection.class;
			break;
			
		case _userNameIndex:
			info.name = UserNameProperty;
			info.type = PropertyInfo.STRING_CLASS;
			break;
			
		default: throw new IndexOutOfBoundsException();
		}
	}
	
	public void setProperty(int index, Object value) {
		switch (index) {
		case _displayNameIndex: _displayName = value != null ? value.toString() : null; break;
				
		// A null value becomes an empty ArrayList, so setting this index never stores null. A
		// non-null value must be a List, or the cast throws ClassCastException.
		case _propertiesIndex:  _properties = (List<NameValuePair>)(value == null ? new ArrayList<NameValuePair>() : value); break;
		
		case _userNameIndex: _userName = value != null ? value.toString() : null; break;
		
		default: throw new IndexOutOfBoundsException();
		}
	}

	private static final String DisplayNameProperty = "DisplayName";
	private static final String MappingName = "GetUserResult";
	private static final String PropertiesProperty = "Properties";
	private static final String UserNameProperty = "UserName";
	private static final int _count = 3;
	private static final int _displayNameIndex = 0;
	private static final int _propertiesIndex = 2;
	private static final int _userNameIndex = 1;
	/**
	 * Built once for the class and shared by every envelope that addMapping is called on.
	 */
	private static final NameValuePairCollectionSerializer _serializer = new NameValuePairCollectionSerializer("http://schemas.datacontract.org/2004/07/FirstTouch.Identity", PropertiesProperty);
	private String _displayName;
	private List<NameValuePair> _properties;
	private String _userName;
}
