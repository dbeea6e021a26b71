/*
 * Holds the reply to a SendRequest call as a ksoap2 object with a single property slot, index 0,
 * which carries a TaskData. addMapping registers element names with an envelope, so the
 * SendRequestResponse element maps to this class and its SendRequestResult child maps to TaskData.
 * The serializer then reads and fills that slot through the indexed property methods. Callers
 * reach the same field through getTaskData and setTaskData.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class SendRequestResponse extends WcfResponseBase
{
    public static final String MappingName = "SendRequestResponse";
    public static final String ResultPropertyName = "SendRequestResult";
    private static final int _count = 1;
    private static final int _resultIndex = 0;

    private TaskData _taskData;

    public SendRequestResponse()
    {
        super(MappingName);
    }

    /**
     * Both names are registered in the tempuri.org namespace. The second mapping ties the result
     * element to TaskData, which is the type the cast in setProperty expects.
     */
    public static void addMapping(WcfSoapEnvelope envelope)
    {
        envelope.addMapping("http://tempuri.org/", MappingName, SendRequestResponse.class);
        envelope.addMapping("http://tempuri.org/", ResultPropertyName, TaskData.class);
    }

    @Override
    public Object getProperty(int index)
    {
        if (index == _resultIndex)
        {
            return _taskData;
        }
        else
        {
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public int getPropertyCount()
    {
        return _count;
    }

    /**
     * Any index other than 0 throws, which matches the count of one returned by getPropertyCount.
     */
    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
    {
        if (index == _resultIndex)
        {
            info.name = ResultPropertyName;
            info.type = TaskData.class;
        }
        else
        {
            throw new IndexOutOfBoundsException();
        }
    }

    public TaskData getTaskData()
    {
        return _taskData;
    }

    @Override
    public void setProperty(int index, Object value)
    {
        if (index == _resultIndex)
        {
            _taskData = (TaskData)value;
        }
        else
        {
            throw new IndexOutOfBoundsException();
        }
    }

    public void setTaskData(TaskData taskData)
    {
        _taskData = taskData;
    }
}
