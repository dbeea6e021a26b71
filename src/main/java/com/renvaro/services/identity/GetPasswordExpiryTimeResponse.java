package com.renvaro.services.identity;

import org.joda.time.DateTime;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

/**
 * Reply to GetPasswordExpiryTime. The expiry time travels as a string and is held here as a
 * DateTime.
 */
public class GetPasswordExpiryTimeResponse extends WcfResponseBase {

	/**
	 * Initialises a new instance of the GetPasswordExpiryTimeResponse class.
	 */
	
	public GetPasswordExpiryTimeResponse() {
		super(MappingName);
	}
	
	private static final String MappingName = "GetPasswordExpiryTimeResponse";
	
	private static final String ResultPropertyName = "GetPasswordExpiryTimeResult";

	/**
	 * Adds the mapping to the specified {@link WcfSoapEnvelope}.
	 * 
	 * @param envelope The {@link WcfSoapEnvelope}.
	 */
	
	public static void addMapping(final WcfSoapEnvelope envelope) {
		envelope.addMapping("http://tempuri.org/", MappingName, GetPasswordExpiryTimeResponse.class);
	}
	
	/**
	 * Null until setProperty or setExpiryTime gives it a value.
	 */
	private DateTime expiryTime;
	
	/**
	 * @return The expiry time.
	 */
	
	public DateTime getExpiryTime() {
		return expiryTime;
	}
	
	/**
	 * @param value The expiry time.
	 */
	
	public void setExpiryTime(final DateTime value) {
		expiryTime = value;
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
				// Writes back the toString form, so a round trip through setProperty works only if
				// DateTime.parse accepts what toString produces.
				return (expiryTime != null) ? expiryTime.toString() : null;
				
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
				
				info.type = PropertyInfo.STRING_CLASS;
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
	
	@Override
	public void setProperty(final int index, final Object value) {
		
		switch (index) {
			case _resultIndex:
				// The value must be a String, or the cast throws ClassCastException. A null value
				// leaves no expiry time.
				expiryTime = (value != null) ? DateTime.parse((String)value) : null;
				break;
				
			default:
				throw new IndexOutOfBoundsException();
		}
	}
}
