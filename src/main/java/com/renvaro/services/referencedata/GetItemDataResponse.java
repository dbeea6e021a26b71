package com.renvaro.services.referencedata;

import android.util.Base64;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

/**
 * Response carrying the requested item bytes as one Base64 property named GetItemDataResult.
 */
public class GetItemDataResponse extends WcfResponseBase {

    private static final String MappingName = "GetItemDataResponse";

    private static final String ResultPropertyName = "GetItemDataResult";

    private static final int _count = 1;
    /**
     * Flag value 0 is Base64.DEFAULT. It is used in both directions so decoding accepts what
     * encoding produced.
     */
    private static final int _encodingFlags = 0;
    private static final int _resultIndex = 0;
    private byte[] _itemData;

    public GetItemDataResponse() {
        super(MappingName);
    }

    /**
     * Add the necessary mapping required to obtain the GetItemDataResponse response type.
     */
    public static void addMapping(WcfSoapEnvelope envelope) {
        // Only the response element is registered. The result is read as text and decoded in
        // setProperty.
        envelope.addMapping("http://tempuri.org/", MappingName, GetItemDataResponse.class);
    }

    public byte[] getItemData() {
        return _itemData;
    }

    /**
     * Gets a property. The only supported property is:
     * Index Type      Property
     * 0     string    Result
     */
    public Object getProperty(int index) {
        switch (index) {
            case _resultIndex:
                return _itemData != null ? Base64.encodeToString(_itemData, _encodingFlags) : null;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Gets the number of properties.
     * In this case there is only one property, the _itemData.
     */
    public int getPropertyCount() {
        return _count;
    }

    /**
     * Gets property information.
     */
    public void getPropertyInfo(int index, Hashtable table, PropertyInfo property) {
        switch (index) {
            case _resultIndex:
                property.name = ResultPropertyName;
                property.type = PropertyInfo.STRING_CLASS;
                break;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Sets the item data.
     *
     * @param itemData The new _itemData.
     */
    public void setItemData(byte[] itemData) {
        _itemData = itemData;
    }

    /**
     * Sets a property.
     */
    public void setProperty(int index, Object propertyVal) {
        switch (index) {
            case _resultIndex:
                // A null result leaves null rather than an empty array, so callers of getItemData
                // must handle null. For example, 8 Base64 characters without padding decode to 6
                // bytes.
                _itemData = propertyVal != null ? Base64.decode((String) propertyVal, _encodingFlags) : null;
                break;

            default:
                throw new IndexOutOfBoundsException();
        }
    }
}
