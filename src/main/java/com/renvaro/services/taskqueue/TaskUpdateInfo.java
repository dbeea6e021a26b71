/*
 * Holds one task update as exchanged over SOAP and exposes it to ksoap2 as six indexed properties.
 * getPropertyInfo gives each index its element name and type, getProperty renders the value for
 * writing, and setProperty parses an incoming value back. CreatedAt travels as Joda DateTime text,
 * the two ids as UUID strings and Status as the enum constant name, while TaskData and UserName
 * pass through as objects. The index constants tie the three switches together, so a new property
 * needs a case in all three and a higher count.
 */
package com.renvaro.services.taskqueue;

import org.joda.time.DateTime;

import com.renvaro.common.UUIDUtility;
import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;
import java.util.UUID;

import org.ksoap2.serialization.PropertyInfo;

public class TaskUpdateInfo extends WcfSoapObject {
    public static final String MappingName = "TaskUpdateInfo";
    public static final String Namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.TaskQueue";

    private static final String _createdAtPropertyName = "CreatedAt";
    private static final String _formTypeIdPropertyName = "FormTypeId";
    private static final String _idPropertyName = "Id";
    private static final String _statusPropertyName = "Status";
    private static final String _taskDataPropertyName = "TaskData";
    private static final String _userNamePropertyName = "UserName";

    /**
     * getPropertyCount returns this, so it must equal the number of index constants, 0 through 5.
     */
    private static final int _count = 6;

    private static final int _createdAtIndex = 0;
    private static final int _formTypeIdIndex = 1;
    private static final int _idIndex = 2;
    private static final int _statusIndex = 3;
    private static final int _taskDataIndex = 4;
    private static final int _userNameIndex = 5;

    private DateTime _createdAt;
    private UUID _formTypeId;
    private UUID _id;
    /**
     * New is the status reported when neither the caller nor an incoming message sets one.
     */
    private TaskUpdateStatus _status = TaskUpdateStatus.New;

    private TaskData _taskData;

    private String _userName;

    public TaskUpdateInfo() {
        super(Namespace, MappingName);
    }

    public DateTime getCreatedAt() {
        return _createdAt;
    }

    public UUID getFormTypeId() {
        return _formTypeId;
    }

    public UUID getId() {
        return _id;
    }

    @Override
    public Object getProperty(int _index) {
        switch (_index) {
            case _createdAtIndex: {
                // CreatedAt must be set before serialization; toString on a null value throws
                // NullPointerException.
                return _createdAt.toString();
            }

            case _formTypeIdIndex: {
                return UUIDUtility.convertToString(_formTypeId);
            }

            case _idIndex: {
                return UUIDUtility.convertToString(_id);
            }

            case _statusIndex: {
                // The constant name is written, e.g. New becomes "New", which valueOf in
                // setProperty turns back into the same constant.
                return _status.name();
            }

            case _taskDataIndex: {
                return _taskData;
            }

            case _userNameIndex: {
                return _userName;
            }

            default: {
                throw new IndexOutOfBoundsException();
            }

        }
    }

    @Override
    public int getPropertyCount() {
        return _count;
    }

    @Override
    public void getPropertyInfo(int _index,
                                @SuppressWarnings("rawtypes") Hashtable hashtable, PropertyInfo _pi) {
        switch (_index) {
            case _createdAtIndex: {
                _pi.name = _createdAtPropertyName;
                _pi.type = PropertyInfo.STRING_CLASS;
                break;
            }

            case _formTypeIdIndex: {
                _pi.name = _formTypeIdPropertyName;
                _pi.type = PropertyInfo.STRING_CLASS;
                break;
            }

            case _idIndex: {
                _pi.name = _idPropertyName;
                _pi.type = PropertyInfo.STRING_CLASS;
                break;
            }

            case _statusIndex: {
                _pi.name = _statusPropertyName;
                _pi.type = PropertyInfo.STRING_CLASS;
                break;
            }

            case _taskDataIndex: {
                _pi.name = _taskDataPropertyName;
                // Declared as a class rather than a string so ksoap2 builds a nested TaskData
                // object; TaskUpdateInfoV1 swaps this type for the older format.
                _pi.type = TaskData.class;
                break;
            }

            case _userNameIndex: {
                _pi.name = _userNamePropertyName;
                _pi.type = PropertyInfo.STRING_CLASS;
                break;
            }

            default: {
                throw new IndexOutOfBoundsException();
            }

        }
    }

    public TaskUpdateStatus getStatus() {
        return _status;
    }

    public TaskData getTaskData() {
        return _taskData;
    }

    public String getUserName() {
        return _userName;
    }

    public void setCreatedAt(DateTime createdAt) {
        _createdAt = createdAt;
    }

    public void setFormTypeId(UUID formTypeId) {
        _formTypeId = formTypeId;
    }

    public void setId(UUID id) {
        _id = id;
    }

    @Override
    public void setProperty(int _index, Object _value) {
        switch (_index) {
            case _createdAtIndex: {
                // Joda's parse expects ISO 8601 text and throws IllegalArgumentException
                // otherwise; a non-String value fails the cast with ClassCastException.
                _createdAt = DateTime.parse((String) _value);
                break;
            }

            case _formTypeIdIndex: {
                // UUID.fromString throws IllegalArgumentException on malformed text, and a null
                // value fails with NullPointerException.
                _formTypeId = UUID.fromString((String) _value);
                break;
            }

            case _idIndex: {
                _id = UUID.fromString((String) _value);
                break;
            }

            case _statusIndex: {
                // valueOf needs the exact, case-sensitive constant name; any other text throws
                // IllegalArgumentException instead of falling back to New.
                _status = TaskUpdateStatus.valueOf((String) _value);
                break;
            }

            case _taskDataIndex: {
                // Taken as-is, so the value must already be a deserialized TaskData or a subtype
                // of it.
                _taskData = (TaskData) _value;
                break;
            }

            case _userNameIndex: {
                _userName = (String) _value;
                break;
            }

            default: {
                throw new IndexOutOfBoundsException();
            }

        }
    }

    public void setStatus(TaskUpdateStatus status) {
        _status = status;
    }

    public void setTaskData(TaskData taskData) {
        _taskData = taskData;
    }

    public void setUserName(String userName) {
        _userName = userName;
    }

}
