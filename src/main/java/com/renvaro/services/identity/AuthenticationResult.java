/*
 * Holds the outcome of an authentication call: a result code from AuthenticationResultCode plus
 * optional result data, both in the Identity namespace. On the wire the code travels as the enum
 * constant's name. getProperty therefore sends name(), and setProperty turns the text back into a
 * constant with valueOf.
 */
package com.renvaro.services.identity;

import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class AuthenticationResult extends WcfSoapObject
{
  public static final String Name = "AuthenticationResult";
  public static final String ResultCodePropertyName = "ResultCode";
  public static final String ResultDataPropertyName = "ResultData";
  private static final int _count = 2;
  private static final int _resultCodeIndex = 0;
  private static final int _resultDataIndex = 1;
  
  public AuthenticationResult()
  {
    super("http://schemas.datacontract.org/2004/07/FirstTouch.Identity", Name);
  }
  
  private AuthenticationResultCode _resultCode;

  public AuthenticationResultCode getResultCode()
  {
    return _resultCode;
  }

  /**
   * Named setResult, but it writes the same code that getResultCode returns.
   */
  public void setResult(AuthenticationResultCode result)
  {
    _resultCode = result;
  }

  private String _resultData;

  public String getResultData()
  {
    return _resultData;
  }

  public void setResultData(String resultData)
  {
    _resultData = resultData;
  }

  public int getPropertyCount()
  {
    return _count;
  }

  /**
   * The result code must be set before index 0 is read, because name() is invoked on it directly.
   * With Succeeded set, index 0 returns "Succeeded".
   */
  public Object getProperty(int index)
  {
    switch (index)
    {
      case _resultCodeIndex:
        return _resultCode.name();
      case _resultDataIndex:
        return _resultData;
      default:
        throw new IndexOutOfBoundsException();
    }
  }

  public void getPropertyInfo(int index, Hashtable properties, PropertyInfo property)
  {
    switch (index)
    {
      case _resultCodeIndex:
        property.name = ResultCodePropertyName;
        property.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Identity";
        property.type = PropertyInfo.STRING_CLASS;
        break;
      case _resultDataIndex:
        property.name = ResultDataPropertyName;
        property.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Identity";
        property.type = PropertyInfo.STRING_CLASS;
        break;
      default:
        throw new IndexOutOfBoundsException();
    }
  }

  public void setProperty(int index, Object value)
  {
    switch (index)
    {
      case _resultCodeIndex:
        // valueOf needs the exact constant name, case included. "AdditionalVerificationRequired"
        // maps to that constant, while any other text throws IllegalArgumentException.
        _resultCode = value != null ? AuthenticationResultCode.valueOf(value.toString()) : null;
        break;
      case _resultDataIndex:
        _resultData = value != null ? value.toString() : null;
        break;
      default:
        throw new IndexOutOfBoundsException();
    }
  }
}
