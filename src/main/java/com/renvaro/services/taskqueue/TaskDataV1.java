package com.renvaro.services.taskqueue;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

/**
 * TaskData in the older response format, which has no Attachments: its properties are TaskData's
 * from Compressed on.
 */
public class TaskDataV1 extends TaskData
{
    private static final int _offset = 1;
    private static final int _count = 4;

    @Override
    public Object getProperty(int propertyIndex)
    {
        return super.getProperty(propertyIndex + _offset);
    }

    @Override
    public int getPropertyCount()
    {
        return _count;
    }

    @Override
    public void getPropertyInfo(int propertyIndex, Hashtable properties, PropertyInfo propertyInfo)
    {
        super.getPropertyInfo(propertyIndex + _offset, properties, propertyInfo);
    }

    @Override
    public void setProperty(int index, Object value)
    {
        super.setProperty(index + _offset, value);
    }
}
