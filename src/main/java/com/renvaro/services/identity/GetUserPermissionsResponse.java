package com.renvaro.services.identity;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;

/**
 * Reply to GetUserPermissions, holding the result as a list of Permission.
 */
public class GetUserPermissionsResponse extends WcfResponseBase {

	/**
	 * Initialises a new instance of the GetUserPermissionsResponse class.
	 */
	
	public GetUserPermissionsResponse() {
		super(MappingName);
	}
	
	private static final String MappingName = "GetUserPermissionsResponse";
	
	private static final String ResultPropertyName = "GetUserPermissionsResult";
	
	private static final PermissionCollectionSerializer _serializer = new PermissionCollectionSerializer("http://tempuri.org/", ResultPropertyName);

	/**
	 * Adds the mapping to the specified {@link WcfSoapEnvelope}.
	 * 
	 * @param envelope The {@link WcfSoapEnvelope}.
	 */
	
	public static void addMapping(final WcfSoapEnvelope envelope) {
		envelope.addMapping("http://tempuri.org/", MappingName, GetUserPermissionsResponse.class);
		// The result element needs its own mapping, to PermissionCollection with the shared static
		// serializer. setProperty assumes that this serializer's output is a List of Permission.
		envelope.addMapping("http://tempuri.org/", ResultPropertyName, PermissionCollection.class, _serializer);
	}
	
	private List<Permission> _permissions;
	
	/**
	 * @return A {@link List} containing the user's permissions.
	 */
	
	public List<Permission> getPermissions() {
		// Creates an empty list on first use, so callers never get null from here.
		if (_permissions == null) {
			_permissions = new ArrayList<Permission>();
		}
		
		return _permissions;
	}
	
	private static final int _resultIndex = 0;
	
	private static final int _count = 1;
	
	/**
	 * Gets a property from the response envelope.
	 * 
	 * @param index The property index. 
	 * @return The property.
	 */
	
	@Override
	public Object getProperty(final int index) {
		
		switch (index) {
			case _resultIndex:
				// Reads the field directly, so this returns null until setProperty or
				// getPermissions has set it.
				return _permissions;
				
			default:
				throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * @return The number of properties in the response envelope.
	 */
	
	@Override
	public int getPropertyCount() {
		return _count;
	}

	/**
	 * Gets the information associated with a property.
	 * 
	 * @param index The property index.
	 * @param properties A dictionary of additional properties.
	 * @param info A {@link PropertyInfo} instance to store the property metadata in.
	 */
	
	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		
		switch (index) {
			case _resultIndex:
				info.name = ResultPropertyName;
				
				info.type = PermissionCollection.class;
				break;
				
			default:
				throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Sets a property in the response envelope.
	 * 
	 * @param index The property index.
	 * @param value The property value.
	 */
	
	@SuppressWarnings("unchecked")
	@Override
	public void setProperty(final int index, final Object value) {
		
		switch (index) {
			case _resultIndex:
				// A null result becomes an empty list. The unchecked cast fails with
				// ClassCastException only if the value is not a List. Wrong element types fail
				// later, when the elements are read.
				_permissions = (value != null) ? (List<Permission>)value : new ArrayList<Permission>();
				break;
				
			default:
				throw new IndexOutOfBoundsException();
		}
	}

}
