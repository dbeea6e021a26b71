/*
 * Represents the parameterless CancelWait call. It carries only the action name passed to the base
 * class and the SOAP action string, with a property count of zero.
 * NotificationServiceClient.cancelWait sends it without registering any response mapping.
 */
package com.renvaro.services.notification;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class CancelWaitRequest extends WcfRequestBase {

	private final static String Action = "CancelWait";

	private final static String SoapAction = "http://tempuri.org/INotificationService/CancelWait";

	private static final int _count = 0;

	public CancelWaitRequest() {
		super(Action);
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
				break;
			}
		}
	}

	@Override
	public String getSoapAction() {
		return SoapAction;
	}

	@Override
	public void setProperty(final int index, final Object value) {
		switch (index) {
			default: {
				break;
			}
		}
	}

}
