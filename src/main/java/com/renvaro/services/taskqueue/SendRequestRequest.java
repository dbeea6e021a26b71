/*
 * Builds the body of the SendRequest call, whose only parameter is a TaskMessage named "message".
 * getProperty returns the message object itself, and getPropertyInfo declares its type as
 * TaskMessage.class, so it is written as a nested object and not as text. setProperty casts an
 * incoming value back to TaskMessage. Any index other than 0 throws.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class SendRequestRequest extends WcfRequestBase{
    private static final String _messageParameter = "message";
    private static final int _messageIndex = 0;
    private static final String Action = "SendRequest";
    /**
     * Full action URI returned by getSoapAction, whereas Action is the element name given to the
     * base constructor.
     */
    private static final String SoapAction = "http://tempuri.org/ITaskQueueService/SendRequest";
    private static final int _count = 1;
    private TaskMessage _message;

    public SendRequestRequest(){
        super(Action);
    }

    public TaskMessage getMessage(){
        return _message;
    }

    @Override
    public Object getProperty(int index){
        switch(index){
            case _messageIndex:{
                return _message;
            }
            default:{
                throw new IndexOutOfBoundsException();
            }
        }
    }

    @Override
    public int getPropertyCount() {
        return _count;
    }

    @Override
    public void getPropertyInfo(int index,Hashtable properties,PropertyInfo propertyInfo){
        switch(index){
            case _messageIndex:{
                propertyInfo.name = _messageParameter;
                // Declaring the class type instead of STRING_CLASS makes the message serialize as
                // a nested object.
                propertyInfo.type = TaskMessage.class;
                break;
            }
            default:{
                throw new IndexOutOfBoundsException();
            }
        }
    }

    @Override
    public String getSoapAction(){
        return SoapAction;
    }

    public void setMessage(TaskMessage value){
        this._message = value;
    }

    @Override
    public void setProperty(int index,Object value){
        switch(index){
            case _messageIndex:{
                // Null stays null, and a value of any other type throws ClassCastException.
                _message = value == null ? null : (TaskMessage)value;
                break;
            }
            default:{
                throw new IndexOutOfBoundsException();
            }
        }
    }
}
