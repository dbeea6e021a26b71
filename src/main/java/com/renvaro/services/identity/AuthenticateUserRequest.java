/*
 * Carries a user name and password as the two string parameters of the AuthenticateUser call. Both
 * are exposed by index for SOAP serialisation, alongside the action URI used as the SOAP action.
 */
package com.renvaro.services.identity;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class AuthenticateUserRequest extends WcfRequestBase
{
  private static final String Action = "AuthenticateUser";
  private static final String PasswordParameter = "password";
  private static final String SoapAction = "http://tempuri.org/IIdentityService/AuthenticateUser";
  private static final String UserNameParameter = "userName";
  /**
   * The index constants are declared out of order: user name is 0 and password is 1. So the user
   * name is property 0, and it is written first if the serializer walks indexes upward.
   */
  private static final int _count = 2;
  private static final int _passwordIndex = 1;
  private static final int _userNameIndex = 0;

  public AuthenticateUserRequest()
  {
    super(Action);
  }

  public String getSoapAction()
  {
    return SoapAction;
  }

  private String _password;

  public String getPassword()
  {
    return _password;
  }

  public void setPassword(String password)
  {
    _password = password;
  }

  private String _userName;

  public String getUserName()
  {
    return _userName;
  }

  public void setUserName(String userName)
  {
    _userName = userName;
  }

  public int getPropertyCount()
  {
    return _count;
  }

  public Object getProperty(int index)
  {
    switch (index)
    {
      case _passwordIndex:
        return _password;
      case _userNameIndex:
        return _userName;
      default:
        throw new IndexOutOfBoundsException();
    }
  }

  /**
   * Both parameters are typed as strings with no namespace; an index other than 0 or 1 throws
   * IndexOutOfBoundsException.
   */
  public void getPropertyInfo(int index, Hashtable properties, PropertyInfo property)
  {
    switch (index)
    {
      case _passwordIndex:
        property.name = PasswordParameter;
        property.type = PropertyInfo.STRING_CLASS;
        break;
      case _userNameIndex:
        property.name = UserNameParameter;
        property.type = PropertyInfo.STRING_CLASS;
        break;
      default:
        throw new IndexOutOfBoundsException();
    }
  }

  /**
   * Non-null values are converted with toString rather than cast, so any object is accepted. For
   * example, an Integer 42 stored as the user name becomes "42".
   */
  public void setProperty(int index, Object value)
  {
    switch (index)
    {
      case _passwordIndex:
        _password = value != null ? value.toString() : null;
        break;
      case _userNameIndex:
        _userName = value != null ? value.toString() : null;
        break;
      default:
        throw new IndexOutOfBoundsException();
    }
  }
}
