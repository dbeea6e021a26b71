/*
 * Carries the details a tenant gives when reporting a problem: access details, alternative
 * contact, availability, contact number, details, location and quantity. It is sent as a nested
 * object inside ReportProblemAtPropertyRequest. Its seven fields are exposed through ksoap2's
 * indexed property methods, where the literal indexes 0 to 6 decide the order. Every property is
 * given the same data-contract namespace, while the top-level request parameters set none.
 * Availability is a TenantAvailability object; the other six are strings.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class RepairRequest extends WcfSoapObject {
    /**
     * Passed to the base class as this object's mapping name.
     */
    public static final String MappingName = "RepairRequest";
    private String _accessDetails;
    private String _alternativeContact;
    private TenantAvailability _availability;
    private String _contactNumber;
    private String _details;
    private String _location;
    private String _quantity;

    public RepairRequest() {
        super(MappingName);
    }

    public String getAccessDetails() {
        return _accessDetails;
    }

    public String getAlternativeContact() {
        return _alternativeContact;
    }

    public TenantAvailability getAvailability() {
        return _availability;
    }

    public String getContactNumber() {
        return _contactNumber;
    }

    public String getDetails() {
        return _details;
    }

    public String getLocation() {
        return _location;
    }

    @Override
    public Object getProperty(int index) {
        // The cases use literal numbers rather than the index constants, so the order here, in
        // getPropertyInfo and in setProperty must be kept in step by hand: 0 is access details and
        // 6 is quantity.
        switch (index) {
            case 0:
                return _accessDetails;
            case 1:
                return _alternativeContact;
            case 2:
                // Availability is returned as the TenantAvailability object itself, not as text,
                // which matches the TenantAvailability.class type declared for index 2.
                return _availability;
            case 3:
                return _contactNumber;
            case 4:
                return _details;
            case 5:
                return _location;
            case 6:
                return _quantity;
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
            case 0:
                // Each property's element is placed in this data-contract namespace. The same
                // string appears in all seven cases, so a change must be made in every one.
                propertyInfo.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.Tenant";
                propertyInfo.name = _accessDetailsPropertyName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;
            case 1:
                propertyInfo.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.Tenant";
                propertyInfo.name = _alternativeContactPropertyName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;
            case 2:
                propertyInfo.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.Tenant";
                propertyInfo.name = _availabilityPropertyName;
                // Availability is the only property declared with a class other than a string.
                propertyInfo.type = TenantAvailability.class;
                break;
            case 3:
                propertyInfo.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.Tenant";
                propertyInfo.name = _contactNumberPropertyName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;
            case 4:
                propertyInfo.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.Tenant";
                propertyInfo.name = _detailsPropertyName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;
            case 5:
                propertyInfo.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.Tenant";
                propertyInfo.name = _locationPropertyName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;
            case 6:
                propertyInfo.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.Tenant";
                propertyInfo.name = _quantityPropertyName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public String getQuantity() {
        return _quantity;
    }

    public void setAccessDetails(String accessDetails) {
        _accessDetails = accessDetails;
    }

    public void setAlternativeContact(String alternativeContact) {
        _alternativeContact = alternativeContact;
    }

    public void setAvailability(TenantAvailability availability) {
        _availability = availability;
    }

    public void setContactNumber(String contactNumber) {
        _contactNumber = contactNumber;
    }

    public void setDetails(String details) {
        _details = details;
    }

    public void setLocation(String location) {
        _location = location;
    }

    @Override
    public void setProperty(int index, Object value) {
        // The casts are unchecked: a value of the wrong type throws ClassCastException, and null
        // is stored as null in every case.
        switch (index) {
            case 0:
                _accessDetails = (String) value;
                break;
            case 1:
                _alternativeContact = (String) value;
                break;
            case 2:
                _availability = (TenantAvailability) value;
                break;
            case 3:
                _contactNumber = (String) value;
                break;
            case 4:
                _details = (String) value;
                break;
            case 5:
                _location = (String) value;
                break;
            case 6:
                _quantity = (String) value;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public void setQuantity(String quantity) {
        _quantity = quantity;
    }

    /**
     * The count of 7 bounds the serialiser's walk over indexes 0 to 6. The index constants below
     * repeat the literal numbers used in the switches.
     */
    private final static int _count = 7;
    private static final int _accessDetailsIndex = 0;
    private static final int _alternativeContactIndex = 1;
    private static final int _availabilityIndex = 2;
    private static final int _contactNumberIndex = 3;
    private static final int _detailsIndex = 4;
    private static final int _locationIndex = 5;
    private static final int _quantityIndex = 6;
    private static final String _accessDetailsPropertyName = "AccessDetails";
    private static final String _alternativeContactPropertyName = "AlternativeContact";
    private static final String _availabilityPropertyName = "Availability";
    private static final String _contactNumberPropertyName = "ContactNumber";
    private static final String _detailsPropertyName = "Details";
    private static final String _locationPropertyName = "Location";
    private static final String _quantityPropertyName = "Quantity";
}
