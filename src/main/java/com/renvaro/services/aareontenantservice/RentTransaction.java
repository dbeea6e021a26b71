/*
 * Holds one rent transaction (amount, balance, date, description and type) and maps it to and from
 * a SOAP structure through ksoap2's indexed property methods. Indexes 0 to 4 fix the order in
 * which the serialiser reads values, names and types, and getPropertyCount returns 5 to bound that
 * walk. Amounts travel as Float and the date as text, which getProperty produces with
 * DateTime.toString and setProperty reads back with DateTime.parse. The plain getters and setters
 * use the same fields, so a value set by either path is seen by the other.
 */
package com.renvaro.services.aareontenantservice;

import org.joda.time.DateTime;

import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class RentTransaction extends WcfSoapObject {

    /**
     * Passed to the base class as this object's mapping name; the collection classes name their
     * items with the same text.
     */
    public static final String MappingName = "RentTransaction";
    private float _amount;
    private float _balance;
    private DateTime _date;
    private String _description;
    private String _transactionType;

    public RentTransaction() {
        super(MappingName);
    }

    public float getAmount() {
        return _amount;
    }

    public float getBalance() {
        return _balance;
    }

    public DateTime getDate() {
        return _date;
    }

    public String getDescription() {
        return _description;
    }

    @Override
    public Object getProperty(int index) {
        switch (index) {
            // The float fields are boxed to Float here, matching the Float.class type that
            // getPropertyInfo reports for these indexes.
            case _amountIndex:
                return _amount;
            case _balanceIndex:
                return _balance;
            case _dateIndex:
                // The date travels as text in DateTime's string form, so it must be set
                // before this object is serialised.
                return _date.toString();
            case _descriptionIndex:
                return _description;
            case _transactionTypeIndex:
                return _transactionType;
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
        // Each case gives the wire name and type for its index, and the order must match
        // getProperty and setProperty; otherwise a value would be written under the wrong element
        // name.
        switch (index) {
            case _amountIndex:
                propertyInfo.name = _amountPropertyName;
                propertyInfo.type = Float.class;
                break;
            case _balanceIndex:
                propertyInfo.name = _balancePropertyName;
                propertyInfo.type = Float.class;
                break;
            case _dateIndex:
                propertyInfo.name = _datePropertyName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;
            case _descriptionIndex:
                propertyInfo.name = _descriptionPropertyName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;
            case _transactionTypeIndex:
                propertyInfo.name = _transactionTypePropertyName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public String getTransactionType() {
        return _transactionType;
    }

    public void setAmount(float amount) {
        _amount = amount;
    }

    public void setBalance(float balance) {
        _balance = balance;
    }

    public void setDate(DateTime date) {
        _date = date;
    }

    public void setDescription(String description) {
        _description = description;
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case _amountIndex:
                // The fields are primitive floats, so unboxing a null value throws
                // NullPointerException, and a value that is not a Float throws ClassCastException.
                _amount = (Float) value;
                break;
            case _balanceIndex:
                _balance = (Float) value;
                break;
            case _dateIndex:
                // This reverses getProperty: the date text from the service is parsed back into a
                // DateTime.
                _date = DateTime.parse((String) value);
                break;
            case _descriptionIndex:
                _description = (String) value;
                break;
            case _transactionTypeIndex:
                _transactionType = (String) value;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public void setTransactionType(String transactionType) {
        _transactionType = transactionType;
    }

    /**
     * The count must equal the number of index constants. Raising it without adding a case makes
     * the serialiser reach the default branch and throw IndexOutOfBoundsException at the new
     * index.
     */
    private final static int _count = 5;
    private static final int _amountIndex = 0;
    private static final int _balanceIndex = 1;
    private static final int _dateIndex = 2;
    private static final int _descriptionIndex = 3;
    private static final int _transactionTypeIndex = 4;
    private static final String _amountPropertyName = "Amount";
    private static final String _balancePropertyName = "Balance";
    private static final String _datePropertyName = "Date";
    private static final String _descriptionPropertyName = "Description";
    private static final String _transactionTypePropertyName = "TransactionType";
}
