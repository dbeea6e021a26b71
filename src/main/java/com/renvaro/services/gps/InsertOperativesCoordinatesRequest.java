/*
 * Holds the coordinate array as the one parameter of the InsertOperativesCoordinates call and
 * exposes it by index for SOAP serialisation. getSoapAction supplies the action the client sends
 * with the envelope.
 */
package com.renvaro.services.gps;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class InsertOperativesCoordinatesRequest extends WcfRequestBase
{
  private static final String Action = "InsertOperativesCoordinates";
  private static final String GPSCoordinatesParameterName = "gpsCoordinates";
  private static final String SoapAction = "http://tempuri.org/IGPSService/InsertOperativesCoordinates";
  /**
   * Only index 0 is valid in the property methods below; any other index throws
   * IndexOutOfBoundsException.
   */
  private static final int _count = 1;
  private static final int _gpsCoordinatesIndex = 0;

  public InsertOperativesCoordinatesRequest()
  {
    super(Action);
  }

  public String getSoapAction()
  {
    return SoapAction;
  }

  private OperativeGpsCoordinateArray _gpsCoordinates;

  /**
   * Lazily creates an empty array, so this getter never returns null. getProperty reads the field
   * directly, though, so it can still return null if nothing was ever set.
   */
  public OperativeGpsCoordinateArray getGPSCoordinates()
  {
    if (_gpsCoordinates == null)
    {
      _gpsCoordinates = new OperativeGpsCoordinateArray();
    }
    return _gpsCoordinates;
  }

  public void setGPSCoordinates(OperativeGpsCoordinateArray gpsCoordinates)
  {
    _gpsCoordinates = gpsCoordinates;
  }

  public int getPropertyCount()
  {
    return _count;
  }

  public Object getProperty(int index)
  {
    switch (index)
    {
      case _gpsCoordinatesIndex:
        return _gpsCoordinates;
      default:
        throw new IndexOutOfBoundsException();
    }
  }

  /**
   * Index 0 maps to the element gpsCoordinates, typed as the array class. Only a name and type are
   * set here, with no namespace, unlike the individual coordinate fields.
   */
  public void getPropertyInfo(int index, Hashtable properties, PropertyInfo property)
  {
    switch (index)
    {
      case _gpsCoordinatesIndex:
        property.name = GPSCoordinatesParameterName;
        property.type = OperativeGpsCoordinateArray.class;
        break;
      default:
        throw new IndexOutOfBoundsException();
    }
  }

  public void setProperty(int index, Object value)
  {
    switch (index)
    {
      case _gpsCoordinatesIndex:
        _gpsCoordinates = value == null
          ? null
          : (OperativeGpsCoordinateArray) value;
        break;
      default:
        throw new IndexOutOfBoundsException();
    }
  }
}
