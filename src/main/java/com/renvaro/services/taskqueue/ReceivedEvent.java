/*
 * Carries one task event as a SOAP object with eleven fields, each qualified with
 * TaskQueueServiceClient.TaskQueueNamespace. Index constants 0 to 10 drive three matching
 * switches. getPropertyInfo gives each field its name, namespace and wire type, getProperty turns
 * UUIDs and the timestamp into text, and setProperty parses that text back. The element name is
 * not fixed here, because callers pass it to the constructors, so the same class can be mapped
 * under different names. Reading a null UUID yields UUIDUtility.Empty, whereas null strings and a
 * null timestamp stay null.
 */
package com.renvaro.services.taskqueue;

import org.joda.time.DateTime;

import com.renvaro.common.UUIDUtility;
import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;
import java.util.UUID;

import org.ksoap2.serialization.PropertyInfo;

public class ReceivedEvent extends WcfSoapObject {
    /**
     * Must equal the number of index constants. Adding a field means a new index here, plus a case
     * in getProperty, getPropertyInfo and setProperty.
     */
    private static final int _count = 11;
    private static final String _clientTaskIdPropertyName = "ClientTaskId";
    /**
     * The indexes 0 to 10 set the order in which fields are written, and all three switches must
     * agree on them.
     */
    private static final int _clientTaskIdIndex = 0;

    private static final String _dataTransportSizePropertyName = "DataTransportSize";
    private static final int _dataTransportSizeIndex = 1;
    private static final String _eventIdPropertyName = "EventId";
    private static final int _eventIdIndex = 2;

    private static final String _hasBeenSentPropertyName = "HasBeenSent";
    private static final int _hasBeenSentIndex = 3;
    private static final String _isCompletionEventPropertyName = "IsCompletionEvent";
    private static final int _isCompletionEventIndex = 4;
    private static final String _isDataCompressedPropertyName = "IsDataCompressed";
    private static final int _isDataCompressedIndex = 5;
    private static final String _isTaskScheduledPropertyName = "IsTaskScheduled";
    private static final int _isTaskScheduledIndex = 6;
    private static final String _messageNamePropertyName = "MessageName";
    private static final int _messageNameIndex = 7;
    private static final String _sentAtPropertyName = "SentAt";
    private static final int _sentAtIndex = 8;
    private static final String _taskIdPropertyName = "TaskId";
    private static final int _taskIdIndex = 9;
    private static final String _userNamePropertyName = "UserName";
    private static final int _userNameIndex = 10;
    /**
     * The three UUID fields travel as strings and become UUIDUtility.Empty, never null, when read
     * from a null value.
     */
    private UUID _clientTaskId;
    private int _dataTransportSize;
    private UUID _eventId;
    private boolean _hasBeenSent;
    private boolean _isCompletionEvent;
    private boolean _isDataCompressed;
    private boolean _isTaskScheduled;
    private String _messageName;
    private DateTime _sentAt;
    private UUID _taskId;
    private String _userName;

    /**
     * The caller supplies the element name, and the two-argument form also passes a namespace to
     * the base class.
     */
    public ReceivedEvent(String mappingName) {
        super(mappingName);
    }

    public ReceivedEvent(String namespace,String mappingName) {
        super(namespace,mappingName);
    }

    public UUID getClientTaskId() {
        return _clientTaskId;
    }

    public int getDataTransportSize() {
        return _dataTransportSize;
    }

    public UUID getEventId() {
        return _eventId;
    }

    public boolean getHasBeenSent() {
        return _hasBeenSent;
    }

    public boolean getIsCompletionEvent() {
        return _isCompletionEvent;
    }

    public boolean getIsDataCompressed() {
        return _isDataCompressed;
    }

    public boolean getIsTaskScheduled() {
        return _isTaskScheduled;
    }

