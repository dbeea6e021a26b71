/*
 * Describes a SOAP response that carries no fields, for ksoap2 serialization. The property count
 * is zero, so each indexed accessor rejects every index. addMapping registers the class under the
 * tempuri.org namespace so that an envelope can turn an UpdateTaskResponse element into this type.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class UpdateTaskResponse extends WcfResponseBase {
    public static final String MappingName = "UpdateTaskResponse";

    private static final int _count = 0;

    public UpdateTaskResponse() {
        super(MappingName);
    }

    @Override
    public Object getProperty(int index) {
        // Because getPropertyCount returns zero, no index is valid here, and any index reaches the
        // default branch and throws IndexOutOfBoundsException.
        switch (index) {
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public int getPropertyCount() {
        return _count;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch (index) {
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public static void addMapping(WcfSoapEnvelope envelope) {
        // Register this on the envelope before a response is parsed, so the MappingName element in
        // that namespace is built as this class.
        envelope.addMapping("http://tempuri.org/", MappingName, UpdateTaskResponse.class);
    }
}
