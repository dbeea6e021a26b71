/*
 * Represents one message about a task for SOAP exchange: a message name, a send time, a task id, a
 * message id and an optional TaskData payload. Five indexed slots convert between these fields and
 * wire values. UUIDs go out through UUIDUtility and come back through UUID.fromString, the send
 * time travels as DateTime text, and TaskData passes as an object. getPropertyInfo places every
 * slot in the task queue namespace. A message id is generated at construction, so a new message
 * has one until setMessageId or a received value replaces it.
 */
package com.renvaro.services.taskqueue;

import org.joda.time.DateTime;

import com.renvaro.common.UUIDUtility;
import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;
import java.util.UUID;

import org.ksoap2.serialization.PropertyInfo;

public class TaskMessage extends WcfSoapObject
{
    private static final String _messageNamePropertyName = "MessageName";
    private static final String _sentAtPropertyName = "SentAt";
    private static final String _taskDataPropertyName = "TaskData";
    private static final String _taskIdPropertyName = "TaskId";
    private static final String _messageIdPropertyName = "MessageId";
    /**
     * The index values, not the order of the switch cases, set the order ksoap2 walks these
     * properties, from 0 to 4. MessageId is listed first in getPropertyInfo but is index 4, so it
     * goes out last.
     */
    private static final int _messageNameIndex = 0;
    private static final int _sentAtIndex = 1;
    private static final int _taskDataIndex = 2;
    private static final int _taskIdIndex = 3;
    private static final int _messageIdIndex = 4;
    private static final int _count = 5;
    private static final String MappingName = "TaskMessage";

    private String _messageName;
    private DateTime _sentAt;
    private TaskData _taskData;
    private UUID _taskId;
    /**
     * Each instance gets its own random id by default, so a locally built message needs no id to
     * be assigned.
     */
    private UUID _messageId = UUID.randomUUID();

    public TaskMessage() { super(MappingName); }

    public UUID getMessageId() { return _messageId; }

    public String getMessageName() { return _messageName; }

    @Override
    public Object getProperty(int propertyIndex)
    {
        switch (propertyIndex)
        {
            case _messageNameIndex:
                return _messageName;
            case _messageIdIndex:
                return UUIDUtility.convertToString(_messageId);
            case _sentAtIndex:
                return _sentAt.toString();
            case _taskDataIndex:
                return _taskData;
            case _taskIdIndex:
                return UUIDUtility.convertToString(_taskId);
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public int getPropertyCount()
    {
        return _count;
    }

    @Override
    public void getPropertyInfo(int propertyIndex, Hashtable properties, PropertyInfo propertyInfo)
    {
        switch (propertyIndex)
        {
            case _messageIdIndex:
                propertyInfo.namespace = TaskQueueServiceClient.TaskQueueNamespace;
                propertyInfo.name = _messageIdPropertyName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;
            case _messageNameIndex:
                propertyInfo.namespace = TaskQueueServiceClient.TaskQueueNamespace;
                propertyInfo.name = _messageNamePropertyName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;
            case _taskIdIndex:
                propertyInfo.namespace = TaskQueueServiceClient.TaskQueueNamespace;
                propertyInfo.name = _taskIdPropertyName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;
            case _sentAtIndex:
                propertyInfo.namespace = TaskQueueServiceClient.TaskQueueNamespace;
                propertyInfo.name = _sentAtPropertyName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;
            case _taskDataIndex:
                propertyInfo.namespace = TaskQueueServiceClient.TaskQueueNamespace;
                propertyInfo.name = _taskDataPropertyName;
                propertyInfo.type = TaskData.class;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public DateTime getSentAt() { return _sentAt; }

    public TaskData getTaskData()
    {
        return _taskData;
    }

    public UUID getTaskId()
    {
        return _taskId;
    }

    public void setMessageId(UUID messageId) { _messageId = messageId; }

    public void setMessageName(String messageName)
    {
        _messageName = messageName;
    }

    @Override
    public void setProperty(int index, Object value)
    {
        switch (index)
        {
            // A null id becomes UUIDUtility.Empty rather than null, so getMessageId still returns
            // a value after a null is received. The random default is overwritten in either case.
            case _messageIdIndex:
                _messageId = (value == null) ? UUIDUtility.Empty :
                        UUID.fromString((String)value);
                break;
            case _messageNameIndex:
                _messageName = (String)value;
                break;
            case _sentAtIndex:
                // The send time must arrive as text that DateTime.parse accepts, which is the form
                // getProperty produces with toString.
                _sentAt = DateTime.parse((String)value);
                break;
            case _taskDataIndex:
                _taskData = (TaskData)value;
                break;
            case _taskIdIndex:
                // The task id follows the same rule: null maps to UUIDUtility.Empty. Any non-null
                // text must parse as a UUID, or UUID.fromString throws IllegalArgumentException.
                _taskId = (value == null) ? UUIDUtility.Empty :
                        UUID.fromString((String)value);
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public void setSentAt(DateTime dateTime) { _sentAt = dateTime; }

    public void setTaskData(TaskData taskData)
    {
        _taskData = taskData;
    }

    public void setTaskId(UUID taskId)
    {
        _taskId = taskId;
    }
}