    public String getMessageName() {
        return _messageName;
    }

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case _clientTaskIdIndex:
                // The UUID goes out as text from UUIDUtility.convertToString, matching the
                // STRING_CLASS type given for this index.
                return UUIDUtility.convertToString(_clientTaskId);
            case _dataTransportSizeIndex:
                // The int and the four booleans are returned boxed, matching the INTEGER_CLASS and
                // BOOLEAN_CLASS types in getPropertyInfo.
                return _dataTransportSize;
            case _eventIdIndex:
                return UUIDUtility.convertToString(_eventId);
            case _hasBeenSentIndex:
                return _hasBeenSent;
            case _isCompletionEventIndex:
                return _isCompletionEvent;
            case _isDataCompressedIndex:
                return _isDataCompressed;
            case _isTaskScheduledIndex:
                return _isTaskScheduled;
            case _messageNameIndex:
                return _messageName;
            case _sentAtIndex:
                // Sent as DateTime.toString() and read back with DateTime.parse, so
                // those two text forms need to agree. A null stays null in both directions.
                return _sentAt == null ? null : _sentAt.toString();
            case _taskIdIndex:
                return UUIDUtility.convertToString(_taskId);
            case _userNameIndex:
                return _userName;
        }
        // Any index outside 0 to 10 throws.
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getPropertyCount() {
        return _count;
    }

    @Override
    public void getPropertyInfo(int index,Hashtable properties,PropertyInfo propertyInfo) {
        switch (index) {
            case _clientTaskIdIndex:
                // Every case sets the task-queue namespace along with the name, so each child
                // element is qualified the same way.
                propertyInfo.namespace = TaskQueueServiceClient.TaskQueueNamespace;
                propertyInfo.name = _clientTaskIdPropertyName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                return;
            case _dataTransportSizeIndex:
                propertyInfo.namespace = TaskQueueServiceClient.TaskQueueNamespace;
                propertyInfo.name = _dataTransportSizePropertyName;
                propertyInfo.type = PropertyInfo.INTEGER_CLASS;
                return;
            case _eventIdIndex:
                propertyInfo.namespace = TaskQueueServiceClient.TaskQueueNamespace;
                propertyInfo.name = _eventIdPropertyName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                return;
            case _hasBeenSentIndex:
                propertyInfo.namespace = TaskQueueServiceClient.TaskQueueNamespace;
                propertyInfo.name = _hasBeenSentPropertyName;
                propertyInfo.type = PropertyInfo.BOOLEAN_CLASS;
                return;
            case _isCompletionEventIndex:
                propertyInfo.namespace = TaskQueueServiceClient.TaskQueueNamespace;
                propertyInfo.name = _isCompletionEventPropertyName;
                propertyInfo.type = PropertyInfo.BOOLEAN_CLASS;
                return;
            case _isDataCompressedIndex:
                propertyInfo.namespace = TaskQueueServiceClient.TaskQueueNamespace;
                propertyInfo.name = _isDataCompressedPropertyName;
                propertyInfo.type = PropertyInfo.BOOLEAN_CLASS;
                return;
            case _isTaskScheduledIndex:
                propertyInfo.namespace = TaskQueueServiceClient.TaskQueueNamespace;
                propertyInfo.name = _isTaskScheduledPropertyName;
                propertyInfo.type = PropertyInfo.BOOLEAN_CLASS;
                return;
            case _messageNameIndex:
                propertyInfo.namespace = TaskQueueServiceClient.TaskQueueNamespace;
                propertyInfo.name = _messageNamePropertyName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                return;
            case _sentAtIndex:
                propertyInfo.namespace = TaskQueueServiceClient.TaskQueueNamespace;
                propertyInfo.name = _sentAtPropertyName;
                // Declared as a string because getProperty sends DateTime text instead of a date
                // type.
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                return;
            case _taskIdIndex:
                propertyInfo.namespace = TaskQueueServiceClient.TaskQueueNamespace;
                propertyInfo.name = _taskIdPropertyName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                return;
            case _userNameIndex:
                propertyInfo.namespace = TaskQueueServiceClient.TaskQueueNamespace;
                propertyInfo.name = _userNamePropertyName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                return;
        }
        throw new IndexOutOfBoundsException();
    }

    public DateTime getSentAt() {
        return _sentAt;
    }

    public UUID getTaskId() {
        return _taskId;
    }

    public String getUserName() {
        return _userName;
    }

    public void setClientTaskId(UUID value) {
        _clientTaskId = value;
    }

    public void setDataTransportSize(int value) {
        _dataTransportSize = value;
    }

    public void setEventId(UUID value) {
        _eventId = value;
    }

    public void setHasBeenSent(boolean value) {
        _hasBeenSent = value;
    }

    public void setIsCompletionEvent(boolean value) {
        _isCompletionEvent = value;
    }

    public void setIsDataCompressed(boolean value) {
        _isDataCompressed = value;
    }

    public void setIsTaskScheduled(boolean value) {
        _isTaskScheduled = value;
    }

    public void setMessageName(String value) {
        _messageName = value;
    }

    @Override
    public void setProperty(int index,Object value) {
        switch (index) {
            case _clientTaskIdIndex:
                // Null becomes UUIDUtility.Empty. Any other value must be a String holding UUID
                // text, or the cast or fromString throws.
                _clientTaskId = value == null ? UUIDUtility.Empty : UUID.fromString((String)value);
                return;
            case _dataTransportSizeIndex:
                // Unlike the UUID and string cases, a null here throws NullPointerException on
                // unboxing, and a non-Integer throws ClassCastException.
                _dataTransportSize = (Integer)value;
                return;
            case _eventIdIndex:
                _eventId = value == null ? UUIDUtility.Empty : UUID.fromString((String)value);
                return;
            case _hasBeenSentIndex:
                // The four boolean cases each need a Boolean, because a null throws
                // NullPointerException on unboxing.
                _hasBeenSent = (Boolean)value;
                return;
            case _isCompletionEventIndex:
                _isCompletionEvent = (Boolean)value;
                return;
            case _isDataCompressedIndex:
                _isDataCompressed = (Boolean)value;
                return;
            case _isTaskScheduledIndex:
                _isTaskScheduled = (Boolean)value;
                return;
            case _messageNameIndex:
                // Strings are stored as given, including null.
                _messageName = (String)value;
                return;
            case _sentAtIndex:
                // A null timestamp stays null. Any other value must be text that
                // DateTime.parse accepts.
                _sentAt = value == null ? null : DateTime.parse((String)value);
                return;
            case _taskIdIndex:
                _taskId = value == null ? UUIDUtility.Empty : UUID.fromString((String)value);
                return;
            case _userNameIndex:
                _userName = (String)value;
                return;
        }
        // Any index outside 0 to 10 throws.
        throw new IndexOutOfBoundsException();
    }

    /**
     * A null timestamp is allowed and is sent as null by getProperty.
     */
    public void setSentAt(DateTime sentAt) {
        _sentAt = sentAt;
    }

    public void setTaskId(UUID value) {
        _taskId = value;
    }

    public void setUserName(String value) {
        _userName = value;
    }
}
