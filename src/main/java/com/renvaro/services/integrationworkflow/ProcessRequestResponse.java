/*
 * Holds the single string result of ProcessRequest for ksoap2 deserialization. The property count
 * is 1, and the accessors ignore the index they receive, so every index reads, describes or writes
 * the same "ProcessRequestResult" field. addMapping registers the class under
 * "ProcessRequestResponse" in the service namespace, and the client calls it before each request.
 */
package com.renvaro.services.integrationworkflow;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

/** Represents a generic Workflow Service response. */
public class ProcessRequestResponse extends WcfResponseBase{

	public ProcessRequestResponse() {
		super(MappingName);
	}
	
	/** Adds custom serialization mappings to an envelope. 
	 * @param envelope
	 */
	public static void addMapping(WcfSoapEnvelope envelope) {
		envelope.addMapping("http://tempuri.org/", MappingName, ProcessRequestResponse.class);
	}
	
	/** Gets the result. 
	 * @return
	 */
	public String getResult() {
		return _result;
	}
	
	public int getPropertyCount() {
		return _count;
	}

	public Object getProperty(int index) {
		return _result;
	}
	
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		info.name = ResultPropertyName;
		info.type = PropertyInfo.STRING_CLASS;
	}
	
	/** Sets the result. 
	 * @param value
	 */
	public void setProperty(int index, Object value) {
		// A non-null value is stored through toString, and null clears the result.
		_result = value == null ? null : value.toString();
	}

	private static final String MappingName = "ProcessRequestResponse";
	private static final String ResultPropertyName = "ProcessRequestResult";
	private static final int _count = 1;
	private String _result;
}
