/*
 * SOAP request body for the UpdateTaskRequest operation, with two indexed properties: taskId as a
 * string and taskData as a nested TaskInfo object. Unlike TaskUpdateRequestBase, the SOAP action
 * is a fixed full string, and the base class receives the same operation name as its mapping name.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class UpdateTaskRequest extends WcfRequestBase {

    private static final String Action = "UpdateTaskRequest";
    private static final String SoapAction = "http://tempuri.org/ITaskQueueService/UpdateTaskRequest";

    private static final String _taskIdParameter = "taskId";
    private static final String _taskDataParameter = "taskData";

    /**
     * Matches the two index constants; getPropertyCount returns it.
     */
    private static final int _count = 2;

    private static final int _taskIdIndex = 0;

    private static final int _taskDataIndex = 1;
    private TaskInfo _taskData;
    /**
     * Kept as text because it is serialized as a string property.
     */
    private String _taskId;

    public UpdateTaskRequest() {
        super(Action);
    }

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case _taskIdIndex: {
                return _taskId;
            }

            case _taskDataIndex: {
                return _taskData;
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
            case _taskIdIndex: {
                propertyInfo.name = _taskIdParameter;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;
            }

            case _taskDataIndex: {
                propertyInfo.name = _taskDataParameter;
                // Declared as a class so ksoap2 writes the TaskInfo as a nested object instead of
                // a string.
                propertyInfo.type = TaskInfo.class;
                break;
            }

            default: {
                throw new IndexOutOfBoundsException();
            }

        }
    }

    @Override
    public String getSoapAction() {
        return SoapAction;
    }

    public TaskInfo getTaskData() {
        return _taskData;
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case _taskIdIndex: {
                // Any value is stored through toString, so a UUID becomes its standard hyphenated
                // text; null stays null.
                _taskId = value != null ? value.toString() : null;
                break;
            }
            case _taskDataIndex: {
                // A non-null value that is not a TaskInfo throws ClassCastException here.
                _taskData = value != null ? (TaskInfo) value : null;
                break;
            }
            default: {
                throw new IndexOutOfBoundsException();
            }
        }

    }

    public void setTaskData(TaskInfo value) {
        _taskData = value;

    }

}
