/*
 * Form data item that keeps its value and optional display value as plain strings, read from an
 * element with "name", "type" and "displayValue" attributes. On load, an element with only text
 * takes that text as the value, while one with child elements takes the first of them serialized
 * back to markup. On save it writes a "DataItem" element with the same attributes and the value as
 * its text.
 */
package com.renvaro.business.forms.dataitems;

import com.renvaro.common.StringUtility;

import java.io.StringWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SimpleFormDataItem extends FormDataItem {
    private String _displayValue;
    private String _value;

    public SimpleFormDataItem() {}

    public String getDisplayValue() {
        return _displayValue;
    }

    public String getValue() {
        return _value;
    }

    @Override
    public void loadFromXml(Element element) {
        setName(element.getAttribute("name"));
        setTypeName(element.getAttribute("type"));

        // getAttribute returns an empty string for an absent attribute, so the display value is
        // never null after a load.
        _displayValue = element.getAttribute("displayValue");

        // The "*" wildcard matches every descendant element in document order. Item 0 is therefore
        // the first child element, and its own descendants are included in the serialized text.
        NodeList xmlNodeList = element.getElementsByTagName("*");
        Integer xmlNodeCount = xmlNodeList.getLength();

        if (xmlNodeCount == 0) {
            setValue(element.getTextContent());
        } else {
            try {
                Node xmlNode = element.getElementsByTagName("*").item(0);

                DOMSource domSource = new DOMSource(xmlNode);
                StringWriter writer = new StringWriter();
                StreamResult result = new StreamResult(writer);
                TransformerFactory tf = TransformerFactory.newInstance();
                // A default transformer copies the node unchanged into the writer. Checked
                // failures are rethrown unchecked, so callers need no handling.
                Transformer transformer = tf.newTransformer();
                transformer.transform(domSource, result);

                setValue(writer.toString());
            } catch (TransformerConfigurationException ex) {
                throw new RuntimeException(ex);
            } catch (TransformerException ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    @Override
    public Element saveToXml(Document document) {
        Element taskDataItemElement = document.createElement("DataItem");

        taskDataItemElement.setAttribute("name", getName());
        taskDataItemElement.setAttribute("type", getTypeName());
        // The attribute is written only when non-empty, matching the empty string a load gives
        // when it is absent.
        if (!StringUtility.isNullOrEmpty(_displayValue)) {
            taskDataItemElement.setAttribute("displayValue", _displayValue);
        }
        // setTextContent stores the value as one text node, so markup loaded from a child element
        // is written back as escaped text, not as elements.
        taskDataItemElement.setTextContent(_value);

        return taskDataItemElement;
    }

    public void setDisplayValue(String displayValue) {
        _displayValue = displayValue;
    }

    public void setValue(String value) {
        _value = value;
    }
}
