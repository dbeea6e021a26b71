/*
 * Builds the GetReferenceUpdatesArchiveData call, which names a collection of manifest items
 * together with a byte offset and a byte count, and presents them to ksoap2 as three indexed
 * properties. Index 0 carries the ManifestItemCollection object itself, while indices 1 and 2
 * carry the two ints as decimal strings. getPropertyInfo, getProperty and setProperty all dispatch
 * on the same index constants, so adding a parameter means extending all three methods and raising
 * _count.
 */
package com.renvaro.services.referencedata;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;

@SuppressWarnings("PMD.UseVarargs")
public class GetReferenceUpdatesArchiveDataRequest extends WcfRequestBase {
    private static final String SoapAction = "http://tempuri.org/IReferenceDataService/GetReferenceUpdatesArchiveData";
    private static final String Action = "GetReferenceUpdatesArchiveData";
    private static final String RequestedFilesParameter = "requestedFiles";
    private static final String FileOffsetParameter = "fileOffset";
    private static final String NumberOfBytesParameter = "numberOfBytes";
    private static final int _requestedFilesIndex = 0;
    private static final int _fileOffsetIndex = 1;
    private static final int _numberOfBytesIndex = 2;
    /**
     * Must equal the number of index constants above, since the serializer visits indices 0 to
     * _count - 1.
     */
    private static final int _count = 3;
    private ManifestItemCollection _requestedFiles;
    private int _fileOffset;
    private int _numberOfBytes;

    public GetReferenceUpdatesArchiveDataRequest() {
        super(Action);
    }

    public ManifestItemCollection getRequestedFiles() {
        // Created on first access so callers can add items without a null check; until then the
        // field stays null and index 0 reads as null.
        if (_requestedFiles == null) {
            _requestedFiles = new ManifestItemCollection();
        }

        return _requestedFiles;
    }

    /**
     * Keeps the caller's collection itself, so later changes to it show up in this request.
     */
    public void setRequestedFiles(final ManifestItemCollection value) {
        _requestedFiles = value;
    }

    public void setRequestedFiles(final List<ManifestItem> value) {
        // Copies the list's items into a new ManifestItemCollection because that is the type
        // getPropertyInfo declares for index 0; the caller's list is not kept.
        final ManifestItemCollection collection = new ManifestItemCollection();
        collection.addAll(value);
        _requestedFiles = collection;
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
        if (index == _requestedFilesIndex) {
            return _requestedFiles;
        } else if (index == _fileOffsetIndex) {
            // The ints travel as text, so an offset of 4096 is written as the string "4096".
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
        if (index == _requestedFilesIndex) {
            info.name = RequestedFilesParameter;
            info.type = ManifestItemCollection.class;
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
        if (index == _requestedFilesIndex) {
            // Null clears the collection; any other value must already be a ManifestItemCollection
            // or the cast throws ClassCastException.
            _requestedFiles = value == null ? null : (ManifestItemCollection) value;
        } else if (index == _fileOffsetIndex) {
            // Null maps to 0; otherwise the value is cast to Integer and unboxed, so it must
            // arrive as an Integer object.
            _fileOffset = value == null ? 0 : (Integer) value;
        } else if (index == _numberOfBytesIndex) {
            _numberOfBytes = value == null ? 0 : (Integer) value;
        } else {
            throw new IndexOutOfBoundsException();
        }
    }
}
