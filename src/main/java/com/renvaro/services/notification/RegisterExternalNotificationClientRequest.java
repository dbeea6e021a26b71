package com.renvaro.services.notification;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

/**
 * Request for the RegisterExternalNotificationClient action. The client type starts as
 * DefaultClientType and the client ID as an empty string.
 */
public class RegisterExternalNotificationClientRequest extends WcfRequestBase {

  public static final String DefaultClientType = "Android";

  /**
   * The RegisterExternalNotificationClient request.
   */
  private static final String Action = "RegisterExternalNotificationClient";
  /**
   * The last path segment must match the action name passed to the base constructor. getSoapAction
   * returns this full form.
   */
  private static final String SoapAction =
      "http://tempuri.org/INotificationService/RegisterExternalNotificationClient";
  private static final String _clientIDProperty = "clientID";
  private static final String _clientTypeProperty = "clientType";
  /**
   * The _count.
   */
  private static final int _count = 2;
  private static final int _clientIDIndex = 1;
  /**
   * Client type is index 0 and client ID is index 1, the reverse of the field order above.
   * getProperty, getPropertyInfo and setProperty all key on these constants, so change them
   * together.
   */
  private static final int _clientTypeIndex = 0;
  private String _clientID = "";
  private String _clientType = DefaultClientType;

  /**
   * Initializes a new instance of the RegisterExternalNotificationClient request class.
   */
  public RegisterExternalNotificationClientRequest() {
    super(Action);
  }

  /**
   * Gets  the client id.
   *
   * @return The _clientID.
   */
  public String getClientID() {
    return _clientID;
  }

  /**
   * Gets  the client type that will be used to identify the client.
   *
   * @return The _clientType.
   */
  public String getClientType() {
    return _clientType;
  }

  /**
   * Gets a property. The supported properties are:
   * Index Type   Property
   * 0     String ClientType
   * 1     String ClientID
   */
  public Object getProperty(int index) {
    switch (index) {
      case _clientTypeIndex:
        return _clientType;

      case _clientIDIndex:
        return _clientID;

      default:
        throw new IndexOutOfBoundsException();
    }
  }

  /**
   * Gets the number of properties. For this messages the property count is _count(2) properties.
   *
   * @return count.
   */
  public int getPropertyCount() {
    return _count;
  }

  /**
   * Gets property information.
   *
   * @param index    zero based property index.
   * @param table    type mapping information.
   * @param property object to fill with property information.
   */
  public void getPropertyInfo(int index, Hashtable table, PropertyInfo property) {
    switch (index) {
      case _clientIDIndex:
        property.name = _clientIDProperty;
        property.type = PropertyInfo.STRING_CLASS;
        break;

      case _clientTypeIndex:
        property.name = _clientTypeProperty;
        property.type = PropertyInfo.STRING_CLASS;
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
   * Sets the client id.
   */
  public void setClientID(String clientID) {
    _clientID = clientID;
  }

  /**
   * Sets a client type string.
   */
  public void setClientType(String clientType) {
    _clientType = clientType;
  }

  /**
   * Sets a property.
   */
  public void setProperty(int index, Object propertyVal) {
    switch (index) {
      case _clientTypeIndex:
        // A null value becomes an empty string here, while setClientType and setClientID store
        // whatever they are given, null included.
        _clientType = (propertyVal != null) ? (String) propertyVal : "";
        break;

      case _clientIDIndex:
        _clientID = (propertyVal != null) ? (String) propertyVal : "";
        break;

      default:
        throw new IndexOutOfBoundsException();
    }
  }
}
