/*
 * Wraps the TaskInfo returned by GetTask2. addMapping registers three classes in the tempuri.org
 * namespace: the response element as this class, the result element as TaskInfo, and "TaskData" as
 * TaskData. With those in place, the nested result parses into typed objects. The only property,
 * at index 0, carries that TaskInfo and is declared with type TaskInfo.class.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class GetTask2Response extends WcfResponseBase {
    public static final String MappingName = "GetTask2Response";
    public static final String ResultPropertyName = "GetTask2Result";
    private static final int _resultIndex = 0;
    private static final int _count = 1;
    private TaskInfo _taskInfo;

    public GetTask2Response() {
        super(MappingName);
    }

    public static void addMapping(WcfSoapEnvelope envelope) {
        envelope.addMapping("http://tempuri.org/",GetTask2Response.MappingName,GetTask2Response.class);
        // Maps the result element to TaskInfo, so the parser builds the object that setProperty
        // later casts.
        envelope.addMapping("http://tempuri.org/",GetTask2Response.ResultPropertyName,TaskInfo.class);
        envelope.addMapping("http://tempuri.org/","TaskData",TaskData.class);
    }

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case _resultIndex:
                return _taskInfo;
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getPropertyCount() {
        return _count;
    }

    @Override
    public void getPropertyInfo(int index,Hashtable properties,PropertyInfo propertyInfo) {
        switch (index) {
            case _resultIndex:
                // The name comes from getResultPropertyName, so it matches the element registered
                // in addMapping.
                propertyInfo.name = getResultPropertyName();
                propertyInfo.type = TaskInfo.class;
                return;
        }
        throw new IndexOutOfBoundsException();
    }

    public String getResultPropertyName() {
        return GetTask2Response.ResultPropertyName;
    }

    public TaskInfo getTaskInfo() {
        return _taskInfo;
    }

    @Override
    public void setProperty(int index,Object value) {
        switch (index) {
            case _resultIndex:
                // The value must be a TaskInfo or null, since any other type throws
                // ClassCastException.
                _taskInfo = (TaskInfo)value;
                return;
        }
        throw new IndexOutOfBoundsException();
    }

    public void setTaskInfo(TaskInfo value) {
        _taskInfo = value;
    }
}
