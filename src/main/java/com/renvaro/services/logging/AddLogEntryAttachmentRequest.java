/*
 * Carries the three arguments of the logging service's AddLogEntryAttachment SOAP call and exposes
 * them to ksoap2 serialization by index. The setters fill plain fields. getProperty and
 * getPropertyInfo turn each index into a named string property, converting the UUID through
 * UUIDUtility and Base64-encoding the byte array, and setProperty reverses those conversions.
 * getSoapAction supplies the action the client sends with the envelope. The three index switches
 * must agree with the index constants and with _count.
 */
package com.renvaro.services.logging;

import android.util.Base64;

import com.renvaro.common.StringUtility;
import com.renvaro.common.UUIDUtility;
import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;
import java.util.UUID;

import org.ksoap2.serialization.PropertyInfo;

public class AddLogEntryAttachmentRequest extends WcfRequestBase {
    private final static String Action = "AddLogEntryAttachment";
    /**
     * This is the full SOAPAction value, while Action holds only the operation name given to the
     * base constructor.
     */
    private final static String SoapAction = "http://tempuri.org/ILoggingService/AddLogEntryAttachment";

    private static final int _logEntryIdIndex = 0;
    private static final int _fileNameIndex = 1;
    private static final int _fileDataIndex = 2;

    private static final String _logEntryIdProperty = "logEntryId";
    private static final String _fileNameProperty = "fileName";
    private static final String _fileDataProperty = "fileData";

    /**
     * ksoap2 walks indexes 0 to _count - 1, so this must stay in step with the three index
     * constants.
     */
    private static final int _count = 3;

    public AddLogEntryAttachmentRequest() {
        super(Action);
    }

    private UUID _logEntryId;

    public UUID getLogEntryId() {
        return _logEntryId;
    }

    public void setLogEntryId(UUID value) {
        _logEntryId = value;
    }

    private String _fileName;

    public String getFileName() {
        return _fileName;
    }

    public void setFileName(String value) {
        _fileName = value;
    }

    private byte[] _fileData;

    public byte[] getFileData() {
        return _fileData;
    }

    public void setFileData(byte[] value) {
        _fileData = value;
    }

    @Override
    public int getPropertyCount() {
        return _count;
    }

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case _logEntryIdIndex:
                // The id travels as text, matching the STRING_CLASS type declared for this index
                // in getPropertyInfo.
                return UUIDUtility.convertToString(getLogEntryId());
            case _fileNameIndex:
                return getFileName();
            case _fileDataIndex:
                byte[] fileData = getFileData();

                // A missing attachment is sent as null rather than passed to the encoder.
                if (fileData == null) {
                    return null;
                }

                // Flag 0 is Base64.DEFAULT; for example, three bytes become a four-character
                // string.
                return Base64.encodeToString(fileData, 0);
        }

        // Reached for any index outside 0 to 2, as the switch has no default branch.
        throw new IndexOutOfBoundsException();
    }

    @Override
    public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info) {
        switch (index) {
            case _logEntryIdIndex:
                info.name = _logEntryIdProperty;
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case _fileNameIndex:
                info.name = _fileNameProperty;
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case _fileDataIndex:
                info.name = _fileDataProperty;
                // Declared as a string because getProperty sends the bytes as Base64 text, not as
                // raw binary.
                info.type = PropertyInfo.STRING_CLASS;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case _logEntryIdIndex:
                String logEntryId = (String)value;
                // Null or empty text becomes UUIDUtility.Empty rather than a null id. Any other
                // text must parse as a UUID, or UUID.fromString throws IllegalArgumentException.
                setLogEntryId(StringUtility.isNullOrEmpty(logEntryId) ? UUIDUtility.Empty : UUID.fromString(logEntryId));
                break;
            case _fileNameIndex:
                setFileName((String)value);
                break;
            case _fileDataIndex:
                String fileData = (String)value;
                // Null or empty text yields null data, so an empty array does not survive a round
                // trip: it encodes to an empty string and decodes back as null.
                if (StringUtility.isNullOrEmpty(fileData)) {
                    setFileData(null);
                } else {
                    setFileData(Base64.decode(fileData, 0));
                }
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public String getSoapAction() {
        return SoapAction;
    }
}
