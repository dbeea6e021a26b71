/*
 * Carries the arguments of the SendCustomerRequest SOAP operation as a two-property ksoap2
 * serializable object. The serializer walks indexes 0 to getPropertyCount() minus one. For each
 * index it asks getPropertyInfo for the name and type and getProperty for the value, so the index
 * constants, the count and the three switch statements must stay in step. Index 0 is the task
 * message and index 1 the customer id string.
 */
package com.renvaro.services.registration;

import com.renvaro.services.WcfRequestBase;
import com.renvaro.services.taskqueue.TaskMessage;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class SendCustomerRequestRequest extends WcfRequestBase {
    private static final String Action = "SendCustomerRequest";
    /**
     * Full action URI returned by getSoapAction, which the client passes with the call. Action is
     * the shorter element name given to the base constructor.
     */
    private static final String SoapAction = "http://tempuri.org/IRegistrationService/SendCustomerRequest";

    private static final int _messageIndex = 0;
    private static final String _messageParameter = "message";
    private static final int _customerIdIndex = 1;
    private static final String _customerIdParameter = "customerId";

    /**
     * Number of indexed properties; adding a parameter means raising this and adding a case to
     * every switch.
     */
    private static final int _count = 2;

    private TaskMessage _message;
    private String _customerId;

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case _messageIndex: {
                return _message;
            }

            case _customerIdIndex: {
                return _customerId;
            }
        }

        // Any index other than 0 or 1 falls through the switch and is rejected here.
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

            case _customerIdIndex: {
                propertyInfo.name = _customerIdParameter;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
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
                // A null value is stored as null; any other value must be a TaskMessage or the
                // cast throws ClassCastException.
                _message = value == null ? null : (TaskMessage) value;
                break;
            }

            case _customerIdIndex: {
                // Goes through the setter, so this path and the public setter store the id the
                // same way; a non-String value throws ClassCastException.
                setCustomerId((String) value);
                break;
            }

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public SendCustomerRequestRequest() {
        super(Action);
    }

    @Override
    public String getSoapAction() {
        return SoapAction;
    }

    public String getCustomerId() {
        return _customerId;
    }

    public TaskMessage getMessage() {
        return _message;
    }

    public void setCustomerId(String customerId) {
        _customerId = customerId;
    }

    public void setMessage(TaskMessage message) {
        _message = message;
    }
}
