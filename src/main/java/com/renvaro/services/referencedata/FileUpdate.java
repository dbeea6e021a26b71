package com.renvaro.services.referencedata;

import android.util.Base64;

import com.renvaro.services.WcfSoapObject;

import java.util.Collection;
import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

/**
 * The file update.
 * <p>
 * Represents data and instructions to update a file.
 */
public class FileUpdate extends WcfSoapObject {

    public static final String MappingName = "FileUpdate";

    private static final String DataPropertyName = "Data";

    private static final String DataTransportSizePropertyName = "DataTransportSize";

    private static final String FileUpdateDataIdPropertyName = "FileUpdateDataId";

    private static final String InstructionsPropertyName = "Instructions";

    private static final String IsDataCompressedPropertyName = "IsDataCompressed";

    private static final String ResultPropertyName = "Result";

    private static final String TotalDataBytesPropertyName = "TotalDataBytes";
    /**
     * Indices 0 to 6 must stay contiguous and match _count of 7. getProperty, getPropertyInfo and
     * setProperty each throw IndexOutOfBoundsException outside that range.
     */
    private static final int _count = 7;
    private static final int _dataIndex = 0;
    private static final int _dataTransportSizeIndex = 1;
    /**
     * Flag value 0 is Base64.DEFAULT. It is used for both encoding and decoding so the data
     * round-trips in the same form.
     */
    private static final int _encodingFlags = 0;
    private static final int _fileUpdateDataIdIndex = 2;
    private static final int _instructionsIndex = 3;
    private static final int _isDataCompressedIndex = 4;
    private static final int _resultIndex = 5;
    private static final int _totalDataBytesIndex = 6;
    private byte[] _data;
    /**
     * DataTransportSize and TotalDataBytes are only stored and sent. Nothing in this class checks
     * them against the length of _data.
     */
    private int _dataTransportSize;
    private String _fileUpdateDataId;
    private Collection<FileUpdateInstruction> _instructions;
    private FileUpdateInstructionCollectionSerializer _serializer;
    private boolean _isDataCompressed;
    private FileUpdateResult _result;
    private int _totalDataBytes;

    public FileUpdate() {
        super(MappingName);
        // Created once per instance and handed out by getPropertyInfo as the type information for
        // the Instructions property. This way the instruction collection is read and written
        // through FileUpdateInstructionCollectionSerializer.
        _serializer = new FileUpdateInstructionCollectionSerializer();
    }

    /**
     * Gets the data associated with the instructions. This property is optional.
     *
     * @return The data associated with the instructions.
     */
    public byte[] getData() {
        return _data;
    }

    /**
     * The number of bytes in the data property.
     *
     * @return INT32
     */
    public int getDataTransportSize() {
        return _dataTransportSize;
    }

    /**
     * Gets the file update data id.
     *
     * @return The file update data id.
     */
    public String getFileUpdateDataId() {
        return _fileUpdateDataId;
    }

    /**
     * Gets the instructions, if any.
     *
     * @return The instructions.
     */
    public Collection<FileUpdateInstruction> getInstructions() {
        return _instructions;
    }

    /**
     * if true, data is compressed.
     * Default is false.
     *
     * @return Is data compressed.
     */
    public boolean getIsDataCompressed() {
        return _isDataCompressed;
    }

