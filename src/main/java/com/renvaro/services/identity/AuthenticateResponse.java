/*
 * Receives the reply to Authenticate. addMapping registers this class and the result class on an
 * envelope under their element names in the service namespace, so the reply can be read into them.
 * The one property, AuthenticateResult, is held as an AuthenticationResult.
 */
package com.renvaro.services.identity;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class AuthenticateResponse extends WcfResponseBase
{
  private static final String MappingName = "AuthenticateResponse";
  private static final String ResultPropertyName = "AuthenticateResult";
  private static final int _count = 1;

  public AuthenticateResponse()
  {
    super(MappingName);
  }

  public static void addMapping(WcfSoapEnvelope soapEnvelope)
  {
    soapEnvelope.addMapping(
      "http://tempuri.org/",
      MappingName,
      AuthenticateResponse.class);
    soapEnvelope.addMapping(
      "http://tempuri.org/",
      ResultPropertyName,
      AuthenticationResult.class);
  }

  private AuthenticationResult _authenticationResult;

  public AuthenticationResult getAuthenticationResult()
  {
    return _authenticationResult;
  }

  public int getPropertyCount()
  {
    return _count;
  }

  /**
   * Ignores the index. With a count of one, index 0 is the only one expected, and any index reads
   * or writes the same result field.
   */
  public Object getProperty(int index)
  {
    return _authenticationResult;
  }

  public void getPropertyInfo(int index, Hashtable properties, PropertyInfo property)
  {
    property.name = ResultPropertyName;
    property.type = AuthenticationResult.class;
  }

  public void setProperty(int index, Object value)
  {
    _authenticationResult = value == null
      ? null
      : (AuthenticationResult) value;
  }
}
