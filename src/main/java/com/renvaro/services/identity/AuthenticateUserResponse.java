/*
 * Receives the reply to AuthenticateUser and holds the returned AuthenticateUserResult text as a
 * pass token. addMapping registers only the response class in the service namespace; the result
 * itself is declared as a plain string.
 */
package com.renvaro.services.identity;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class AuthenticateUserResponse extends WcfResponseBase
{
  private static final String MappingName = "AuthenticateUserResponse";
  private static final String ResultPropertyName = "AuthenticateUserResult";
  private static final int _count = 1;

  public AuthenticateUserResponse()
  {
    super(MappingName);
  }

  public static void addMapping(WcfSoapEnvelope soapEnvelope)
  {
    soapEnvelope.addMapping(
      "http://tempuri.org/",
      MappingName,
      AuthenticateUserResponse.class);
  }

  private String _passToken;

  public String getPassToken()
  {
    return _passToken;
  }

  public int getPropertyCount()
  {
    return _count;
  }

  /**
   * The index is ignored: the one property is always the pass token, and setProperty stores any
   * non-null value as its toString text.
   */
  public Object getProperty(int index)
  {
    return _passToken;
  }

  public void getPropertyInfo(int index, Hashtable properties, PropertyInfo property)
  {
    property.name = ResultPropertyName;
    property.type = PropertyInfo.STRING_CLASS;
  }

  public void setProperty(int index, Object value)
  {
    _passToken = value != null ? value.toString() : null;
  }
}
