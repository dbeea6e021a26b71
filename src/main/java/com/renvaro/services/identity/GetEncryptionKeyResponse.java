package com.renvaro.services.identity;

import android.util.Base64;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

/**
 * Reply to GetEncryptionKey. The key travels as a base64 string and is held here as raw bytes.
 */
public class GetEncryptionKeyResponse extends WcfResponseBase {
	
	/**
	 * Initialises a new instance of the GetEncryptionKeyResponse class.
	 */
	
	public GetEncryptionKeyResponse() {
		super(MappingName);
	}	
	
	private static final String MappingName = "GetEncryptionKeyResponse";
	
	private static final String ResultPropertyName = "GetEncryptionKeyResult";

	/**
	 * Adds the mapping to the specified {@link WcfSoapEnvelope}.
	 * 
	 * @param envelope The {@link WcfSoapEnvelope}.
	 */
	
	public static void addMapping(final WcfSoapEnvelope envelope) {
		envelope.addMapping("http://tempuri.org/", MappingName, GetEncryptionKeyResponse.class);
	}
	
	/**
	 * Only index 0 exists, matching _count of 1.
	 */
	private static final int _resultIndex = 0;
	
	private byte[] _encryptionKey;
	
	/**
	 * @return The encryption key.
	 */
	
	public byte[] getEncryptionKey() {
		return _encryptionKey;
	}
	
	/**
	 * @param value The encryption key.
	 */
	
	public void setEncryptionKey(final byte[] value) {
		_encryptionKey = value;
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
		
		switch (index) {
			case _resultIndex:
				// Re-encodes with DEFAULT flags, which end the text with a line break. For
				// example, a 16-byte key becomes 24 characters plus that break. A null key stays
				// null.
				return (_encryptionKey != null) ? Base64.encodeToString(_encryptionKey, Base64.DEFAULT) : null;
				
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
				// The value must be a String, or the cast throws ClassCastException. Text that is
				// not valid base64 makes decode throw IllegalArgumentException.
				_encryptionKey = (value != null) ? Base64.decode((String)value, Base64.DEFAULT) : null;
				break;
				
			default:
				throw new IndexOutOfBoundsException();
		}
	}

}
