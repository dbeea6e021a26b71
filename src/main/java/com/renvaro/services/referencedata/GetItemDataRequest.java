package com.renvaro.services.referencedata;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

/**
 * Request for part of an item's data: itemName selects the item, fileOffset sets where to start,
 * and numberOfBytes sets the most bytes to get. For example, offset 4096 with 1024 bytes covers
 * bytes 4096 to 5119.
 */
public class GetItemDataRequest extends WcfRequestBase {

  private static final String ItemNameParameter = "itemName";
  private static final String FileOffsetParameter = "fileOffset";
  private static final String NumberOfBytesParameter = "numberOfBytes";
  /**
   * The GetItemData request.
   */
  private static final String Action = "GetItemData";
  private static final String SoapAction =
      "http://tempuri.org/IReferenceDataService/GetItemData";
  /**
   * The _count.
   */
  private static final int _count = 3;
  private static final int _fileOffsetIndex = 1;
  /**
   * Item name is index 0, offset is 1 and byte count is 2, which differs from the declaration
   * order. All property methods key on these constants.
   */
  private static final int _itemNameIndex = 0;
  private static final int _numberOfBytesIndex = 2;
  /**
   * The _file offset.
   */
  private int _fileOffset;
  /**
   * The _item name.
   */
  private String _itemName;
  /**
   * The _number of bytes to download.
   */
  private int _numberOfBytes;

  /**
   * Initializes a new instance of the GetItemDataRequest class.
   */
  public GetItemDataRequest() {
    super(Action);
  }

  /**
   * Gets  the file offset of the item data to download.
   *
   * @return The _fileOffset.
   */
  public int getFileOffset() {
    return _fileOffset;
  }

  /**
   * Gets  the name of the item to get data for.
   *
   * @return The _itemName.
   */
  public String getItemName() {
    return _itemName;
  }

  /**
   * Gets  the most number of data bytes to get.
   *
   * @return The _numberOfBytes.
   */
  public int getNumberOfBytes() {
    return _numberOfBytes;
  }

  /**
   * Gets a property. This message has three properties:-
   * Index Type	Object		 		Property
   * 0	 String	GetItemDataRequest	 	ItemName
   * 1	 String	GetItemDataRequest	 	FileOffset
   * 2	 String	GetItemDataRequest	 	NumberOfBytes
   */
  public Object getProperty(int index) {
    switch (index) {
      case _itemNameIndex:
        return _itemName;

      case _fileOffsetIndex:
        // Both numbers are sent as decimal text, for example 4096 becomes "4096". setProperty
        // expects Integer values for these indices, not text.
        return Integer.toString(_fileOffset);

      case _numberOfBytesIndex:
        return Integer.toString(_numberOfBytes);

      default:
        throw new IndexOutOfBoundsException();
    }
  }

  /**
   * Gets the number of properties.
   */
  public int getPropertyCount() {
    return _count;
  }

  /**
   * Gets property information.
   */
  public void getPropertyInfo(int index, Hashtable table, PropertyInfo property) {
    switch (index) {
      case _itemNameIndex:
        property.name = ItemNameParameter;
        property.type = PropertyInfo.STRING_CLASS;
        break;

      case _fileOffsetIndex:
        property.name = FileOffsetParameter;
        property.type = PropertyInfo.INTEGER_CLASS;
        break;

      case _numberOfBytesIndex:
        property.name = NumberOfBytesParameter;
        property.type = PropertyInfo.INTEGER_CLASS;
        break;

      default:
        throw new IndexOutOfBoundsException();
    }
  }

  /**
   * Gets the full soap action.
   */
  public String getSoapAction() {
    return SoapAction;
  }

  /**
   * Sets  the file offset of the item data to download.
   *
   * @param fileOffset The new _fileOffset.
   */
  public void setFileOffset(int fileOffset) {
    _fileOffset = fileOffset;
  }

  /**
   * Sets  the name of the item to get data for.
   *
   * @param itemName The new _itemName.
   */
  public void setItemName(String itemName) {
    _itemName = itemName;
  }

  /**
   * Sets  the most number of data bytes to get.
   *
   * @param numberOfBytes The new _numberOfBytes.
   */
  public void setNumberOfBytes(int numberOfBytes) {
    _numberOfBytes = numberOfBytes;
  }

  /**
   * Sets a property.
   */
  public void setProperty(int index, Object propertyVal) {
    switch (index) {
      case _itemNameIndex:
        // Any non-null value is stored through toString. Null stays null.
        _itemName = (propertyVal == null) ? null : propertyVal.toString();

        break;

      case _fileOffsetIndex:
        // A null offset or byte count becomes 0.
        _fileOffset = (propertyVal != null) ? ((Integer) propertyVal).intValue() : 0;

        break;

      case _numberOfBytesIndex:
        _numberOfBytes = (propertyVal != null) ? ((Integer) propertyVal).intValue() : 0;

        break;

      default:
        throw new IndexOutOfBoundsException();
    }
  }
}
