/*
 * Builds the body of the GetTask2 call, carrying a task UUID and a TaskDataFormat that both travel
 * as strings. getProperty turns the UUID into text through UUIDUtility.convertToString and turns
 * the format into its enum constant name. setProperty parses both back, mapping null to
 * UUIDUtility.Empty and to Json respectively. getSoapAction builds the action by appending the
 * mapping name to the interface prefix.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.common.UUIDUtility;
import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;
import java.util.UUID;

import org.ksoap2.serialization.PropertyInfo;

public class GetTask2Request extends WcfRequestBase {
    private static final String _taskIdPropertyName = "taskId";
    private static final int _taskIdIndex = 0;
    private static final String _formatPropertyName = "format";
    private static final int _formatIndex = 1;
    private static final int _count = 2;
    private static final String MappingName = "GetTask2";
    /**
     * Holds only the prefix, and getSoapAction appends MappingName to give
     * ".../ITaskQueueService/GetTask2".
     */
    private static final String SoapAction = "http://tempuri.org/ITaskQueueService/";

    private UUID _taskId;
    private TaskDataFormat _format;

    public GetTask2Request() {
        super(MappingName);
    }

    public TaskDataFormat getFormat() {
        return _format;
    }

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case _taskIdIndex:
                return UUIDUtility.convertToString(_taskId);
            case _formatIndex:
                // Sends the enum constant name, so Json goes out as "Json". A format must be set
                // first, because calling name() on a null _format throws NullPointerException.
                return _format.name();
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
            case _taskIdIndex:
                propertyInfo.name = _taskIdPropertyName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                return;
            case _formatIndex:
                propertyInfo.name = _formatPropertyName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                return;
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public String getSoapAction() {
        return SoapAction + MappingName;
    }

    public UUID getTaskId() {
        return _taskId;
    }

    public void setFormat(TaskDataFormat value) {
        _format = value;
    }

    @Override
    public void setProperty(int index,Object value) {
        switch (index) {
            case _taskIdIndex:
                // A missing value becomes UUIDUtility.Empty instead of null. Any other value must
                // be UUID text, or fromString throws IllegalArgumentException.
                _taskId = value == null ? UUIDUtility.Empty : UUID.fromString((String)value);
                return;
            case _formatIndex:
                // valueOf needs the exact constant name and throws IllegalArgumentException for an
                // unknown one, while null falls back to Json.
                _format = value == null ? TaskDataFormat.Json : TaskDataFormat.valueOf((String)value);
                return;
        }
        throw new IndexOutOfBoundsException();
    }

    public void setTaskId(UUID value) {
        _taskId = value;
    }
}
