package com.renvaro.services.identity;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

/**
 * Reply to ChangePassword, which carries no result. _count is 0 and every indexed accessor throws,
 * so a reply of this type only shows that the call came back.
 */
public class ChangePasswordResponse extends WcfResponseBase {
	
	/**
	 * Initialises a new instance of the ChangePasswordResponse class.
	 */
	
	public ChangePasswordResponse() {
		super(MappingName);
	}
	
	private static final String MappingName = "ChangePasswordResponse";
	
	/**
	 * Adds the mapping to the specified {@link WcfSoapEnvelope}.
	 * 
	 * @param envelope The {@link WcfSoapEnvelope}.
	 */
	
	public static void addMapping(final WcfSoapEnvelope envelope) {
		// Maps the reply element name in this namespace to this class on the given envelope. The
		// envelope needs this before it can build an instance from the reply.
		envelope.addMapping("http://tempuri.org/", MappingName, ChangePasswordResponse.class);
	}

	private static final int _count = 0;
	
	/**
	 * Gets a property from the response envelope.
	 * 
	 * @param index The property index. 
	 * @return The property.
	 */
	
	@Override
	public Object getProperty(final int index) {
		throw new IndexOutOfBoundsException();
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
		throw new IndexOutOfBoundsException();
	}
	
	/**
	 * Sets a property in the response envelope.
	 * 
	 * @param index The property index.
	 * @param value The property value.
	 */
	
	@Override
	public void setProperty(final int index, final Object value) {
		throw new IndexOutOfBoundsException();
	}

}
