/*
 * Builds the GetReferenceUpdatesArchive call, whose single argument is a collection of requested
 * manifest items sent to ksoap2 as one complex property. The collection can be filled through
 * getRequestedFiles or replaced through either setter before serialization. The serializer reads
 * index 0 via getPropertyInfo and getProperty, and every other index throws
 * IndexOutOfBoundsException.
 */
package com.renvaro.services.referencedata;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;

@SuppressWarnings("PMD.UseVarargs")
public class GetReferenceUpdatesArchiveRequest extends WcfRequestBase {
    private static final String SoapAction = "http://tempuri.org/IReferenceDataService/GetReferenceUpdatesArchive";
    private static final String Action = "GetReferenceUpdatesArchive";
    private static final String RequestedFilesParameter = "requestedFiles";
    private static final int _requestedFilesIndex = 0;
    private static final int _count = 1;
    private ManifestItemCollection _requestedFiles;

    public GetReferenceUpdatesArchiveRequest() {
        super(Action);
    }

    /**
     * Creates an empty collection on first call so callers can add to it directly; before that,
     * index 0 reads as null.
     */
    public ManifestItemCollection getRequestedFiles() {
        if (_requestedFiles == null) {
            _requestedFiles = new ManifestItemCollection();
        }

        return _requestedFiles;
    }

    /**
     * Stores the caller's collection without copying, so later edits to it affect this request.
     */
    public void setRequestedFiles(final ManifestItemCollection value) {
        _requestedFiles = value;
    }

    /**
     * Wraps the list's items in a new ManifestItemCollection, the type getPropertyInfo declares,
     * rather than keeping the caller's list.
     */
    public void setRequestedFiles(final List<ManifestItem> value) {
        final ManifestItemCollection collection = new ManifestItemCollection();
        collection.addAll(value);
        _requestedFiles = collection;
    }

    @Override
    public String getSoapAction() {
        return SoapAction;
    }

    @Override
    public Object getProperty(final int index) {
        if (index == _requestedFilesIndex) {
            return _requestedFiles;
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
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(final int index, final Object value) {
        if (index == _requestedFilesIndex) {
            // Null clears the collection; other values are cast to ManifestItemCollection and
            // throw ClassCastException if they are not one.
            _requestedFiles = value == null ? null : (ManifestItemCollection) value;
        } else {
            throw new IndexOutOfBoundsException();
        }
    }
}
