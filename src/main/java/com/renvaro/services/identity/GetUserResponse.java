package com.renvaro.services.identity;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class GetUserResponse extends WcfResponseBase {

	/**
	 * Initialises a new instance of the GetUserResponse class.
	 */
	
	public GetUserResponse() {
		super(MappingName);
	}
	
	private static final String MappingName = "GetUserResponse";
	
	private static final String ResultPropertyName = "GetUserResult";

	/**
	 * Adds the mapping to the specified {@link WcfSoapEnvelope}.
	 * 
	 * @param envelope The {@link WcfSoapEnvelope}.
	 */
	
	public static void addMapping(final WcfSoapEnvelope envelope) {
		envelope.addMapping("http://tempuri.org/", MappingName, GetUserResponse.class);
		// User registers its own mapping, which the result element needs because getPropertyInfo
		// declares it as a User.
		User.addMapping(envelope);
	}
	
	private User _user;
	
	/**
	 * @return A {@link User} instance containing the user's data.
	 */
	
	public User getUser() {
		return _user;
	}

	private static final int _count = 1;
	
	/**
	 * Gets a property from the response envelope.
	 * 
	 * @param index The property index. 
	 * @return The property.
	 */
	
	@Override
	public Object getProperty(final int index) {
		// The index is not checked here, in getPropertyInfo or in setProperty. Any index reaches
		// the single user, and with _count at 1 only index 0 is expected.
		return _user;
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
		info.name = ResultPropertyName;
		
		info.type = User.class;
	}
	
	/**
	 * Sets a property in the response envelope.
	 * 
	 * @param index The property index.
	 * @param value The property value.
	 */
	
	@Override
	public void setProperty(final int index, final Object value) {
		// A null value leaves no user. Any type other than User throws ClassCastException.
		_user = (User) value;
	}
	
}
