/*
 * Reads the single string result of the report-problem call into a reference value. addMapping
 * registers this class with the envelope under the response's mapping name. The ksoap2 property
 * methods expose one property whatever index is passed, and getReference returns whatever
 * setProperty stored.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class ReportProblemAtPropertyResponse extends WcfResponseBase {

    public static void addMapping(WcfSoapEnvelope envelopeWriter) {
        envelopeWriter.addMapping("http://tempuri.org/", MappingName, ReportProblemAtPropertyResponse.class);
    }

    public ReportProblemAtPropertyResponse() {
        super(MappingName);
    }

    @Override
    public Object getProperty(int index) {
        // The index is ignored. With a count of 1 only index 0 is expected, but any index returns
        // the reference.
        return _reference;
    }

    @Override
    public int getPropertyCount() {
        return _count;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo propertyInfo) {
        // The same result name and string type are reported for every index, which is consistent
        // with the single-property count.
        propertyInfo.name = _reportProblemAtPropertyResultPropertyName;
        propertyInfo.type = PropertyInfo.STRING_CLASS;
    }

    public String getReference() {
        return _reference;
    }

    @Override
    public void setProperty(int index, Object value) {
        // A null result is stored as an empty string, so getReference returns "" rather than null
        // once setProperty has run; before that call the field is still null.
        _reference = value == null ? "" : value.toString();
    }

    // Private Data
    private String _reference;

    // Private Members
    private final static int _count = 1;
    private static final String _reportProblemAtPropertyResultPropertyName = "ReportProblemAtPropertyResult";
    private static final String MappingName = "ReportProblemAtPropertyResponse";
}
