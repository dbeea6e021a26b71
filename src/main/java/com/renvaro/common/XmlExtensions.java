package com.renvaro.common;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class for additional methods for handling XML nodes
 */
@SuppressWarnings("WeakerAccess")
public final class XmlExtensions
{
    /**
     * Only direct children are searched, by exact tag name. The first match is returned, or null
     * when there is none.
     */
    public static Element getChildElement(Element element, String name)
    {
        NodeList childNodes = element.getChildNodes();
        int childLength = childNodes.getLength();

        for(int index = 0; index < childLength; ++index)
        {
            Node node = childNodes.item(index);

            // Skip text, comment and other non-element nodes
            if (!(node instanceof Element)) continue;

            Element item = (Element) node;

            if (item.getTagName().equals(name)) return item;
        }

        return null;
    }

    /**
     * Gets the value of a child element of an Xml element
     * @param element Parent XML element
     * @param nodeName Name of child element to get
     * @return String containing the value of the XML node
     */
    public static String getChildElementValue(Element element, String nodeName)
    {
        // The result of getChildElement is dereferenced with no null check, so this guard comes
        // first.
        Guard.elementExists(element, nodeName);

        // getTextContent joins the text of every descendant, not just the first text node.
        return getChildElement(element, nodeName).getTextContent();
    }
}
