/*
 * Holds the reply of SendCustomerRequest as a single-property ksoap2 object whose only value is
 * the TaskData result. addMapping registers this class under the response element name and
 * TaskData under the result element name, both in the tempuri namespace. The envelope can then
 * build both objects while parsing, and the client calls it before invoking. Property index 0 is
 * the only valid index.
 */
package com.renvaro.services.registration;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;
import com.renvaro.services.taskqueue.TaskData;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class SendCustomerRequestResponse extends WcfResponseBase {
    public static final String MappingName = "SendCustomerRequestResponse";
    public static final String ResultPropertyName = "SendCustomerRequestResult";

    private static final int _resultIndex = 0;
    private static final int _count = 1;

    private TaskData _taskData;

    public SendCustomerRequestResponse() {
        super(MappingName);
    }

    /**
     * Both mappings are needed: the first picks this class for the response wrapper, and the
     * second turns the nested result element into a TaskData instead of a generic object.
     */
    public static void addMapping(WcfSoapEnvelope envelope) {
        envelope.addMapping("http://tempuri.org/", MappingName,
                SendCustomerRequestResponse.class);

        envelope.addMapping("http://tempuri.org/", ResultPropertyName,
                TaskData.class);
    }

    @Override
    public int getPropertyCount() {
        return _count;
    }

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case _resultIndex:
                return _taskData;
        }

        // Indexes other than 0 end here.
        throw new IndexOutOfBoundsException();
    }

    @Override
    public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) {
        switch (index) {
            case _resultIndex: {
                info.name = ResultPropertyName;
                info.type = TaskData.class;
                break;
            }

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case _resultIndex:
                // Casts without a null check: null passes through the cast, and any value that is
                // not a TaskData throws ClassCastException.
                _taskData = (TaskData) value;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public TaskData getTaskData() {
        return _taskData;
    }

    public void setTaskData(TaskData value) {
        this._taskData = value;
    }
}
