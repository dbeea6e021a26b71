/*
 * Builds the parameters of a SOAP call that registers a user by tenant ID, email address and
 * password, for ksoap2 to serialise. The three values are held as strings and exposed through
 * ksoap2's indexed property methods. The index constants tie each position to one field and one
 * wire parameter name, and getPropertyCount reports 3, so the serialiser visits indexes 0 to 2.
 * The action name goes to the base class on construction and also forms the tail of the SOAP
 * action string.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class RegisterUserRequest extends WcfRequestBase {

    private String _tenantID;
    private String _emailAddress;
    private String _password;

    /**
     * The constructor stores its arguments without checks, so null values pass straight into the
     * request.
     */
    public RegisterUserRequest(String tenantID, String emailAddress, String password) {
        super(Action);
        _tenantID = tenantID;
        _emailAddress = emailAddress;
        _password = password;
    }

    @Override
    public Object getProperty(int index) {
        // Each index returns its field as is; an index outside 0 to 2 throws
        // IndexOutOfBoundsException, which matches the count of 3.
        switch (index) {
            case _tenantIDIndex:
                return _tenantID;
            case _emailAddressIndex:
                return _emailAddress;
            case _passwordIndex:
                return _password;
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
        // Names and types here must stay in the same index order as getProperty, because the
        // serialiser pairs the value at an index with the name set for that same index; all three
        // go out as strings.
        switch (index) {
            case _tenantIDIndex:
                propertyInfo.name = TenantIDParameterName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;
            case _emailAddressIndex:
                propertyInfo.name = EmailAddressParameterName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;
            case _passwordIndex:
                propertyInfo.name = PasswordParameterName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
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
            case _tenantIDIndex:
                // A non-null value is stored through toString, so a non-string value is kept as
                // its text form, while null stays null.
                _tenantID = value == null ? null : value.toString();
                break;
            case _emailAddressIndex:
                _emailAddress = value == null ? null : value.toString();
                break;
            case _passwordIndex:
                _password = value == null ? null : value.toString();
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    private final static int _count = 3;
    private static final int _tenantIDIndex = 0;
    private static final int _emailAddressIndex = 1;
    private static final int _passwordIndex = 2;
    private static final String TenantIDParameterName = "tenantID";
    private static final String EmailAddressParameterName = "emailAddress";
    private static final String PasswordParameterName = "password";
    private static final String Action = "RegisterUser";
    /**
     * The SOAP action is the contract prefix followed by Action, so renaming Action changes both
     * the name passed to the base class and this string.
     */
    private static final String SoapAction = "http://tempuri.org/IAareonTenantService/" + Action;
}
