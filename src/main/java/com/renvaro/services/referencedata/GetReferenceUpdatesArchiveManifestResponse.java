/*
 * Holds the ManifestItem returned by GetReferenceUpdatesArchiveManifest as its single property,
 * with no Base64 step because the result is a complex object. addMapping registers two element
 * names: the response element maps to this class, and the result element maps to ManifestItem. The
 * parser can therefore build the nested item before setProperty receives it.
 */
package com.renvaro.services.referencedata;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class GetReferenceUpdatesArchiveManifestResponse extends WcfResponseBase {
    private static final String MappingName = "GetReferenceUpdatesArchiveManifestResponse";
    private static final String ResultPropertyName = "GetReferenceUpdatesArchiveManifestResult";
    private static final int _resultIndex = 0;
    private static final int _count = 1;

    private ManifestItem _manifestResponse;

    public GetReferenceUpdatesArchiveManifestResponse() {
        super(MappingName);
    }

    public static void addMapping(final WcfSoapEnvelope envelope) {
        envelope.addMapping("http://tempuri.org/", MappingName, GetReferenceUpdatesArchiveManifestResponse.class);
        // Lets the envelope turn the GetReferenceUpdatesArchiveManifestResult element into a
        // ManifestItem rather than a generic object, which the cast in setProperty needs.
        envelope.addMapping("http://tempuri.org/", ResultPropertyName, ManifestItem.class);
    }

    public ManifestItem getManifestResponse() {
        return _manifestResponse;
    }

    public void setManifestResponse(final ManifestItem value) {
        _manifestResponse = value;
    }

    @Override
    public Object getProperty(final int index) {
        if (index == 0) {
            return _manifestResponse;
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
        // Describes the result property by its element name and the ManifestItem type, which must
        // match the mapping registered in addMapping.
        info.name = ResultPropertyName;
        info.type = ManifestItem.class;
    }

    @Override
    public void setProperty(final int index, final Object value) {
        if (index == _resultIndex) {
            // Null clears the result; any other value must be a ManifestItem or the cast throws
            // ClassCastException.
            _manifestResponse = value == null ? null : (ManifestItem) value;
        } else {
            throw new IndexOutOfBoundsException();
        }
    }
}
