/*
 * Describes one queued task for SOAP exchange: identifiers, creation time, status, the last
 * message sent, the user name, the source service name and a nested TaskData payload. getProperty
 * turns the nine slots into wire strings, and setProperty parses them back. DateTime travels in
 * its ISO text form, UUIDs go out through UUIDUtility and come back through UUID.fromString, and
 * the status travels as its enum name. Only the TaskData stays an object, typed as TaskData.class.
 * getPropertyInfo sets a name and type for each slot but, unlike TaskData and TaskMessage, no
 * namespace.
 */
package com.renvaro.services.taskqueue;

import org.joda.time.DateTime;

import com.renvaro.common.UUIDUtility;
import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;
import java.util.UUID;

import org.ksoap2.serialization.PropertyInfo;

public class TaskInfo extends WcfSoapObject
{
    /**
     * Slot order shared by all three indexed methods. Indices run from 0 to 8, so _count must be
     * 9, and a new slot would take index 9.
     */
    private static final int _createdAtIndex = 0;
    private static final int _formTypeIdIndex = 1;
    private static final int _idIndex = 2;
    private static final int _lastMessageSentIndex = 3;
    private static final int _statusIndex = 4;
    private static final int _taskDataIndex = 5;
    private static final int _userNameIndex = 6;
    private static final int _ownerIdIndex = 7;
    private static final int _sourceServiceNameIndex = 8;
    private static final String _createdAtPropertyName = "CreatedAt";
    private static final String _formTypeIdPropertyName = "FormTypeId";
    private static final String _idPropertyName = "Id";
    private static final String _lastMessageSentPropertyName = "LastMessageSent";
    private static final String _statusPropertyName = "Status";
    private static final String _taskDataPropertyName = "TaskData";
    private static final String _userNamePropertyName = "UserName";
    private static final String _ownerIdPropertyName = "OwnerId";
    private static final String _sourceServiceNamePropertyName = "SourceServiceName";
    private static final int _count = 9;
    private static final String MappingName = "TaskInfo";

    private DateTime _createdAt;
    private UUID _formTypeId;
    private UUID _id;
    private String _lastMessageSent;
    /**
     * A new task starts in TaskStatus.New until a status is set or received.
     */
    private TaskStatus _status = TaskStatus.New;
    private TaskData _taskData;
    private String _userName;
    private UUID _ownerId;
    private String _sourceServiceName;

    public TaskInfo()
    {
        super(MappingName);
    }

    public DateTime getCreatedAt()
    {
        return _createdAt;
    }

    public UUID getFormTypeId()
    {
        return _formTypeId;
    }

    public UUID getId()
    {
        return _id;
    }

    public String getLastMessageSent()
    {
        return _lastMessageSent;
    }

    public UUID getOwnerId() { return _ownerId; }

    @Override
    public Object getProperty(int index)
    {
        // Every slot except TaskData is returned as a string. The creation time comes from
        // DateTime.toString, and DateTime.parse in setProperty reads that text back.
        switch (index)
        {
            case _createdAtIndex:
                return _createdAt.toString();
            case _formTypeIdIndex:
                return UUIDUtility.convertToString(_formTypeId);
            case _idIndex:
                return UUIDUtility.convertToString(_id);
            case _lastMessageSentIndex:
                return _lastMessageSent;
            case _statusIndex:
                return _status.name();
            case _taskDataIndex:
                return _taskData;
            case _userNameIndex:
                return _userName;
            case _ownerIdIndex:
                // All three UUID slots go through UUIDUtility.convertToString, so they share one
                // outgoing text format.
                return UUIDUtility.convertToString(_ownerId);
            case _sourceServiceNameIndex:
                return _sourceServiceName;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public int getPropertyCount()
    {
        return _count;
    }

    /**
     * The nested payload is typed by its class rather than by STRING_CLASS, which matches
     * getProperty returning the TaskData object itself.
     */
    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
    {
        switch (index)
        {
            case _createdAtIndex:
                info.name = _createdAtPropertyName;
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case _formTypeIdIndex:
                info.name = _formTypeIdPropertyName;
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case _idIndex:
                info.name = _idPropertyName;
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case _lastMessageSentIndex:
                info.name = _lastMessageSentPropertyName;
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case _statusIndex:
                info.name = _statusPropertyName;
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case _taskDataIndex:
                info.name = _taskDataPropertyName;
                info.type = TaskData.class;
                break;
            case _userNameIndex:
                info.name = _userNamePropertyName;
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case _ownerIdIndex:
                info.name = _ownerIdPropertyName;
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case _sourceServiceNameIndex:
                info.name = _sourceServiceNamePropertyName;
                info.type = PropertyInfo.STRING_CLASS;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public String getSourceServiceName()
    {
        return _sourceServiceName;
    }

    public TaskStatus getStatus()
    {
        return _status;
    }

    public TaskData getTaskData()
    {
        return _taskData;
    }

    public String getUserName()
    {
        return _userName;
    }

    public void setCreatedAt(DateTime createdAt)
    {
        _createdAt = createdAt;
    }

    public void setFormTypeId(UUID formTypeId)
    {
        _formTypeId = formTypeId;
    }

    public void setId(UUID id)
    {
        _id = id;
    }

    public void setLastMessageSent(String lastMessageSent)
    {
        _lastMessageSent = lastMessageSent;
    }

    public void setOwnerId(UUID ownerId) { _ownerId = ownerId; }

    @Override
    public void setProperty(int index, Object value)
    {
        // Each case inverts getProperty. UUID.fromString and TaskStatus.valueOf throw
        // IllegalArgumentException on text they cannot read.
        switch (index)
        {
            case _createdAtIndex:
                _createdAt = DateTime.parse((String)value);
                break;
            case _formTypeIdIndex:
                _formTypeId = UUID.fromString((String)value);
                break;
            case _idIndex:
                _id = UUID.fromString((String)value);
                break;
            case _lastMessageSentIndex:
                // Plain string slots are stored exactly as received, including null.
                _lastMessageSent = (String)value;
                break;
            case _statusIndex:
                _status = TaskStatus.valueOf((String)value);
                break;
            case _taskDataIndex:
                // No conversion happens here; the value must already be a TaskData.
                _taskData = (TaskData)value;
                break;
            case _userNameIndex:
                _userName = (String)value;
                break;
            case _ownerIdIndex:
                // OwnerId is the only UUID slot that tolerates an absent value: null or an empty
                // string leaves _ownerId null. The other UUID slots pass the value straight to
                // UUID.fromString. For example, "" yields null here instead of an exception.
                _ownerId = (value == null || ((String)value).isEmpty()) ? null : UUID.fromString((String)value);
                break;
            case _sourceServiceNameIndex:
                _sourceServiceName = (String)value;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public void setSourceServiceName(String value) { _sourceServiceName = value; }

    public void setStatus(TaskStatus status)
    {
        _status = status;
    }

    public void setTaskData(TaskData taskData)
    {
        _taskData = taskData;
    }

    public void setUserName(String userName)
    {
        _userName = userName;
    }
}
