package com.renvaro.services.notification;

import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

/**
 * The notification wait result.
 * <p>
 * Represents the result of waiting for a notification.
 */
public class NotificationWaitResult extends WcfSoapObject {

    public static final String MappingName = "NotificationWaitResult";

    public static final String _notificationPropertyName = "Notification";

    public static final String _statusPropertyName = "Status";
    /**
     * The two property indices must stay 0 and 1 to match _count of 2, since getPropertyCount
     * reports 2 and getProperty, getPropertyInfo and setProperty all throw
     * IndexOutOfBoundsException for any other index.
     */
    private static final int _count = 2;
    private static final int _notificationIndex = 0;
    private static final int _statusIndex = 1;
    private NotificationInfo _notification;
    private NotificationPendingStatus _status;

    public NotificationWaitResult() {
        super(MappingName);
    }

    /**
     * Gets the notification.
     *
     * @return The notification.
     */
    public NotificationInfo getNotification() {
        return _notification;
    }

    /**
     * Gets a property.
     * <p>
     * The NotificationWaitResult object supports the following properties
     * Index    Type                Description
     * 0        NotificationInfo    Notification
     * 1        String              Status
     *
     * @param index The index of the property within the object to get.
     * @return the property.
     */
    @Override
    public Object getProperty(int index) {
        switch (index) {
            case _notificationIndex:
                return _notification;

            case _statusIndex:
                // The status travels as text. A status must already be set before this index is
                // read.
                return _status.toString();

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Gets the number of properties.
     *
     * @return the property count.
     */
    @Override
    public int getPropertyCount() {
        return _count;
    }

    /**
     * Gets property information.
     *
     * @param index    The index of the property within the object to get.
     * @param table    The mapping information for types.
     * @param property The object to populate with the information.
     */
    @Override
    public void getPropertyInfo(int index, Hashtable table, PropertyInfo property) {
        switch (index) {
            case _notificationIndex:
                property.name = _notificationPropertyName;
                // The notification is read as a nested NotificationInfo object.
                // WaitForNotificationResponse.addMapping registers the Notification element so the
                // envelope can build it.
                property.type = NotificationInfo.class;
                break;

            case _statusIndex:
                property.name = _statusPropertyName;
                property.type = PropertyInfo.STRING_CLASS;
                break;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Gets the status.
     *
     * @return The status.
     */
    public NotificationPendingStatus getStatus() {
        return _status;
    }

    /**
     * Sets the notification.
     *
     * @param notification The notification.
     */
    public void setNotification(NotificationInfo notification) {
        _notification = notification;
    }

    /**
     * Sets a property.
     * <p>
     * The NotificationWaitResult object supports the following properties
     * Index    Type                Description
     * 0        NotificationInfo    Notification
     * 1        String              Status
     *
     * @param index       The index of the property within the object to set.
     * @param propertyVal the property to set.
     */
    @Override
    public void setProperty(int index, Object propertyVal) {
        switch (index) {
            case _notificationIndex:
                _notification = (NotificationInfo) propertyVal;
                break;

            case _statusIndex:
                // The incoming text is turned back into the enum here. How unknown text is handled
                // is decided by NotificationPendingStatus.valueOfIgnoreCase, not by this class.
                _status = NotificationPendingStatus.valueOfIgnoreCase((String) propertyVal);
                break;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Sets the status.
     *
     * @param status The status.
     */
    public void setStatus(NotificationPendingStatus status) {
        _status = status;
    }
}
