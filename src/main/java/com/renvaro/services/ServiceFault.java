/*
 * Turns a SOAP fault returned by the service into an error code and a message. parseSoapFault
 * looks first at the fault's detail, whose first child must contain a ServiceFault element in
 * Namespace with ErrorCode and Message children. Without a detail, a fault code equal to
 * ERROR_ACTION_NOT_SUPPORTED becomes a fixed code, with the fault string as the message. Null is
 * returned whenever neither path yields a fault, so callers must handle that case.
 */
package com.renvaro.services;

import org.ksoap2.SoapFault;
import org.kxml2.kdom.Element;

public class ServiceFault {
    public static final String ElementName = "ServiceFault";
    public static final String ErrorCodeElementName = "ErrorCode";
    public static final String MessageElementName = "Message";
    public static final String Namespace = "http://schemas.1sttouch.com/2009/01/Mobile";
    private static final String ERROR_ACTION_NOT_SUPPORTED = "a:ActionNotSupported";

    private int _errorCode;
    private String _message;

    public int getErrorCode() {
        return _errorCode;
    }

    public String getMessage() {
        return _message;
    }

    public ServiceFault(int errorCode, String message) {
        _errorCode = errorCode;
        _message = message;
    }

    public ServiceFault(Element element) {
        buildFromXml(element);
    }

    /**
     * Reads both children by Namespace. If either one is missing, the fields keep their defaults
     * of 0 and null. A code that is not an integer sets 0 and an empty message instead.
     */
    private void buildFromXml(Element element) {
        Element errorCodeElement = element.getElement(Namespace, ErrorCodeElementName);
        Element messageElement = element.getElement(Namespace, MessageElementName);
        if (errorCodeElement != null && messageElement != null)
            try {
                _errorCode = Integer.parseInt(errorCodeElement.getText(0));
                _message = messageElement.getText(0);
            } catch (NumberFormatException e) {
                _errorCode = 0;
                _message = "";
            }
    }

    /**
     * The detail's first child must have children and a ServiceFault child in Namespace; otherwise
     * the result is null.
     */
    private static ServiceFault parseDetailsElement(Element detailsElement) {
        if (detailsElement.getChildCount() < 1)
            return null;

        if (detailsElement.indexOf(ServiceFault.Namespace, ServiceFault.ElementName, 0) == -1)
            return null;
        Element serviceFaultElement = detailsElement.getElement(ServiceFault.Namespace, ServiceFault.ElementName);

        return parseServiceFaultElement(serviceFaultElement);
    }

    /**
     * ErrorCode text 42 with Message text "Busy" yields ServiceFault(42, "Busy"). A missing child
     * or a code that is not an integer yields null.
     */
    private static ServiceFault parseServiceFaultElement(Element serviceFaultElement) {
        try {
            Element errorCode = serviceFaultElement.getElement(Namespace, ServiceFault.ErrorCodeElementName);
            Element message = serviceFaultElement.getElement(Namespace, ServiceFault.MessageElementName);
            if (errorCode != null && message != null) {
                int errorCodeNum = Integer.parseInt(errorCode.getText(0));
                return new ServiceFault(errorCodeNum, message.getText(0));
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return null;
    }

    public static ServiceFault parseSoapFault(SoapFault soap) {
        if (soap.detail != null && soap.detail.getChildCount() > 0)
            return parseDetailsElement(soap.detail.getElement(0));

        if (soap.faultcode.equals(ERROR_ACTION_NOT_SUPPORTED))
            return new ServiceFault(50012, soap.faultstring);

        return null;
    }
}
