/*
 * Carries the arguments of the GetResourceData SOAP operation: a file name string at index 0, an
 * integer offset at index 1 and an integer byte count at index 2. The three indexes, the count of
 * 3 and the cases in getProperty, getPropertyInfo and setProperty must agree, because the
 * serializer walks indexes 0 to 2. Setters store plain values, while setProperty parses the two
 * numbers from text.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class GetResourceDataRequest extends WcfRequestBase {
    private static final String Action = "GetResourceData";
    private static final String SoapAction = "http://tempuri.org/ITaskQueueService/GetResourceData";

    private static final int _filenameIndex = 0;
    private static final String _filenameParameter = "fileName";
    private static final int _fileOffsetIndex = 1;
    private static final String _fileOffsetParameter = "fileOffset";
    private static final int _numberOfBytesIndex = 2;
    private static final String _numberOfBytesParameter = "numberOfBytes";

    /**
     * Must equal the number of cases in each switch; with 3 the serializer visits indexes 0, 1 and
     * 2.
     */
    private static final int _count = 3;

    private String _filename;
    private int _fileOffset;
    private int _numberOfBytes;

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case _filenameIndex: {
                return _filename;
            }

            case _fileOffsetIndex: {
                // Returned boxed as an Integer, matching the INTEGER_CLASS type reported for this
                // index.
                return _fileOffset;
            }

            case _numberOfBytesIndex: {
                return _numberOfBytes;
            }
        }

        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getPropertyCount() {
        return _count;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo propertyInfo) {
        switch (index) {
            case _filenameIndex: {
                propertyInfo.name = _filenameParameter;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;
            }

            case _fileOffsetIndex: {
                propertyInfo.name = _fileOffsetParameter;
                propertyInfo.type = PropertyInfo.INTEGER_CLASS;
                break;
            }

            case _numberOfBytesIndex: {
                propertyInfo.name = _numberOfBytesParameter;
                propertyInfo.type = PropertyInfo.INTEGER_CLASS;
                break;
            }

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case _filenameIndex: {
                // Null stays null; any other value is turned into text with toString, so a
                // non-String value is also accepted.
                _filename = value == null ? null : value.toString();
                break;
            }

            case _fileOffsetIndex: {
                // Unlike the file name, the offset must arrive as a String holding a decimal
                // number. Example: "4096" stores 4096. A boxed Integer throws ClassCastException,
                // and null or text such as "12a" throws NumberFormatException.
                _fileOffset = Integer.parseInt((String) value);
                break;
            }

            case _numberOfBytesIndex: {
                // Same parsing rules as the offset: "1024" stores 1024, while null or non-numeric
                // text throws NumberFormatException.
                _numberOfBytes = Integer.parseInt((String) value);
                break;
            }

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public GetResourceDataRequest() {
        super(Action);
    }

    @Override
    public String getSoapAction() {
        return SoapAction;
    }

    public String getFilename() {
        return _filename;
    }

    public int getFileOffset() {
        return _fileOffset;
    }

    public int getNumberOfBytes() {
        return _numberOfBytes;
    }

    public void setFilename(String filename) {
        _filename = filename;
    }

    public void setFileOffset(int fileOffset) {
        _fileOffset = fileOffset;
    }

    public void setNumberOfBytes(int numberOfBytes) {
        _numberOfBytes = numberOfBytes;
    }
}
