/*
 * Wraps the credentials object as the single parameter of the Authenticate call and exposes it by
 * index for SOAP serialisation. The request also carries the action URI used as the SOAP action.
 */
package com.renvaro.services.identity;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class AuthenticateRequest extends WcfRequestBase
{
  private static final String Action = "Authenticate";
  private static final String AuthenticationDetailsParameter = "authenticationDetails";
  private static final String SoapAction = "http://tempuri.org/IIdentityService/Authenticate";
  private static final int _count = 1;
  private static final int _authenticationDetailsIndex = 0;

  public AuthenticateRequest()
  {
    super(Action);
  }

  public String getSoapAction()
  {
    return SoapAction;
  }

  private AuthenticationDetails _authenticationDetails;

  /**
   * There is no lazy default here, unlike the GPS request: the details stay null until set, and
   * getProperty returns that null as the parameter value.
   */
  public AuthenticationDetails getAuthenticationDetails()
  {
    return _authenticationDetails;
  }

  public void setAuthenticationDetails(AuthenticationDetails authenticationDetails)
  {
    _authenticationDetails = authenticationDetails;
  }

  public int getPropertyCount()
  {
    return _count;
  }

  public Object getProperty(int index)
  {
    switch (index)
    {
      case _authenticationDetailsIndex:
        return _authenticationDetails;
      default:
        throw new IndexOutOfBoundsException();
    }
  }

  /**
   * Only index 0 is valid, naming the element authenticationDetails with the AuthenticationDetails
   * type and no namespace; any other index throws.
   */
  public void getPropertyInfo(int index, Hashtable properties, PropertyInfo property)
  {
    switch (index)
    {
      case _authenticationDetailsIndex:
        property.name = AuthenticationDetailsParameter;
        property.type = AuthenticationDetails.class;
        break;
      default:
        throw new IndexOutOfBoundsException();
    }
  }

  public void setProperty(int index, Object value)
  {
    switch (index)
    {
      case _authenticationDetailsIndex:
        // The null check keeps an explicit null, while a non-null value of any other type throws
        // ClassCastException.
        _authenticationDetails = value == null
          ? null
          : (AuthenticationDetails) value;
        break;
      default:
        throw new IndexOutOfBoundsException();
    }
  }
}
