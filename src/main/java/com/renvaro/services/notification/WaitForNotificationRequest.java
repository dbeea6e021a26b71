package com.renvaro.services.notification;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class WaitForNotificationRequest extends WcfRequestBase {

    private static final String SecondsToWaitParameterName = "secondsToWait";
    /**
     * The WaitForNotification request.
     */
    private static final String Action = "WaitForNotification";
    private static final String SoapAction = "http://tempuri.org/INotificationService/WaitForNotification";
    /**
     * The _count.
     */
    private static final int _count = 1;
    private static final int _secondsToWaitIndex = 0;
    /**
     * The number of seconds to wait for a notification.
     */
    private int _secondsToWait;

    /**
     * secondsToWait is the only property of the request. For example, 30 is sent as secondsToWait
     * with the value 30.
     */
    public WaitForNotificationRequest(int secondsToWait) {
        super(Action);
        _secondsToWait = secondsToWait;
    }

    /**
     * Gets a property. This message has one property:-
     * Index Type	Property
     * 0	 int	SecondsToWait
     */
    public Object getProperty(int index) {
        switch (index) {
            case _secondsToWaitIndex:
                // Returned as an int and boxed to Integer.
                return _secondsToWait;

            default:
                throw new IndexOutOfBoundsException();
        }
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
        switch (index) {
            case _secondsToWaitIndex:
                property.name = SecondsToWaitParameterName;
                property.type = PropertyInfo.INTEGER_CLASS;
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
     * Sets a property.
     */
    public void setProperty(int index, Object propertyVal) {
        switch (index) {
            case _secondsToWaitIndex:
                // Expects the value as decimal text, for example "30". A non-numeric string throws
                // NumberFormatException, and a value that is not a String throws
                // ClassCastException.
                _secondsToWait = Integer.parseInt((String) propertyVal);
                break;

            default:
                throw new IndexOutOfBoundsException();
        }
    }
}
