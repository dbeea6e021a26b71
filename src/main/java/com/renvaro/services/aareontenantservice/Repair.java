/*
 * Holds one repair record (appointment and report dates, description, priority, ID and status) and
 * maps it to and from a SOAP structure through ksoap2's indexed property methods. Indexes 0 to 5
 * fix the order of values, names and types, and getPropertyCount returns 6. Every property travels
 * as a string, dates included. getProperty turns each DateTime into text with toString, and
 * setProperty parses incoming text with DateTime.parse, so both date fields round-trip through the
 * same text form.
 */
package com.renvaro.services.aareontenantservice;

import org.joda.time.DateTime;

import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class Repair extends WcfSoapObject {

    public static final String MappingName = "Repair";
    private DateTime _dateAppointment;
    private DateTime _dateReported;
    private String _description;
    private String _priority;
    private String _repairId;
    private String _status;

    public Repair() {
        super(MappingName);
    }

    public DateTime getDateAppointment() {
        return _dateAppointment;
    }

    public DateTime getDateReported() {
        return _dateReported;
    }

    public String getDescription() {
        return _description;
    }

    public String getPriority() {
        return _priority;
    }

    @Override
    public Object getProperty(int index) {
        // Both date cases call toString on the field, so both dates must be set before the object
        // is serialised, or a NullPointerException is thrown.
        switch (index) {
            case _dateAppointmentIndex:
                return _dateAppointment.toString();
            case _dateReportedIndex:
                return _dateReported.toString();
            case _descriptionIndex:
                return _description;
            case _priorityIndex:
                return _priority;
            case _repairIdIndex:
                return _repairId;
            case _statusIndex:
                return _status;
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
        // All six properties are declared as strings, which is why getProperty converts the two
        // dates to text instead of returning DateTime objects.
        switch (index) {
            case _dateAppointmentIndex:
                propertyInfo.name = _dateAppointmentPropertyName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;
            case _dateReportedIndex:
                propertyInfo.name = _dateReportedPropertyName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;
            case _descriptionIndex:
                propertyInfo.name = _descriptionPropertyName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;
            case _priorityIndex:
                propertyInfo.name = _priorityPropertyName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;
            case _repairIdIndex:
                propertyInfo.name = _repairIdPropertyName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;
            case _statusIndex:
                propertyInfo.name = _statusPropertyName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public String getRepairId() {
        return _repairId;
    }

    public String getStatus() {
        return _status;
    }

    public void setDateAppointment(DateTime dateAppointment) {
        _dateAppointment = dateAppointment;
    }

    public void setDateReported(DateTime dateReported) {
        _dateReported = dateReported;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public void setPriority(String priority) {
        _priority = priority;
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case _dateAppointmentIndex:
                // DateTime.parse reads ISO 8601 text, the form that toString writes; text in
                // another format throws IllegalArgumentException.
                _dateAppointment = DateTime.parse((String) value);
                break;
            case _dateReportedIndex:
                _dateReported = DateTime.parse((String) value);
                break;
            case _descriptionIndex:
                _description = (String) value;
                break;
            case _priorityIndex:
                _priority = (String) value;
                break;
            case _repairIdIndex:
                // The string fields take the value through an unchecked cast, so a non-String
                // value throws ClassCastException and null is stored as null.
                _repairId = (String) value;
                break;
            case _statusIndex:
                _status = (String) value;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public void setRepairId(String repairId) {
        _repairId = repairId;
    }

    public void setStatus(String status) {
        _status = status;
    }

    /**
     * The count and the index constants must stay in step: six properties at indexes 0 to 5, with
     * the names below in the same order.
     */
    private final static int _count = 6;
    private static final int _dateAppointmentIndex = 0;
    private static final int _dateReportedIndex = 1;
    private static final int _descriptionIndex = 2;
    private static final int _priorityIndex = 3;
    private static final int _repairIdIndex = 4;
    private static final int _statusIndex = 5;
    private static final String _dateAppointmentPropertyName = "DateAppointment";
    private static final String _dateReportedPropertyName = "DateReported";
    private static final String _descriptionPropertyName = "Description";
    private static final String _priorityPropertyName = "Priority";
    private static final String _repairIdPropertyName = "RepairId";
    private static final String _statusPropertyName = "Status";
}
