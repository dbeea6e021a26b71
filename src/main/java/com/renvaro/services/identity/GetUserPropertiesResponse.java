package com.renvaro.services.identity;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;

/**
 * Reply to GetUserProperties, holding the result as a list of NameValuePair.
 */
public class GetUserPropertiesResponse extends WcfResponseBase {

	/**
	 * Initialises a new instance of the GetUserPropertiesResponse class.
	 */
	
	public GetUserPropertiesResponse() {
		super(MappingName);
	}
	
	private static final String MappingName = "GetUserPropertiesResponse";
	
	private static final String ResultPropertyName = "GetUserPropertiesResult";

	private static final NameValuePairCollectionSerializer _serializer = new NameValuePairCollectionSerializer("http://tempuri.org/", ResultPropertyName);
	
	/**
	 * Adds the mapping to the specified {@link WcfSoapEnvelope}.
	 * 
	 * @param envelope The {@link WcfSoapEnvelope}.
	 */
	
	public static void addMapping(final WcfSoapEnvelope envelope) {
		envelope.addMapping("http://tempuri.org/", MappingName, GetUserPropertiesResponse.class);
		// The result element is mapped separately to NameValuePairCollection with the shared
		// static serializer. setProperty assumes that serializer's output is a List of
		// NameValuePair.
		envelope.addMapping("http://tempuri.org/", ResultPropertyName, NameValuePairCollection.class, _serializer);
	}
	
	private List<NameValuePair> _properties;
	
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
				// Goes through getUserProperties, so an empty list is returned rather than null.
				return getUserProperties();
				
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
	public void getPropertyInfo(final int index, final Hashtable properties, final PropertyInfo info) {
		
		switch (index) {
			case _resultIndex:
				info.name = ResultPropertyName;
				
				info.type = NameValuePairCollection.class;
				break;
				
			default:
				throw new IndexOutOfBoundsException();
		}
	}
	
	/**
	 * Get the user properties.
	 * 
	 * @return The user properties.
	 */
	
	public List<NameValuePair> getUserProperties() {
		// Lazy load properties.
		
		if (_properties == null) {
			// Created on first access. The same list is returned on every later call, so changes a
			// caller makes to it stay in this response.
			_properties = new ArrayList<NameValuePair>();
		}
		
		return _properties;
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
				// A null value becomes an empty list. The unchecked cast throws ClassCastException
				// only when the value is not a List at all.
				_properties = (value != null) ? (List<NameValuePair>)value : new ArrayList<NameValuePair>();
				break;
				
			default:
				throw new IndexOutOfBoundsException();
		}
	}

}
