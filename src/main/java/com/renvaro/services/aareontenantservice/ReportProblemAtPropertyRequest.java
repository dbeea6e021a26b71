/*
 * Builds the parameters of a SOAP call that reports a problem at a property: a property ID string
 * and a nested RepairRequest. ksoap2's indexed property methods expose them at indexes 0 and 1.
 * The action name given to the base class also ends the SOAP action string.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class ReportProblemAtPropertyRequest extends WcfRequestBase {

    private String _propertyID;
    private RepairRequest _repairRequest;

    public ReportProblemAtPropertyRequest(String propertyID, RepairRequest repairRequest) {
        super(Action);
        _propertyID = propertyID;
        _repairRequest = repairRequest;
    }

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case _propertyIDIndex:
                return _propertyID;
            case _repairRequestIndex:
                // The RepairRequest is returned as an object and getPropertyInfo declares its
                // class, so its own seven properties make up the content of this parameter.
                return _repairRequest;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public int getPropertyCount() {
        return _count;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo propertyInfo) {
        switch (index) {
            case _propertyIDIndex:
                propertyInfo.name = PropertyIDParameterName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;
            case _repairRequestIndex:
                propertyInfo.name = RepairRequestParameterName;
                propertyInfo.type = RepairRequest.class;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public String getSoapAction() {
        return SoapAction;
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case _propertyIDIndex:
                // A non-null ID is stored as text through toString. The repair request is cast, so
                // a value of any other type throws ClassCastException.
                _propertyID = value == null ? null : value.toString();
                break;
            case _repairRequestIndex:
                _repairRequest = (RepairRequest) value;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    // Private Properties
    private final static int _count = 2;
    private static final int _propertyIDIndex = 0;
    private static final int _repairRequestIndex = 1;
    private static final String PropertyIDParameterName = "propertyID";
    private static final String RepairRequestParameterName = "repairRequest";
    private final static String Action = "ReportProblemAtProperty";
    /**
     * Changing Action changes both the name passed to the base class and this SOAP action string.
     */
    private final static String SoapAction = "http://tempuri.org/IAareonTenantService/" + Action;
}
