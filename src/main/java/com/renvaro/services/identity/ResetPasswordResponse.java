/*
 * Stands for the reply to ResetPassword, which carries no fields. The property count is 0, so
 * every indexed accessor throws IndexOutOfBoundsException for any index. addMapping registers the
 * class under the "ResetPasswordResponse" element name so that an envelope can map the reply
 * element to this type.
 */
package com.renvaro.services.identity;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

/** Represents a ResetPassword service response. */
public class ResetPasswordResponse extends WcfResponseBase {
	public ResetPasswordResponse() {
		super(MappingName);
	}
	
	public static void addMapping(WcfSoapEnvelope envelope) {
		envelope.addMapping("http://tempuri.org/", MappingName, ResetPasswordResponse.class);
	}
	
	public int getPropertyCount() {
		return _count;
	}

	public Object getProperty(int index) {
		throw new IndexOutOfBoundsException();
	}
	
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		throw new IndexOutOfBoundsException();
	}
	
	public void setProperty(int index, Object value) {
		throw new IndexOutOfBoundsException();
	}
	
	private static final String MappingName = "ResetPasswordResponse";
	private static final int _count = 0;
}
