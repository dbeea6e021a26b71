/*
 * Carries the request name, request data and sent-at time for the ProcessRequest operation, and
 * exposes them to ksoap2 as three string properties at indexes 0, 1 and 2. The Joda DateTime is
 * turned into text with toString when it is read and parsed back with DateTime.parse when it is
 * set, so it travels as an ISO 8601 string. The constructor and getSoapAction supply the action
 * strings that WcfRequestBase and the client need.
 */
package com.renvaro.services.integrationworkflow;

import org.joda.time.DateTime;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

/** Represents a generic IntegrationWorkflow Service request. */
public class ProcessRequestRequest extends WcfRequestBase{

	/**
	 * Element names for the three parameters, chosen by index in getPropertyInfo.
	 */
	private static final String _requestNameParameter = "requestName";
	private static final String _requestDataParameter = "requestData";
	private static final String _sentAtParameter = "sentAt";
	
	/**
	 * Passes only the operation name to WcfRequestBase; the full SOAP action comes separately from
	 * getSoapAction.
	 */
	public ProcessRequestRequest(){
		super(Action);
	}
	
	public String getSoapAction(){
		return SoapAction;
	}
	
	/** Gets the request data. 
	 * @return
	 */
	public String getRequestData(){
		return _requestData;
	}
	
	public String getRequestName(){
		return _requestName;
	}
	
	public DateTime getSentAt() {
		return _sentAt;
	}
	
	/** Sets the request data. 
	 * @param value
	 */
	public void setRequestData(String value){
		_requestData = value;
	}
	
	public void setRequestName(String value){
		_requestName = value;
	}
	
	public void setSentAt(DateTime value) {
		_sentAt = value;
	}
	
	public int getPropertyCount() {
		return _count;
	}
	
	public Object getProperty(int index) {
		switch (index) {
			case _requestNameIndex: return _requestName;
			case _requestDataIndex: return _requestData;
			// The date is sent as text, so getPropertyInfo below declares this index as a string
			// as well.
			case _sentAtIndex: return _sentAt.toString();
			
			default: throw new IndexOutOfBoundsException();
		}
	}

	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
			case _requestNameIndex: 
				info.name = _requestNameParameter;
				info.type = PropertyInfo.STRING_CLASS;
				break;
			case _requestDataIndex:
				info.name = _requestDataParameter;
				info.type = PropertyInfo.STRING_CLASS;
				break;
			case _sentAtIndex:
				info.name = _sentAtParameter;
				info.type = PropertyInfo.STRING_CLASS;
				break;
		}
	}
	
	/**
	 * Values are cast to String, so a non-string throws ClassCastException. The sent-at time is
	 * parsed back with DateTime.parse, so its format must match what toString produces in
	 * getProperty.
	 */
	public void setProperty(int index, Object value) {
		switch (index) {
		case _requestNameIndex: _requestName = (String)value; break;
		case _requestDataIndex: _requestData = (String)value; break;
		case _sentAtIndex: _sentAt = DateTime.parse((String)value); break;
		
		default: throw new IndexOutOfBoundsException();
		}
	}
	
	private static final String Action = "ProcessRequest";
	private static final String SoapAction =
		"http://tempuri.org/IIntegrationWorkflowService/ProcessRequest";
	private static final int _count = 3;
	/**
	 * The order 0, 1, 2 is the order in which the three parameters are read and written.
	 */
	private static final int _requestNameIndex = 0;
	private static final int _requestDataIndex = 1;
	private static final int _sentAtIndex = 2; 
	
	private String _requestName;
	private String _requestData;
	private DateTime _sentAt;
}
