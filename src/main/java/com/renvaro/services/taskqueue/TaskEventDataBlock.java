/*
 * Extends ReceivedEvent with a chunk of event data made of a byte block, an integer offset and a
 * format, added as property slots 11 to 13 after the inherited ones. Each indexed method handles
 * those three indices itself and passes every other index to the superclass. The inherited slots,
 * and any errors for unknown indices, therefore stay with ReceivedEvent. The data travels as a
 * Base64 string and the format as its enum name.
 */
package com.renvaro.services.taskqueue;

import android.util.Base64;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class TaskEventDataBlock extends ReceivedEvent
{
    private static final String _dataPropertyName = "Data";
    private static final String _offsetPropertyName = "Offset";
    private static final String _formatPropertyName = "Format";
    // Indices below _dataIndex are handled by ReceivedEvent.
    private static final int _dataIndex = 11;
    private static final int _offsetIndex = 12;
    private static final int _formatIndex = 13;
    /**
     * Total slot count reported to ksoap2: the inherited indices 0 to 10 plus the three added
     * here. A further field would take index 14 and raise this value to 15.
     */
    private static final int _count = 14;
    private static final int _encodingFlags = 0;
    /**
     * Element name handed to the ReceivedEvent constructor.
     */
    private static final String MappingName = "TaskEventData";


    private byte[] _data = null;
    private int _offset = 0;
    private TaskDataFormat _format = TaskDataFormat.Xml;

    public TaskEventDataBlock()
    {
        super(MappingName);
    }

    public byte[] getData()
    {
        return _data;
    }

    public TaskDataFormat getFormat()
    {
        return _format;
    }

    public int getOffset()
    {
        return _offset;
    }

    @Override
    public Object getProperty(int propertyIndex)
    {
        // For example, an offset of 4096 is returned boxed as an Integer, which matches the
        // INTEGER_CLASS type reported by getPropertyInfo. The format Xml is returned as the string
        // "Xml".
        switch (propertyIndex)
        {
            case _dataIndex:
                return Base64.encodeToString(_data, _encodingFlags);
            case _offsetIndex:
                return _offset;
            case _formatIndex:
                return _format.name();
            default:
                return super.getProperty(propertyIndex);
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
            case _dataIndex:
                propertyInfo.namespace = TaskQueueServiceClient.TaskQueueNamespace;
                propertyInfo.name = _dataPropertyName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;
            case _offsetIndex:
                propertyInfo.namespace = TaskQueueServiceClient.TaskQueueNamespace;
                propertyInfo.name = _offsetPropertyName;
                propertyInfo.type = PropertyInfo.INTEGER_CLASS;
                break;
            case _formatIndex:
                propertyInfo.namespace = TaskQueueServiceClient.TaskQueueNamespace;
                propertyInfo.name = _formatPropertyName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;
            default:
                super.getPropertyInfo(propertyIndex, properties, propertyInfo);
                break;
        }
    }

    public void setData(byte[] data)
    {
        _data = data;
    }

    public void setFormat(TaskDataFormat format)
    {
        _format = format;
    }

    public void setOffset(int offset)
    {
        _offset = offset;
    }

    @Override
    public void setProperty(int index, Object value)
    {
        // Each case mirrors getProperty. The offset unboxes the incoming value, so it must arrive
        // as an Integer rather than as text.
        switch (index)
        {
            case _dataIndex:
                _data = Base64.decode((String)value, _encodingFlags);
                break;
            case _offsetIndex:
                _offset = (Integer)value;
                break;
            case _formatIndex:
                _format = TaskDataFormat.valueOf((String)value);
                break;
            default:
                super.setProperty(index, value);
                break;
        }
    }
}
