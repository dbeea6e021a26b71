/*
 * getElement builds a new kXML element tree on each call from the two strings kept from
 * construction, so each result can be attached to one request's SOAP header without sharing nodes
 * with later calls.
 */
package com.renvaro.services;

import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 * WS-Security header with a UsernameToken holding the user name and pass token as plain text.
 */
public class MessageCredentials {
    private static final String SoapNamespace = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String SecurityNamespace = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
    private static final String PasswordTextType = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText";

    private final String _userName;
    private final String _passToken;

    public MessageCredentials(String userName, String passToken) {
        _userName = userName;
        _passToken = passToken;
    }

    public Element getElement() {
        Element security = new Element().createElement(SecurityNamespace, "Security");
        security.setPrefix("o", SecurityNamespace);
        // mustUnderstand set to 1 tells the receiver to fault rather than ignore this header.
        security.setAttribute(SoapNamespace, "mustUnderstand", "1");

        Element token = security.createElement(SecurityNamespace, "UsernameToken");
        token.addChild(Node.ELEMENT, textElement(token, "Username", _userName));
        Element password = textElement(token, "Password", _passToken);
        // The Type attribute is written without a namespace.
        password.setAttribute(null, "Type", PasswordTextType);
        token.addChild(Node.ELEMENT, password);

        security.addChild(Node.ELEMENT, token);
        return security;
    }

    private static Element textElement(Element parent, String name, String text) {
        Element element = parent.createElement(SecurityNamespace, name);
        // A null value leaves the element empty instead of adding a null text node.
        if (text != null)
            element.addChild(Node.TEXT, text);
        return element;
    }
}
