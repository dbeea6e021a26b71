/*
 * Wraps one TaskEventDataBlock as the only parameter of the SendTaskEventData operation and
 * exposes it to ksoap2 at index 0 under the name dataBlock. The constructor passes the short
 * operation name to WcfRequestBase, and getSoapAction returns the full action URI. A caller sets
 * the block before the request is serialized, and the serializer then reads it back through
 * getProperty.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class SendTaskEventDataRequest extends WcfRequestBase
{
    private static final String SoapAction = "http://tempuri.org/ITaskQueueService/SendTaskEventData";
    private static final String Action = "SendTaskEventData";
    private static final String _dataBlockParameter = "dataBlock";
    private static final int _count = 1;
    private static final int _dataBlockIndex = 0;

    private TaskEventDataBlock _dataBlock;

    public SendTaskEventDataRequest()
    {
        super(Action);
    }

    public TaskEventDataBlock getDataBlock()
    {
        return _dataBlock;
    }

    @Override
    public Object getProperty(int index)
    {
        if (index == _dataBlockIndex)
        {
            return _dataBlock;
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
     * Index 0 is the only valid slot. The name dataBlock is the element name written for the
     * argument, and its type is the block's class rather than a string.
     */
    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
    {
        if (index == _dataBlockIndex)
        {
            info.name = _dataBlockParameter;
            info.type = TaskEventDataBlock.class;
        }
        else
        {
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public String getSoapAction()
    {
        return SoapAction;
    }

    public void setDataBlock(TaskEventDataBlock dataBlock)
    {
        _dataBlock = dataBlock;
    }

    @Override
    public void setProperty(int index, Object value)
    {
        // A null value clears the block. A non-null value of any other type throws
        // ClassCastException.
        if (index == _dataBlockIndex)
        {
            _dataBlock = (value == null) ? null : (TaskEventDataBlock)value;
        }
        else
        {
            throw new IndexOutOfBoundsException();
        }
    }
}
