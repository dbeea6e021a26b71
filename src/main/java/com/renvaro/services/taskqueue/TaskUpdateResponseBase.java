/*
 * Shared response body for task-update queries: one indexed property holding the returned
 * TaskUpdateInfo list. Each subclass names the result element through getResultPropertyName. The
 * property type is TaskUpdateInfoCollection, so ksoap2 reads the array into that collection;
 * setProperty then stores it as the list getTasks returns.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.WcfResponseBase;

import java.util.Hashtable;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;

public abstract class TaskUpdateResponseBase extends WcfResponseBase {
    /**
     * getPropertyCount returns this, matching the single result index 0.
     */
    private static final int _count = 1;

    private static final int _resultIndex = 0;

    private List<TaskUpdateInfo> _tasks;

    public TaskUpdateResponseBase(String mappingName) {
        super(mappingName);
    }

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case _resultIndex: {
                return _tasks;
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
            case _resultIndex: {

                propertyInfo.name = getResultPropertyName();
                // This base declares TaskUpdateInfoCollection, so entries are read as
                // TaskUpdateInfo unless a subclass declares another type.
                propertyInfo.type = TaskUpdateInfoCollection.class;
                break;
            }
            default: {
                throw new IndexOutOfBoundsException();
            }
        }

    }

    /**
     * Each response subclass gives the element name of its result, which must match the name in
     * the service's reply.
     */
    public abstract String getResultPropertyName();

    public List<TaskUpdateInfo> getTasks() {
        return _tasks;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case _resultIndex: {
                // Unchecked cast: the value must be a List, and its element types are not checked
                // here; a non-List throws ClassCastException.
                _tasks = (List<TaskUpdateInfo>) value;
                break;
            }
            default: {
                throw new IndexOutOfBoundsException();
            }
        }
    }

    public void setTasks(List<TaskUpdateInfo> tasks) {
        _tasks = tasks;
    }

}
