/*
 * Receives the acknowledgement reply, which carries no fields: the property count is zero and
 * every index access throws IndexOutOfBoundsException. addMapping registers this class under the
 * reply element name in the service namespace, so the envelope can build an instance of this type
 * when that element arrives.
 */
package com.renvaro.services.notification;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class AcknowledgeNotificationResponse extends WcfResponseBase {

	private static final String MappingName = "AcknowledgeNotificationResponse";

	private static final int _count = 0;

	public AcknowledgeNotificationResponse() {
		super(MappingName);
	}

	public static void addMapping(final WcfSoapEnvelope envelope) {
		envelope.addMapping("http://tempuri.org/", MappingName, AcknowledgeNotificationResponse.class);
	}

	@Override
	public Object getProperty(final int index) {
		switch (index) {
			default: {
				throw new IndexOutOfBoundsException();
			}
		}
	}

	@Override
	public int getPropertyCount() {
		return _count;
	}

	@Override
	public void getPropertyInfo(final int index, @SuppressWarnings("rawtypes") final Hashtable hashtable, final PropertyInfo propertyInfo) {
		switch (index) {
			default: {
				throw new IndexOutOfBoundsException();
			}
		}
	}

	@Override
	public void setProperty(final int index, final Object value) {
		switch (index) {
			default: {
				throw new IndexOutOfBoundsException();
			}
		}
	}

}
