/*
 * Shared request body for the task-update queries, with three indexed SOAP properties: the task
 * ids on the device, the user name and the data format. The SOAP action is a fixed prefix followed
 * by the subclass's mapping name. The task ids are held as a GuidCollection whose wrapper and item
 * names and namespaces are set in setTasksOnDevice. A GuidCollectionSerializer with the same
 * names, built in the constructor, is handed to ksoap2 as that property's type.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.GuidCollection;
import com.renvaro.services.GuidCollectionSerializer;
import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

import org.ksoap2.serialization.PropertyInfo;

public abstract class TaskUpdateRequestBase extends WcfRequestBase {

    private static final String SerializationArraysNamespace = "http://schemas.microsoft.com/2003/10/Serialization/Arrays";
    /**
     * getSoapAction appends the mapping name directly with no separator, so a subclass built with
     * mapping name M sends this prefix followed by M.
     */
    private static final String SoapAction = "http://tempuri.org/ITaskQueueService/";

    private final String _mappingName;

    private static final String _guidPropertyName = "guid";
    private static final String _tasksOnDevicePropertyName = "tasksOnDevice";
    private static final String _userNamePropertyName = "userName";
    private static final String _formatPropertyName = "format";

    /**
     * Must match the three index constants 0 to 2 used by the property switches.
     */
    private static final int _count = 3;

    private static final int _tasksOnDeviceIndex = 0;
    private static final int _userNameIndex = 1;
    private static final int _formatIndex = 2;

    private TaskDataFormat _format;
    private GuidCollection _tasksOnDevice;
    private String _userName;
    private GuidCollectionSerializer _tasksOnDeviceSerializer;

    public TaskUpdateRequestBase(String mappingName) {
        super(mappingName);
        // Uses the same wrapper name, item name and namespaces as setTasksOnDevice, so the
        // declared type and the stored value describe the same XML shape.
        _tasksOnDeviceSerializer = new GuidCollectionSerializer(
                "http://tempuri.org/", _tasksOnDevicePropertyName,
                SerializationArraysNamespace, _guidPropertyName);
        _mappingName = mappingName;
    }

    public TaskDataFormat getFormat() {
        return _format;
    }

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case _tasksOnDeviceIndex: {
                return _tasksOnDevice;
            }
            case _userNameIndex: {
                return _userName;
            }
            case _formatIndex: {
                // setFormat must have been called with a value; unlike setProperty, which maps
                // null to Json, this throws NullPointerException on a null format.
                return _format.name();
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
    public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable hashtable, PropertyInfo propertyInfo) {
        switch (index) {
            case _tasksOnDeviceIndex: {

                propertyInfo.name = _tasksOnDevicePropertyName;
                // The type is a serializer instance rather than a class, so ksoap2 writes the ids
                // through it as an array of guid elements.
                propertyInfo.type = _tasksOnDeviceSerializer;
                break;
            }
            case _userNameIndex: {

                propertyInfo.name = _userNamePropertyName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;
            }
            case _formatIndex: {

                propertyInfo.name = _formatPropertyName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;
            }
            default: {
                throw new IndexOutOfBoundsException();
            }
        }

    }

    @Override
    public String getSoapAction() {
        return SoapAction + _mappingName;
    }

    public List<UUID> getTasksOnDevice() {
        // Converts the stored collection back to a list; before any setTasksOnDevice or
        // setProperty call the field is null and this throws NullPointerException.
        return _tasksOnDevice.toList();
    }

    public String getUserName() {
        return _userName;
    }

    public void setFormat(TaskDataFormat value) {
        _format = value;

    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case _tasksOnDeviceIndex: {
                _tasksOnDevice = (GuidCollection) value;
                break;
            }
            case _userNameIndex: {
                _userName = (String) value;
                break;
            }
            case _formatIndex: {
                // A missing format defaults to Json; any other value must be the exact enum
                // constant name, or valueOf throws IllegalArgumentException.
                _format = value == null ? TaskDataFormat.Json : TaskDataFormat
                        .valueOf((String) value);
                break;
            }
            default: {
                throw new IndexOutOfBoundsException();
            }
        }

    }

    public void setTasksOnDevice(List<UUID> tasksOnDevice) {
        // Wraps the given ids with the same element names and namespaces the serializer was built
        // with.
        _tasksOnDevice = GuidCollection.fromList(
                "http://tempuri.org/",
                _tasksOnDevicePropertyName,
                SerializationArraysNamespace,
                _guidPropertyName,
                tasksOnDevice);

    }

    public void setUserName(String value) {
        _userName = value;

    }
}
