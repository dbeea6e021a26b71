/*
 * Abstract base for form data items that holds a name, a type name and an update flag, leaving XML
 * load and save to subclasses.
 */
package com.renvaro.business.forms.dataitems;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class FormDataItem {
    private String _name;
    private String _typeName;
    private boolean _update;

    public String getName() {
        return _name;
    }

    public String getTypeName() {
        return _typeName;
    }

    public boolean isUpdate() {
        return _update;
    }

    public abstract void loadFromXml(Element element);

    public abstract Element saveToXml(Document document);

    public void setName(String name) {
        _name = name;
    }

    public void setTypeName(String typeName) {
        _typeName = typeName;
    }

    public void setUpdate(boolean update) {
        _update = update;
    }
}
