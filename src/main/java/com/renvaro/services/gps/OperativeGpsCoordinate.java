/*
 * Models one position report for an operative as nine SOAP fields, all in the GPS namespace. The
 * index constants tie three methods together: getPropertyInfo names and types each field,
 * getProperty produces its wire value, and setProperty reads that value back. Apart from accuracy,
 * every field goes out as a string: numbers through String.valueOf and the timestamp through
 * DateTime.toString. Plain getters and setters hold the values outside serialisation.
 */
package com.renvaro.services.gps;

import org.joda.time.DateTime;

import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class OperativeGpsCoordinate extends WcfSoapObject
{
  /**
   * Package-visible so the array class can use it as the element name of each item.
   */
  static final String Name = "OperativeGpsCoordinate";
  private static final String _accuracyPropertyName = "Accuracy";
  private static final String _dateTimeStampPropertyName = "DateTimeStamp";
  private static final String _jobDataXmlPropertyName = "JobDataXml";
  private static final String _latitudePropertyName = "Latitude";
  private static final String _latitudeTextPropertyName = "LatitudeText";
  private static final String _longitudePropertyName = "Longitude";
  private static final String _longitudeTextPropertyName = "LongitudeText";
  private static final String _operativeNamePropertyName = "OperativeName";
  private static final String _speedPropertyName = "Speed";
  /**
   * Must equal the number of index constants below, 0 through 8. If the two drift apart, a
   * serializer walking indexes below this count reaches the default case and throws.
   */
  private static final int _count = 9;
  private static final int _accuracyIndex = 0;
  private static final int _dateTimeStampIndex = 1;
  private static final int _jobDataXmlIndex = 2;
  private static final int _latitudeIndex = 3;
  private static final int _latitudeTextIndex = 4;
  private static final int _longitudeIndex = 5;
  private static final int _longitudeTextIndex = 6;
  private static final int _operativeNameIndex = 7;
  private static final int _speedIndex = 8;

  public OperativeGpsCoordinate()
  {
    super(Name);
  }

  /**
   * Accuracy is the one field kept numeric on the wire: it is typed INTEGER_CLASS, and getProperty
   * returns the boxed int.
   */
  private int _accuracy;

  public int getAccuracy()
  {
    return _accuracy;
  }

  private DateTime _dateTimeStamp;

  public DateTime getDateTimeStamp()
  {
    return _dateTimeStamp;
  }

  private String _jobDataXml;

  public String getJobDataXml()
  {
    return _jobDataXml;
  }

  /**
   * Latitude and longitude are held as doubles but sent as decimal text. The separate LatitudeText
   * and LongitudeText fields are independent strings, sent exactly as given and not derived from
   * these values.
   */
  private double _latitude;

  public double getLatitude()
  {
    return _latitude;
  }

  private String _latitudeText;

  public String getLatitudeText()
  {
    return _latitudeText;
  }

  private double _longitude;

  public double getLongitude()
  {
    return _longitude;
  }

  private String _longitudeText;

  public String getLongitudeText()
  {
    return _longitudeText;
  }

  private String _operativeName;

  public String getOperativeName()
  {
    return _operativeName;
  }

  private double _speed;

  public double getSpeed()
  {
    return _speed;
  }

  public int getPropertyCount()
  {
    return _count;
  }

  /**
   * Returns the wire value for an index: the boxed accuracy, and strings for every other field.
   * The timestamp must be set before this is called, since its toString is called directly. For
   * example, a latitude of 51.5 goes out as "51.5".
   */
  public Object getProperty(int index)
  {
    switch (index)
    {
      case _accuracyIndex:
        return _accuracy;
      case _dateTimeStampIndex:
        return _dateTimeStamp.toString();
      case _jobDataXmlIndex:
        return _jobDataXml;
      case _latitudeIndex:
        return String.valueOf(_latitude);
      case _latitudeTextIndex:
        return _latitudeText;
      case _longitudeIndex:
        return String.valueOf(_longitude);
      case _longitudeTextIndex:
        return _longitudeText;
      case _operativeNameIndex:
        return _operativeName;
      case _speedIndex:
        return String.valueOf(_speed);
      default:
        throw new IndexOutOfBoundsException();
    }
  }

  /**
   * Every field is given the client's namespace. Latitude, longitude, speed and the timestamp are
   * declared STRING_CLASS to match the text that getProperty returns, while accuracy alone is
   * INTEGER_CLASS.
   */
  public void getPropertyInfo(int index, Hashtable properties, PropertyInfo property)
  {
    switch (index)
    {
      case _accuracyIndex:
        property.name = _accuracyPropertyName;
        property.namespace = GPSServiceClient.Namespace;
        property.type = PropertyInfo.INTEGER_CLASS;
        break;
      case _dateTimeStampIndex:
        property.name = _dateTimeStampPropertyName;
        property.namespace = GPSServiceClient.Namespace;
        property.type = PropertyInfo.STRING_CLASS;
        break;
      case _jobDataXmlIndex:
        property.name = _jobDataXmlPropertyName;
        property.namespace = GPSServiceClient.Namespace;
        property.type = PropertyInfo.STRING_CLASS;
        break;
      case _latitudeIndex:
        property.name = _latitudePropertyName;
        property.namespace = GPSServiceClient.Namespace;
        property.type = PropertyInfo.STRING_CLASS;
        break;
      case _latitudeTextIndex:
        property.name = _latitudeTextPropertyName;
        property.namespace = GPSServiceClient.Namespace;
        property.type = PropertyInfo.STRING_CLASS;
        break;
      case _longitudeIndex:
        property.name = _longitudePropertyName;
        property.namespace = GPSServiceClient.Namespace;
        property.type = PropertyInfo.STRING_CLASS;
        break;
      case _longitudeTextIndex:
        property.name = _longitudeTextPropertyName;
        property.namespace = GPSServiceClient.Namespace;
        property.type = PropertyInfo.STRING_CLASS;
        break;
      case _operativeNameIndex:
        property.name = _operativeNamePropertyName;
        property.namespace = GPSServiceClient.Namespace;
        property.type = PropertyInfo.STRING_CLASS;
        break;
      case _speedIndex:
        property.name = _speedPropertyName;
        property.namespace = GPSServiceClient.Namespace;
        property.type = PropertyInfo.STRING_CLASS;
        break;
      default:
        throw new IndexOutOfBoundsException();
    }
  }

  /**
   * Reverses getProperty. Accuracy is expected as an Integer, the numeric fields as decimal text
   * parsed with Double.parseDouble (so "51.5" sets latitude to 51.5), and text fields are cast as
   * they are. A value of the wrong type raises ClassCastException, and unparseable numeric text
   * raises NumberFormatException.
   */
  public void setProperty(int index, Object value)
  {
    switch (index)
    {
      case _accuracyIndex:
        _accuracy = (Integer) value;
        break;
      case _dateTimeStampIndex:
        // Expects the text form that getProperty produces. Parsing is left to DateTime.
        _dateTimeStamp = DateTime.parse((String) value);
        break;
      case _jobDataXmlIndex:
        _jobDataXml = (String) value;
        break;
      case _latitudeIndex:
        _latitude = Double.parseDouble((String) value);
        break;
      case _latitudeTextIndex:
        _latitudeText = (String) value;
        break;
      case _longitudeIndex:
        _longitude = Double.parseDouble((String) value);
        break;
      case _longitudeTextIndex:
        _longitudeText = (String) value;
        break;
      case _operativeNameIndex:
        _operativeName = (String) value;
        break;
      case _speedIndex:
        _speed = Double.parseDouble((String) value);
        break;
      default:
        throw new IndexOutOfBoundsException();
    }
  }
  
  /**
   * Typed setters that write the same fields setProperty writes, with no parsing or conversion.
   */
  public void setAccuracy(int value)
  {
    _accuracy = value;
  }

  public void setDateTimeStamp(DateTime value)
  {
    _dateTimeStamp = value;
  }

  public void setJobDataXml(String value)
  {
    _jobDataXml = value;
  }

  public void setLatitude(double value)
  {
    _latitude = value;
  }

  public void setLatitudeText(String value)
  {
    _latitudeText = value;
  }

  public void setLongitude(double value)
  {
    _longitude = value;
  }

  public void setLongitudeText(String value)
  {
    _longitudeText = value;
  }

  public void setOperativeName(String value)
  {
    _operativeName = value;
  }

  public void setSpeed(double value)
  {
    _speed = value;
  }
}
