/*
 * Wraps the reply to a wait-for-notification call as one property holding a
 * NotificationWaitResult, which carries the notification and its pending status. addMapping
 * registers all three element types on an envelope so the nested reply can be parsed into these
 * classes. The caller then reads the parsed result through getNotificationWaitResult.
 */
package com.renvaro.services.notification;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class WaitForNotificationResponse extends WcfResponseBase {

  private static final String MappingName = "WaitForNotificationResponse";

  private static final String WaitForNotificationResultPropertyName = "WaitForNotificationResult";

  private static final int _count = 1;
  private NotificationWaitResult _notificationWaitResult;

  public WaitForNotificationResponse() {
    super(MappingName);
  }

  /**
   * Add the necessary mapping required by the WaitForNotification response type.
   */
  public static void addMapping(WcfSoapEnvelope envelope) {
    envelope.addMapping("http://tempuri.org/", MappingName, WaitForNotificationResponse.class);
    envelope.addMapping("http://tempuri.org/", WaitForNotificationResultPropertyName, NotificationWaitResult.class);
    // The nested Notification element is mapped too, so NotificationWaitResult.setProperty
    // receives a NotificationInfo it can cast.
    envelope.addMapping("http://tempuri.org/", "Notification", NotificationInfo.class);
  }

  public NotificationWaitResult getNotificationWaitResult() {
    return _notificationWaitResult;
  }

  /**
   * Gets a property.
   */
  public Object getProperty(int index) {
    // The index is ignored here and in the accessors below. With a count of one, any index is
    // treated as the single result property instead of throwing as the other types do.
    return _notificationWaitResult;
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
    property.name = WaitForNotificationResultPropertyName;
    property.type = NotificationWaitResult.class;
  }

  /**
   * Sets a property.
   */
  public void setProperty(int index, Object propertyVal) {
    _notificationWaitResult = (NotificationWaitResult) propertyVal;
  }
}
