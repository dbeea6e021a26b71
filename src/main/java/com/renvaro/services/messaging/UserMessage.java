/*
 * Holds one message record and exposes its eight fields to ksoap2 through index-based accessors,
 * so it can be written as a UserMessage element and filled back in when read. getPropertyCount,
 * getPropertyInfo, getProperty and setProperty share one slot table from 0 to 7, which ties each
 * index to an element name, a wire type and a field. The id, send time and status travel as text.
 * They are converted on the way out and parsed on the way in, while attachments go through a
 * collection serializer built in the constructor. The typed getters and setters skip that
 * conversion.
 */
package com.renvaro.services.messaging;

import org.joda.time.DateTime;

import com.renvaro.common.UUIDUtility;
import com.renvaro.services.WcfSoapObject;

import java.util.Collection;
import java.util.Hashtable;
import java.util.UUID;

import org.ksoap2.serialization.PropertyInfo;

public class UserMessage extends WcfSoapObject {
    public static final String Namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Messaging";

    /**
     * Passed to the base constructor and reused as the item name by the collection classes in this
     * package.
     */
    static final String Name = "UserMessage";

    private static final String _attachmentsPropertyName = "Attachments";
    private static final String _contentPropertyName = "Content";
    private static final String _fromPropertyName = "From";
    private static final String _idPropertyName = "Id";
    private static final String _sentAtPropertyName = "SentAt";
    private static final String _statusPropertyName = "Status";
    private static final String _subjectPropertyName = "Subject";
    private static final String _toPropertyName = "To";

    /**
     * Slot numbers follow the alphabetical order of the property names. ksoap2 visits properties
     * from 0 up to getPropertyCount, so this order is the element order on the wire, and all three
     * switch statements must agree on it.
     */
    private static final int _attachmentsIndex = 0;
    private static final int _contentIndex = 1;
    private static final int _fromIndex = 2;
    private static final int _idIndex = 3;
    private static final int _sentAtIndex = 4;
    private static final int _statusIndex = 5;
    private static final int _subjectIndex = 6;
    private static final int _toIndex = 7;
    /**
     * Must equal the slot count, 8 for indices 0 to 7. A larger value makes the accessors throw
     * IndexOutOfBoundsException, and a smaller one leaves the last fields out of serialization.
     */
    private static final int _count = 8;

    private Collection<MessageAttachment> _attachments;
    private String _content;
    private String _from;
    private UUID _id;
    private DateTime _sentAt;
    private MessageRecipientStatus _status;
    private String _subject;
    private String _to;

    /**
     * Handed to ksoap2 as the type of the Attachments slot, describing the nested attachment array
     * under that name.
     */
    private MessageAttachmentCollectionSerializer _attachmentsSerializer;

    public Collection<MessageAttachment> getAttachments() {
        return _attachments;
    }

    public String getContent() {
        return _content;
    }

    public String getFrom() {
        return _from;
    }

    public UUID getId() {
        return _id;
    }

    public DateTime getSentAt() {
        return _sentAt;
    }

    public MessageRecipientStatus getStatus() {
        return _status;
    }

    public String getSubject() {
        return _subject;
    }

    public String getTo() {
        return _to;
    }

    public UserMessage() {
        super(Name);

        _attachmentsSerializer = new MessageAttachmentCollectionSerializer(_attachmentsPropertyName);
    }

    @Override
    public Object getProperty(int propertyIndex) {
        switch (propertyIndex) {
            case _attachmentsIndex:
                return _attachments;
            case _contentIndex:
                return _content;
            case _fromIndex:
                return _from;
            case _idIndex:
                return UUIDUtility.convertToString(_id);
            case _sentAtIndex:
                // Joda's toString gives ISO 8601 text that DateTime.parse in setProperty reads
                // back. A null send time throws NullPointerException here, so it must be set
                // before the message is serialized.
                return _sentAt.toString();
            case _statusIndex:
                // Sends the constant's declared name, the same text MessageRecipientStatus.valueOf
                // accepts in setProperty. A null status throws NullPointerException.
                return _status.name();
            case _subjectIndex:
                return _subject;
            case _toIndex:
                return _to;
        }

        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getPropertyCount() {
        return _count;
    }

    @Override
    public void getPropertyInfo(int propertyIndex, Hashtable properties, PropertyInfo propertyInfo) {
        // Every slot but attachments is declared a string to match what getProperty returns; index
        // 4, for example, yields the name SentAt with STRING_CLASS.
        switch (propertyIndex) {
            case _attachmentsIndex:
                propertyInfo.name = _attachmentsPropertyName;
                propertyInfo.type = _attachmentsSerializer;
                return;
            case _contentIndex:
                propertyInfo.name = _contentPropertyName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                return;
            case _fromIndex:
                propertyInfo.name = _fromPropertyName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                return;
            case _idIndex:
                propertyInfo.name = _idPropertyName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                return;
            case _sentAtIndex:
                propertyInfo.name = _sentAtPropertyName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                return;
            case _statusIndex:
                propertyInfo.name = _statusPropertyName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                return;
            case _subjectIndex:
                propertyInfo.name = _subjectPropertyName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                return;
            case _toIndex:
                propertyInfo.name = _toPropertyName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                return;
        }

        throw new IndexOutOfBoundsException();
    }

    public void setAttachments(Collection<MessageAttachment> value) {
        _attachments = value;
    }

    public void setContent(String value) {
        _content = value;
    }

    public void setFrom(String value) {
        _from = value;
    }

    public void setId(UUID value) {
        _id = value;
    }

    /**
     * This reverses getProperty, parsing strings back into a UUID, a DateTime and the enum.
     */
    @Override
    public void setProperty(int propertyIndex, Object value) {
        switch (propertyIndex) {
            case _attachmentsIndex:
                _attachments = (Collection<MessageAttachment>) value;
                return;
            case _contentIndex:
                _content = (String) value;
                return;
            case _fromIndex:
                _from = (String) value;
                return;
            case _idIndex:
                // Malformed text makes UUID.fromString throw IllegalArgumentException and a null
                // value throws NullPointerException, and either way the previous id stays in
                // place.
                _id = UUID.fromString((String) value);

                return;
            case _sentAtIndex:
                // Accepts ISO 8601 text such as the output of DateTime.toString. Other text throws
                // IllegalArgumentException and keeps the previous value.
                _sentAt = DateTime.parse((String) value);

                return;
            case _statusIndex:
                // The text must match a constant name exactly, case included. Anything else throws
                // IllegalArgumentException, and null throws NullPointerException.
                _status = MessageRecipientStatus.valueOf((String) value);

                return;
            case _subjectIndex:
                _subject = (String) value;
                return;
            case _toIndex:
                _to = (String) value;
                return;
        }

        throw new IndexOutOfBoundsException();
    }

    public void setSentAt(DateTime value) {
        _sentAt = value;
    }

    public void setStatus(MessageRecipientStatus value) {
        _status = value;
    }

    public void setSubject(String value) {
        _subject = value;
    }

    public void setTo(String value) {
        _to = value;
    }
}
