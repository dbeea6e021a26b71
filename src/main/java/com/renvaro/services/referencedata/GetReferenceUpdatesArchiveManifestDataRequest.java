/*
 * Builds the GetReferenceUpdatesArchiveManifestData call from an archive data hash plus a byte
 * offset and a byte count, exposed to ksoap2 as three indexed properties. The hash is sent as a
 * string at index 0, and the two ints as decimal strings at indices 1 and 2. The index constants
 * tie getPropertyInfo, getProperty and setProperty together, and _count bounds the range the
 * serializer visits.
 */
package com.renvaro.services.referencedata;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

@SuppressWarnings("PMD.UseVarargs")
public class GetReferenceUpdatesArchiveManifestDataRequest extends WcfRequestBase {
    private static final String SoapAction = "http://tempuri.org/IReferenceDataService/GetReferenceUpdatesArchiveManifestData";
    private static final String Action = "GetReferenceUpdatesArchiveManifestData";
    private static final String ArchiveDataHashParameter = "archiveDataHash";
    private static final String FileOffsetParameter = "fileOffset";
    private static final String NumberOfBytesParameter = "numberOfBytes";
    private static final int _archiveDataHashIndex = 0;
    private static final int _fileOffsetIndex = 1;
    private static final int _numberOfBytesIndex = 2;
    /**
     * Valid indices are 0 to 2; any other index, including a negative one, makes every property
     * method throw IndexOutOfBoundsException.
     */
    private static final int _count = 3;
    private String _archiveDataHash;
    private int _fileOffset;
    private int _numberOfBytes;

    public GetReferenceUpdatesArchiveManifestDataRequest() {
        super(Action);
    }

    public String getArchiveDataHash() {
        return _archiveDataHash;
    }

    public void setArchiveDataHash(final String value) {
        _archiveDataHash = value;
    }

    public int getFileOffset() {
        return _fileOffset;
    }

    public void setFileOffset(final int value) {
        _fileOffset = value;
    }

    public int getNumberOfBytes() {
        return _numberOfBytes;
    }

    public void setNumberOfBytes(final int value) {
        _numberOfBytes = value;
    }

    @Override
    public String getSoapAction() {
        return SoapAction;
    }

    @Override
    public Object getProperty(final int index) {
        if (index == _archiveDataHashIndex) {
            return _archiveDataHash;
        } else if (index == _fileOffsetIndex) {
            // An offset of 0 is written as "0" and a count of 1024 as "1024", since both go out
            // through Integer.toString.
            return Integer.toString(_fileOffset);
        } else if (index == _numberOfBytesIndex) {
            return Integer.toString(_numberOfBytes);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public int getPropertyCount() {
        return _count;
    }

    @Override
    public void getPropertyInfo(final int index, final Hashtable metadata, final PropertyInfo info) {
        if (index == _archiveDataHashIndex) {
            info.name = ArchiveDataHashParameter;
            info.type = PropertyInfo.STRING_CLASS;
        } else if (index == _fileOffsetIndex) {
            info.name = FileOffsetParameter;
            info.type = PropertyInfo.INTEGER_CLASS;
        } else if (index == _numberOfBytesIndex) {
            info.name = NumberOfBytesParameter;
            info.type = PropertyInfo.INTEGER_CLASS;
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(final int index, final Object value) {
        if (index == _archiveDataHashIndex) {
            // Non-string values are kept through toString, and null leaves the hash null.
            _archiveDataHash = value == null ? null : value.toString();
        } else if (index == _fileOffsetIndex) {
            // Null resets the int to 0; any other value is cast to Integer, so it must arrive as
            // an Integer object.
            _fileOffset = value == null ? 0 : (Integer) value;
        } else if (index == _numberOfBytesIndex) {
            _numberOfBytes = value == null ? 0 : (Integer) value;
        } else {
            throw new IndexOutOfBoundsException();
        }
    }
}
