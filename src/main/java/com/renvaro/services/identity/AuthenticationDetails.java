/*
 * Holds the credentials and client details sent with Authenticate as five string fields in the
 * Identity data-contract namespace. The index constants link getPropertyInfo, which names each
 * field and gives it that namespace, to getProperty and setProperty, which read and write the
 * matching field. Nothing here checks that the client type is one of the two constant values.
 */
package com.renvaro.services.identity;

import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class AuthenticationDetails extends WcfSoapObject
{
  /**
   * Two client type strings offered to callers; setClientType itself accepts any text.
   */
  public static final String CLIENT_TYPE_1ST_TOUCH_MOBILE = "1st Touch Mobile";
  public static final String CLIENT_TYPE_SELF_SERVICE = "Self Service";
  public static final String ClientIdPropertyName = "ClientId";
  public static final String ClientTypePropertyName = "ClientType";
  public static final String Name = "AuthenticationDetails";
  public static final String PasswordPropertyName = "Password";
  public static final String StatePropertyName = "State";
  public static final String UserNamePropertyName = "UserName";
  /**
   * Indexes follow the alphabetical order of the property names, 0 to 4, which matches the default
   * member order of WCF data contracts. Keep that order when adding a field, and keep _count one
   * past the last index.
   */
  private static final int _clientIdIndex = 0;
  private static final int _clientTypeIndex = 1;
  private static final int _passwordIndex = 2;
  private static final int _stateIndex = 3;
  private static final int _userNameIndex = 4;
  private static final int _count = 5;

  public AuthenticationDetails()
  {
    // The same namespace literal is repeated in every case of getPropertyInfo. Changing one copy
    // without the others would put the object and its fields in different namespaces.
    super("http://schemas.datacontract.org/2004/07/FirstTouch.Identity", Name);
  }

  private String _clientId;

  public String getClientId()
  {
    return _clientId;
  }
  public void setClientId(String clientId)
  {
    _clientId = clientId;
  }

  private String _clientType;

  public String getClientType()
  {
    return _clientType;
  }
  public void setClientType(String clientType)
  {
    _clientType = clientType;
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


  private String _state;

  public String getState()
  {
    return _state;
  }
  public void setState(String state)
  {
    _state = state;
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

  /**
   * Returns each field as stored, including null for any field never set.
   */
  public Object getProperty(int index)
  {
    switch (index)
    {
      case _clientIdIndex:
        return _clientId;
      case _clientTypeIndex:
        return _clientType;
      case _passwordIndex:
        return _password;
      case _stateIndex:
        return _state;
      case _userNameIndex:
        return _userName;
      default:
        throw new IndexOutOfBoundsException();
    }
  }

  public void getPropertyInfo(int index, Hashtable properties, PropertyInfo property)
  {
    switch (index)
    {
      case _clientIdIndex:
        property.name = ClientIdPropertyName;
        property.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Identity";
        property.type = PropertyInfo.STRING_CLASS;
        break;
      case _clientTypeIndex:
        property.name = ClientTypePropertyName;
        property.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Identity";
        property.type = PropertyInfo.STRING_CLASS;
        break;
      case _passwordIndex:
        property.name = PasswordPropertyName;
        property.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Identity";
        property.type = PropertyInfo.STRING_CLASS;
        break;
      case _stateIndex:
        property.name = StatePropertyName;
        property.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Identity";
        property.type = PropertyInfo.STRING_CLASS;
        break;
      case _userNameIndex:
        property.name = UserNamePropertyName;
        property.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Identity";
        property.type = PropertyInfo.STRING_CLASS;
        break;
      default:
        throw new IndexOutOfBoundsException();
    }
  }

  /**
   * Any non-null value is stored as its toString text, so the fields stay strings whatever type is
   * passed in; null clears a field.
   */
  public void setProperty(int index, Object value)
  {
    switch (index)
    {
      case _clientIdIndex:
        _clientId = value != null ? value.toString() : null;
        break;
      case _clientTypeIndex:
        _clientType = value != null ? value.toString() : null;
        break;
      case _passwordIndex:
        _password = value != null ? value.toString() : null;
        break;
      case _stateIndex:
        _state = value != null ? value.toString() : null;
        break;
      case _userNameIndex:
        _userName = value != null ? value.toString() : null;
        break;
      default:
        throw new IndexOutOfBoundsException();
    }
  }
}
