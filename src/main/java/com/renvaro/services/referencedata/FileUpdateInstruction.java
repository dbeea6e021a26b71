package com.renvaro.services.referencedata;

import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

/**
 * The FileUpdateInstructions.
 * <p>
 * Represents Instructions to modify an existing item.
 */
public class FileUpdateInstruction extends WcfSoapObject {

    public static final String MappingName = "FileUpdateInstruction";
    private static final String CommandPropertyName = "Command";
    private static final String DataLengthPropertyName = "DataLength";
    private static final String OffsetPropertyName = "Offset";
    /**
     * Indices 0 to 2 must match _count of 3. Any other index throws IndexOutOfBoundsException in
     * all three property methods.
     */
    private static final int _commandIndex = 0;
    private static final int _count = 3;
    private static final int _dataLengthIndex = 1;
    private static final int _offsetIndex = 2;
    private FileUpdateCommand _command;
    private int _dataLength;
    /**
     * Offset and data length are ints, so neither can go past 2,147,483,647.
     */
    private int _offset;

    public FileUpdateInstruction() {
        super(MappingName);
    }

    /**
     * Gets the command.
     *
     * @return The command.
     */
    public FileUpdateCommand getCommand() {
        return _command;
    }

    /**
     * Gets the data length associated with the data property of the parent FileUpdate object to apply to the instructions.
     * This parameter is only used by certain FileUpdateCommand enumeration values.
     *
     * @return The data length.
     */
    public int getDataLength() {
        return _dataLength;
    }

    /**
     * Gets the offset of the instruction within the item.
     *
     * @return The offset of the instruction within the item.
     */
    public int getOffset() {
        return _offset;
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
            case _commandIndex:
                // The command is sent as its constant name. A missing command is sent as null.
                return getCommand() != null ? getCommand().name() : null;
            case _dataLengthIndex:
                // Returned boxed as Integer, matching the Integer cast in setProperty.
                return getDataLength();
            case _offsetIndex:
                return getOffset();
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
            case _commandIndex:
                property.name = CommandPropertyName;
                property.type = PropertyInfo.STRING_CLASS;
                break;
            case _dataLengthIndex:
                property.name = DataLengthPropertyName;
                property.type = PropertyInfo.INTEGER_CLASS;
                break;
            case _offsetIndex:
                property.name = OffsetPropertyName;
                property.type = PropertyInfo.INTEGER_CLASS;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Sets the command.
     *
     * @param command The command.
     */
    public void setCommand(FileUpdateCommand command) {
        _command = command;
    }

    /**
     * Sets the data length associated with the data property of the parent FileUpdate object to apply to the instructions.
     * This parameter is only used by certain FileUpdateCommand enumeration values.
     *
     * @param dataLength The data length.
     */
    public void setDataLength(int dataLength) {
        _dataLength = dataLength;
    }

    /**
     * Sets the offset of the instruction within the item.
     *
     * @param offset The offset of the instruction within the item.
     */
    public void setOffset(int offset) {
        _offset = offset;
    }

    /**
     * Sets a property.
     *
     * @param index       The index of the property within the object to set.
     * @param propertyVal the property to set.
     */
    @Override
    public void setProperty(int index, Object propertyVal) {
        switch (index) {
            case _commandIndex:
                // Null stays null. Otherwise the text must equal a FileUpdateCommand constant name
                // exactly, or valueOf throws IllegalArgumentException.
                setCommand(propertyVal == null ? null : FileUpdateCommand.valueOf((String) propertyVal));
                break;
            case _dataLengthIndex:
                // A missing length or offset becomes 0, so a null value reads the same as an
                // explicit 0.
                setDataLength(propertyVal == null ? 0 : (Integer) propertyVal);
                break;
            case _offsetIndex:
                setOffset(propertyVal == null ? 0 : (Integer) propertyVal);
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }
}
