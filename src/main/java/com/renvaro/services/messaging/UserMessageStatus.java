/*
 * Carries a message id and its recipient status as a two-slot ksoap2 object written as a
 * UserMessageStatus element. Both slots travel as strings: getProperty converts the UUID and enum
 * to text, and setProperty parses them back. Index 0 is Id and index 1 is Status, and all three
 * switches and the count of 2 share this table.
 */
package com.renvaro.services.messaging;

import com.renvaro.common.UUIDUtility;
import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;
import java.util.UUID;

import org.ksoap2.serialization.PropertyInfo;

public class UserMessageStatus extends WcfSoapObject {
    public static final String Namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Messaging";

    static final String Name = "UserMessageStatus";
    private static final String _idPropertyName = "Id";
    private static final String _statusPropertyName = "Status";
    /**
     * Id precedes Status because ksoap2 writes slots from index 0 upward. _count must stay equal
     * to the number of slots.
     */
    private static final int _idIndex = 0;
    private static final int _statusIndex = 1;
    private static final int _count = 2;

    private UUID _id;
    private MessageRecipientStatus _status;

    public UUID getId() {
        return _id;
    }

    public MessageRecipientStatus getStatus() {
        return _status;
    }

    public UserMessageStatus() {
        super(Name);
    }

    @Override
    public Object getProperty(int propertyIndex) {
        switch (propertyIndex) {
            case _idIndex:
                return UUIDUtility.convertToString(_id);
            case _statusIndex:
                // A null status throws NullPointerException, so setStatus must be called before
                // serializing.
                return _status.name();

        }

        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getPropertyCount() {
        return _count;
    }

    @Override
    public void getPropertyInfo(int propertyIndex, Hashtable properties, PropertyInfo propertyInfo) {
        switch (propertyIndex) {
            case _idIndex:
                propertyInfo.name = _idPropertyName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                return;
            case _statusIndex:
                propertyInfo.name = _statusPropertyName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                return;

        }

        throw new IndexOutOfBoundsException();
    }

    public void setId(UUID value) {
        _id = value;
    }

    @Override
    public void setProperty(int propertyIndex, Object value) {
        switch (propertyIndex) {
            case _idIndex:
                // Malformed text throws IllegalArgumentException and null throws
                // NullPointerException, and either way the previous id is kept.
                _id = UUID.fromString((String) value);

                return;
            case _statusIndex:
                // Requires the exact constant name, as produced by name() in getProperty. Other
                // text throws IllegalArgumentException.
                _status = MessageRecipientStatus.valueOf((String) value);

                return;

        }

        throw new IndexOutOfBoundsException();
    }

    public void setStatus(MessageRecipientStatus value) {
        _status = value;
    }
}
