/*
 * Wraps a UUID as a WCF SOAP primitive and keeps the parsed value next to the text given to the
 * base. Null or empty text becomes UUIDUtility.Empty, and malformed text makes UUID.fromString
 * throw IllegalArgumentException.
 */
package com.renvaro.services;

import com.renvaro.common.StringUtility;
import com.renvaro.common.UUIDUtility;

import java.util.UUID;

public class Guid extends WcfSoapPrimitive<UUID> {

	private UUID _value;
	
	public Guid(String namespace, String mappingName,
            String value) {
		super(namespace, mappingName, value);
		_value = (StringUtility.isNullOrEmpty(value)) ? UUIDUtility.Empty : UUID.fromString(value);
	}
	
	@Override
	public UUID fromString(String value) {
    	return StringUtility.isNullOrEmpty(value) ? UUIDUtility.Empty : UUID.fromString(value);
	}
	
	/**
	 * A null uuid throws NullPointerException at uuid.toString().
	 */
	public Guid(String namespace, String mappingName, UUID uuid) {
		super(namespace, mappingName, uuid.toString());
		_value = uuid;
	}
	
	@Override
	public String toString() { return _value.toString(); }

}
