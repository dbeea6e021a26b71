/*
 * Carries a task's payload for SOAP transfer: raw content bytes, a flag saying whether they are
 * compressed, a format enum, an optional signature and a collection of attachments. getProperty
 * and setProperty convert these fields to and from wire values, using Base64 strings for the byte
 * arrays and enum names for the format. getPropertyInfo names each of the five slots in the task
 * queue namespace. getTaskData reads the content back as text and decompresses it first when the
 * flag is set, so the flag and the content have to be set together.
 */
package com.renvaro.services.taskqueue;

import android.util.Base64;

import com.renvaro.common.GZip;
import com.renvaro.services.WcfSoapObject;

import java.io.IOException;
import java.util.Collection;
import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class TaskData extends WcfSoapObject
{
    private static final String MappingName = "TaskData";
    /**
     * These index constants fix the slot order shared by all three indexed methods. They run from
     * 0 to 4 and must stay below _count.
     */
    private static final int _attachmentsIndex = 0;
    private static final int _compressedIndex = 1;
    private static final int _contentIndex = 2;
    private static final int _formatIndex = 3;
    private static final int _signatureIndex = 4;
    private static final String _attachmentsPropertyName = "Attachments";
    private static final String _compressedPropertyName = "Compressed";
    private static final String _contentPropertyName = "Content";
    private static final String _formatPropertyName = "Format";
    private static final String _signaturePropertyName = "Signature";
    private static final int _count = 5;
    /**
     * Zero is android's Base64.DEFAULT. It is used for both encoding and decoding, so the two
     * directions stay symmetric.
     */
    private static final int _encodingFlags = 0;

    /**
     * Passed as the PropertyInfo type of the Attachments slot in place of a class. Each TaskData
     * creates its own instance.
     */
    private AttachmentInfoCollectionSerializer _attachmentsSerializer = new AttachmentInfoCollectionSerializer();

    private Collection<AttachmentInfo> _attachments = null;
    private byte[] _content = null;
    private boolean _compressed = false;
    /**
     * Defaults to Xml, so a new object has a format even before one is set or received.
     */
    private TaskDataFormat _format = TaskDataFormat.Xml;
    private byte[] _signature = null;

    public TaskData()
    {
        super(MappingName);
    }

    public Collection<AttachmentInfo> getAttachments()
    {
        return _attachments;
    }

    public boolean getCompressed()
    {
        return _compressed;
    }

    public byte[] getContent()
    {
        return _content;
    }

    public TaskDataFormat getFormat()
    {
        return _format;
    }

    @Override
    public Object getProperty(int propertyIndex)
    {
        // Content is always Base64-encoded. The signature is encoded only when present and is sent
        // as null otherwise. Attachments go out as the collection object itself, without
        // conversion.
        switch (propertyIndex)
        {
            case _attachmentsIndex:
                return _attachments;
            case _compressedIndex:
                return _compressed;
            case _contentIndex:
                return Base64.encodeToString(_content, _encodingFlags);
            case _formatIndex:
                return _format.name();
            case _signatureIndex:
                return _signature == null ? null : Base64.encodeToString(_signature, _encodingFlags);
            default:
                throw new IndexOutOfBoundsException();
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
            case _attachmentsIndex:
                propertyInfo.namespace = TaskQueueServiceClient.TaskQueueNamespace;
                propertyInfo.name = _attachmentsPropertyName;
                propertyInfo.type = _attachmentsSerializer;
                break;
            case _compressedIndex:
                propertyInfo.namespace = TaskQueueServiceClient.TaskQueueNamespace;
                propertyInfo.name = _compressedPropertyName;
                propertyInfo.type = PropertyInfo.BOOLEAN_CLASS;
                break;
            case _contentIndex:
                propertyInfo.namespace = TaskQueueServiceClient.TaskQueueNamespace;
                propertyInfo.name = _contentPropertyName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;
            case _formatIndex:
                propertyInfo.namespace = TaskQueueServiceClient.TaskQueueNamespace;
                propertyInfo.name = _formatPropertyName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;
            case _signatureIndex:
                propertyInfo.namespace = TaskQueueServiceClient.TaskQueueNamespace;
                propertyInfo.name = _signaturePropertyName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public byte[] getSignature()
    {
        return _signature;
    }

    /**
     * With _compressed false, the bytes {72, 105} become "Hi" using the platform default charset.
     * With it true, the bytes go to GZip.getDecompressedString instead, and that call is the only
     * path here that can raise IOException.
     */
    public String getTaskData() throws IOException
    {
        return _compressed ? GZip.getDecompressedString(_content) : new String(_content);
    }

    public void setAttachments(Collection<AttachmentInfo> attachments)
    {
        _attachments = attachments;
    }

    public void setCompressed(boolean compressed)
    {
        _compressed = compressed;
    }

    public void setContent(byte[] content)
    {
        _content = content;
    }

    public void setFormat(TaskDataFormat format)
    {
        _format = format;
    }

    @Override
    public void setProperty(int index, Object value)
    {
        // Each case reverses the matching getProperty conversion. Base64 strings are decoded back
        // to bytes, and the format name goes back through valueOf, which throws
        // IllegalArgumentException for a name TaskDataFormat does not have.
        switch (index)
        {
            case _attachmentsIndex:
                _attachments = (Collection<AttachmentInfo>)value;
                break;
            case _compressedIndex:
                _compressed = (Boolean)value;
                break;
            case _contentIndex:
                _content = Base64.decode((String)value, _encodingFlags);
                break;
            case _formatIndex:
                _format = TaskDataFormat.valueOf((String)value);
                break;
            case _signatureIndex:
                _signature = Base64.decode((String)value, _encodingFlags);
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public void setSignature(byte[] signature)
    {
        _signature = signature;
    }
}