    /**
     * Gets a property.
     *
     * @param index The index of the property within the object to get.
     * @return the property.
     */
    @Override
    public Object getProperty(int index) {
        switch (index) {
            case _dataIndex:
                // Bytes are sent as Base64 text, where every 3 bytes become 4 characters, so 300
                // bytes encode to 400 characters, not counting line breaks. Missing data stays
                // null because Data is optional.
                return _data != null ? Base64.encodeToString(_data, _encodingFlags) : null;
            case _dataTransportSizeIndex:
                return _dataTransportSize;
            case _fileUpdateDataIdIndex:
                return _fileUpdateDataId;
            case _instructionsIndex:
                return _instructions;
            case _isDataCompressedIndex:
                return _isDataCompressed;
            case _resultIndex:
                // The result is sent as its enum constant name, so a result must be set before
                // this index is read.
                return _result.name();
            case _totalDataBytesIndex:
                return _totalDataBytes;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Gets the number of properties.
     *
     * @return the property count.
     */
    @Override
    public int getPropertyCount() {
        return _count;
    }

    /**
     * Gets property information.
     *
     * @param index    The index of the property within the object to get.
     * @param table    The mapping information for types.
     * @param property The object to populate with the information.
     */
    @Override
    public void getPropertyInfo(int index, Hashtable table, PropertyInfo property) {
        switch (index) {
            case _dataIndex:
                property.name = DataPropertyName;
                property.type = PropertyInfo.STRING_CLASS;
                break;
            case _dataTransportSizeIndex:
                property.name = DataTransportSizePropertyName;
                property.type = PropertyInfo.INTEGER_CLASS;
                break;
            case _fileUpdateDataIdIndex:
                property.name = FileUpdateDataIdPropertyName;
                property.type = PropertyInfo.STRING_CLASS;
                break;
            case _instructionsIndex:
                property.name = InstructionsPropertyName;
                property.type = _serializer;
                break;
            case _isDataCompressedIndex:
                property.name = IsDataCompressedPropertyName;
                property.type = PropertyInfo.BOOLEAN_CLASS;
                break;
            case _resultIndex:
                property.name = ResultPropertyName;
                property.type = PropertyInfo.STRING_CLASS;
                break;
            case _totalDataBytesIndex:
                property.name = TotalDataBytesPropertyName;
                property.type = PropertyInfo.INTEGER_CLASS;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Gets the result of the file update.
     *
     * @return FileUpdateResult
     */
    public FileUpdateResult getResult() {
        return _result;
    }

    /**
     * The total number of bytes that the Data property will represent once merged with an existing data object.
     *
     * @return INT32
     */
    public int getTotalDataBytes() {
        return _totalDataBytes;
    }

    /**
     * Sets the data to associate with the instructions. This property is optional.
     *
     * @param data The data.
     */
    public void setData(byte[] data) {
        _data = data;
    }

    /**
     * The number of bytes in the data property.
     *
     * @param dataTransportSize total data bytes (compressed, when relevant)
     */
    public void setDataTransportSize(int dataTransportSize) {
        _dataTransportSize = dataTransportSize;
    }

    /**
     * Sets the file update data id.
     *
     * @param fileUpdateDataId The file update data id.
     */
    public void setFileUpdateDataId(String fileUpdateDataId) {
        _fileUpdateDataId = fileUpdateDataId;
    }

    /**
     * Sets the instructions.
     *
     * @param instructions The instructions.
     */
    public void setInstructions(Collection<FileUpdateInstruction> instructions) {
        _instructions = instructions;
    }

    /**
     * if true, data is compressed.
     * Default is false.
     *
     * @param isCompressed true when data is compressed
     */
    public void setIsDataCompressed(boolean isCompressed) {
        _isDataCompressed = isCompressed;
    }

    /**
     * Sets a property.
     * <p>
     * The FileUpdate object supports the following properties
     * Index    Type                            Description
     * 0        String (Base64)                 Data
     * 1        Integer                         DataTransportSize
     * 2        String                          FileUpdateDataId
     * 3        FileUpdateInstruction[]         Instructions
     * 4        Boolean                         IsDataCompressed
     * 5        String                          Result
     * 6        Integer                         TotalDataBytes
     *
     * @param index       The index of the property within the object to set.
     * @param propertyVal the property to set.
     */
    @Override
    public void setProperty(int index, Object propertyVal) {
        switch (index) {
            case _dataIndex:
                // Reverses the encoding in getProperty using the same flags. The value is expected
                // to be a Base64 String. Missing data stays null because Data is optional.
                _data = propertyVal != null ? Base64.decode((String) propertyVal, _encodingFlags) : null;
                break;
            case _dataTransportSizeIndex:
                // This case and the IsDataCompressed and TotalDataBytes cases unbox the value, so
                // each requires a non-null property.
                _dataTransportSize = (Integer) propertyVal;
                break;
            case _fileUpdateDataIdIndex:
                _fileUpdateDataId = (String) propertyVal;
                break;
            case _instructionsIndex:
                // The value is expected to be the collection produced through the serializer given
                // in getPropertyInfo for this index.
                _instructions = (Collection<FileUpdateInstruction>) propertyVal;
                break;
            case _isDataCompressedIndex:
                _isDataCompressed = (Boolean) propertyVal;
                break;
            case _resultIndex:
                // Enum valueOf needs the exact constant name, including case. An unknown name
                // throws IllegalArgumentException.
                _result = FileUpdateResult.valueOf((String) propertyVal);
                break;
            case _totalDataBytesIndex:
                _totalDataBytes = (Integer) propertyVal;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Sets the result of the file update.
     *
     * @param result The result.
     */
    public void setResult(FileUpdateResult result) {
        _result = result;
    }

    /**
     * The total number of bytes that the Data property will represent once merged with an existing data object.
     *
     * @param totalDataBytes size when unzipped
     */
    public void setTotalDataBytes(int totalDataBytes) {
        _totalDataBytes = totalDataBytes;
    }
}
