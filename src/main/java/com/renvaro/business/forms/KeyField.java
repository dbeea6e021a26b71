package com.renvaro.business.forms;

import com.renvaro.common.INotifyPropertyChanged;
import com.renvaro.common.NotifyPropertyChangedListenerSupport;
import com.renvaro.common.PropertyChangedListener;
import com.renvaro.common.StringUtility;

import java.beans.PropertyChangeEvent;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Equality and hashing use only the name, so the name must be set before instances go into
 * hash-based collections or are compared.
 */
public class KeyField implements INotifyPropertyChanged {
	public static final String XmlElementName = "KeyField";
	private static final String _displayNamePropertyName = "DisplayName";
	private static final String _displayNameXmlAttribute = "displayName";
	private static final String _isCallPropertyName = "IsCall";
	private static final String _isCallXmlAttribute = "isCall";
	private static final String _namePropertyName = "Name";
	private String _displayName;
	private boolean _isCall;
	private NotifyPropertyChangedListenerSupport _propertyChangedSupport = new NotifyPropertyChangedListenerSupport();
	private String _name;

	public KeyField(String name) {
		this(name, false);
	}

	public KeyField() {
	}

	public KeyField(String name, boolean isCall) {
		setName(name);
		setIsCall(isCall);
	}

	private void onPropertyChanged(String propertyName) {
		if (_propertyChangedSupport.hasListeners()) {
			// Listeners receive only the property name. Old and new values are always null.
			_propertyChangedSupport.fireEvent(new PropertyChangeEvent(this, propertyName, null, null));
		}
	}

	@Override
	public boolean equals(Object obj) {
		// obj is cast without a type check, so it must be a KeyField.
		return obj == null ? false : ((KeyField) obj).getName().equals(getName());
	}

	/**
	 * @return The field's display name if it has one, otherwise the field's name will be returned.
	 */
	public String getDisplayName() {
		return StringUtility.isNullOrEmpty(_displayName) ?
				getName() : _displayName;
	}

	/**
	 * @return The name of the key field.
	 */
	public String getName() {
		return _name;
	}

	@Override
	public int hashCode() {
		return getName().hashCode();
	}

	public boolean isCall() {
		return _isCall;
	}

	public void loadXml(Element xmlElement) {
		String value;

		// DOM returns an empty string for a missing attribute. An absent isCall therefore reads as
		// false, and an absent displayName as "" (use the name).
		setName(xmlElement.getAttribute("name"));

		value = xmlElement.getAttribute(_isCallXmlAttribute);
		if (null != value) {
			setIsCall(Boolean.parseBoolean(value));
		}

		value = xmlElement.getAttribute(_displayNameXmlAttribute);
		if (null != value) {
			setDisplayName(value);
		}
	}

	@Override
	public void registerPropertyChangedListener(PropertyChangedListener listener) {
		_propertyChangedSupport.registerListener(listener);
	}

	public Element saveXml(Document xmlDocument) {
		Element xmlKeyFieldNode = xmlDocument.createElement(XmlElementName);
		xmlKeyFieldNode.setAttribute("name", getName());
		xmlKeyFieldNode.setAttribute(_isCallXmlAttribute, Boolean.toString(isCall()));

		// This attribute is written only when an explicit display name was set, since getDisplayName
		// falls back to the name.
		if (!StringUtility.isNullOrEmpty(_displayName)) {
			xmlKeyFieldNode.setAttribute(_displayNameXmlAttribute, _displayName);
		}

		return xmlKeyFieldNode;
	}

	/**
	 * Sets the field's display name.
	 * <p>
	 * If the field has a non-empty display name that name can be used instead
	 * of the field's name by user interfaces.
	 * </p>
	 * 
	 * @param displayName The field's new display name. This can be an empty
	 *                    string to specify that the field's display name
	 *                    is the same as the field's name.
	 */
	public void setDisplayName(String displayName) {
		// Fires a change event only when the value actually differs. A null argument throws
		// NullPointerException, as in setName.
		if (!displayName.equals(_displayName)) {
			_displayName = displayName;
			onPropertyChanged(_displayNamePropertyName);
		}
	}

	public void setIsCall(boolean value) {
		if (value != _isCall) {
			_isCall = value;
			onPropertyChanged(_isCallPropertyName);
		}
	}

	public void setName(String value) {
		if (!value.equals(_name)) {
			_name = value;
			onPropertyChanged(_namePropertyName);
		}
	}

	@Override
	public void unregisterPropertyChangedListener(PropertyChangedListener listener) {
		_propertyChangedSupport.unregisterListener(listener);
	}
}
