/*
 * Models the reply to a client registration call as a body with no properties. The count is zero
 * and every indexed accessor throws IndexOutOfBoundsException, so a caller that walks properties
 * by count never reaches them. addMapping must run on an envelope before a reply is parsed.
 */
package com.renvaro.services.notification;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class RegisterExternalNotificationClientResponse extends WcfResponseBase {

    private static final String MappingName = "RegisterExternalNotificationClientResponse";

    private static final int _count = 0;

    public RegisterExternalNotificationClientResponse() {
        super(MappingName);
    }

    /**
     * Add the necessary mapping required the RegisterExternalNotificationClient response type.
     */
    public static void addMapping(WcfSoapEnvelope envelope) {
        // Binds the reply element name to this class, so the envelope can create it when the reply
        // arrives.
        envelope.addMapping("http://tempuri.org/", MappingName, RegisterExternalNotificationClientResponse.class);
    }

    /**
     * Gets a property.
     */
    public Object getProperty(int index) {
        throw new IndexOutOfBoundsException();
    }

    /**
     * Gets the number of properties.
     */
    public int getPropertyCount() {
        return _count;
    }

    /**
     * Gets property information.
     */
    public void getPropertyInfo(int index, Hashtable table, PropertyInfo property) {
        throw new IndexOutOfBoundsException();
    }

    /**
     * Sets a property.
     */
    public void setProperty(int index, Object propertyVal) {
        throw new IndexOutOfBoundsException();
    }
}
