/*
 * Carries the single message argument of the SendRequest SOAP operation as a ksoap2 serializable
 * object, the counterpart of SendCustomerRequestRequest without a customer id. Property index 0 is
 * the TaskMessage. getPropertyCount, getPropertyInfo, getProperty and setProperty must agree on
 * that single index, since the serializer walks indexes from 0 up to the count.
 */
package com.renvaro.services.registration;

import com.renvaro.services.WcfRequestBase;
import com.renvaro.services.taskqueue.TaskMessage;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class SendRequestRequest extends WcfRequestBase {
    private static final String Action = "SendRequest";
    /**
     * Action is the element name given to the base constructor; this full URI is what
     * getSoapAction hands to the client for the call.
     */
    private static final String SoapAction = "http://tempuri.org/IRegistrationService/SendRequest";

    private static final int _messageIndex = 0;
    private static final String _messageParameter = "message";

    private static final int _count = 1;

    private TaskMessage _message;

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case _messageIndex: {
                return _message;
            }
        }

        // Only index 0 is valid; every other index throws.
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getPropertyCount() {
        return _count;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo propertyInfo) {
        switch (index) {
            case _messageIndex: {
                propertyInfo.name = _messageParameter;
                propertyInfo.type = TaskMessage.class;
                break;
            }

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case _messageIndex: {
                // Null stays null; a value that is not a TaskMessage throws ClassCastException.
                _message = value == null ? null : (TaskMessage) value;
                break;
            }

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public SendRequestRequest() {
        super(Action);
    }

    @Override
    public String getSoapAction() {
        return SoapAction;
    }

    public TaskMessage getMessage() {
        return _message;
    }

    public void setMessage(TaskMessage message) {
        _message = message;
    }
}
