/*
 * Holds the SendRequest reply, whose only property at index 0 is the TaskData result. addMapping
 * registers this class for the response element and TaskData for the SendRequestResult element in
 * the tempuri namespace, letting the envelope construct both while parsing.
 * RegistrationServiceClient calls it on each envelope before invoke, so the parsed result reaches
 * getTaskData.
 */
package com.renvaro.services.registration;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;
import com.renvaro.services.taskqueue.TaskData;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class SendRequestResponse extends WcfResponseBase {
    public static final String MappingName = "SendRequestResponse";
    /**
     * Element name of the result inside the response; getPropertyInfo reports it so the parsed
     * child lands at index 0.
     */
    public static final String ResultPropertyName = "SendRequestResult";

    private static final int _resultIndex = 0;
    private static final int _count = 1;

    private TaskData _taskData;

    public SendRequestResponse() {
        super(MappingName);
    }

    public static void addMapping(WcfSoapEnvelope envelope) {
        envelope.addMapping("http://tempuri.org/", MappingName,
                SendRequestResponse.class);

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

        // Indexes other than 0 fall through to this exception.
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
                // A null value is kept; any type other than TaskData throws ClassCastException.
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
