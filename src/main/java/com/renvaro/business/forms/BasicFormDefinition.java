/*
 * Holds a form definition read from XML. loadFromXml takes the first Form element, copies its
 * attributes into fields and keeps the element, so name fields and key fields can be built from it
 * lazily on first request. On a later load, only the lists already built are rebuilt; the rest
 * stay null until a getter needs them. Subclasses read more by overriding the loadFromXmlElement
 * hook, which runs last.
 */
package com.renvaro.business.forms;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BasicFormDefinition implements IFormDefinition {
	/**
	 * Tag and attribute names for the form definition XML; the lowercase ones are read as
	 * attributes of the Form element.
	 */
	public static class XmlNodeNames {
		public static final String ActionButtons = "ActionButtons";
		public static final String Culture = "Culture";
		public static final String CustomCompletionMessage = "customCompletionMessage";
		public static final String Form = "Form";
		public static final String FormCategory = "category";
		public static final String GlobalGroups = "GlobalGroups";
		public static final String Groups = "Groups";
		public static final String KeyFields = "KeyFields";
		public static final String NameField = "NameField";
		public static final String NameFields = "NameFields";
		public static final String TasksNotSubmittable = "tasksNotSubmittable";
		public static final String TranslatableProperty = "TranslatableProperties";
		public static final String UseCustomCompletionMessage = "useCustomCompletionMessage";
	}

	private String _customCompletionMessage;
	private String _formCategory;
	private UUID _id;
	private List<KeyField> _keyFields;
	private String _name;
	private List<String> _nameFields;
	/**
	 * The Form element from the last loadFromXml. It is null before loading or when the document
	 * has none, and in that case the lazily built lists come back empty.
	 */
	private Element _rootElement;
	private boolean _tasksNotSubmittable;
	private boolean _useCustomCompletionMessage;
	private int _version;

	@Override
	public List<String> getNameFields() {
		// Built on the first call and cached, so later calls return the same list instance.
		if (null == _nameFields) {
			createNameFields();
		}
		return _nameFields;
	}

	private KeyField createKeyField(Element xmlFormNode) {
		KeyField keyField = new KeyField();
		keyField.loadXml(xmlFormNode);
		return keyField;
	}

	private void createKeyFields() {
		if (_rootElement == null) {
			_keyFields = new ArrayList<>();
		} else {
			loadKeyFields(_rootElement);
		}
	}

	private void createNameFields() {
		if (_rootElement == null) {
			_nameFields = new ArrayList<>();
		} else {
			loadNameFields(_rootElement);
		}
	}

	/**
	 * getElementsByTagName searches all descendants. Only the first KeyFields element anywhere
	 * under the root is used, and every KeyField nested anywhere beneath it becomes one entry, in
	 * document order.
	 */
	private void loadKeyFields(Element xmlFormRootNode) {
		_keyFields = new ArrayList<>();

		NodeList keyFieldGroupNodes = xmlFormRootNode.getElementsByTagName(
				BasicFormDefinition.XmlNodeNames.KeyFields);
		if (keyFieldGroupNodes.getLength() > 0) {
			Element keyFieldGroupNode = (Element) keyFieldGroupNodes.item(0);
			NodeList keyFieldNodes = keyFieldGroupNode.getElementsByTagName(
					KeyField.XmlElementName);
			for (int i = 0; i < keyFieldNodes.getLength(); i++) {
				_keyFields.add(createKeyField((Element) keyFieldNodes.item(i)));
			}
		}
	}

	/**
	 * Uses the same scheme as loadKeyFields. Each NameField under the first NameFields element
	 * adds its "name" attribute; under DOM, a missing attribute yields an empty string.
	 */
	private void loadNameFields(Element xmlFormRootNode) {
		_nameFields = new ArrayList<>();

		NodeList formNameFieldsRootNodes = xmlFormRootNode
				.getElementsByTagName(XmlNodeNames.NameFields);
		if (formNameFieldsRootNodes.getLength() > 0) {
			Element formNameFieldsRootNode = (Element) formNameFieldsRootNodes
					.item(0);
			NodeList formNameFieldNodes = formNameFieldsRootNode
					.getElementsByTagName(XmlNodeNames.NameField);

			for (int i = 0; i < formNameFieldNodes.getLength(); i++) {
				Element elementAttributes = (Element) formNameFieldNodes.item(i);
				_nameFields.add(elementAttributes.getAttribute("name"));
			}
		}
	}

	@Override
	public String getCustomCompletionMessage() {
		return _customCompletionMessage;
	}

	public String getFormCategory() {
		return _formCategory;
	}

	@Override
	public UUID getId() {
		return _id;
	}

	@Override
	public List<KeyField> getKeyFields() {
		if (null == _keyFields) {
			createKeyFields();
		}
		return _keyFields;
	}

	@Override
	public String getName() {
		return _name;
	}

	public Element getRootElement() {
		return _rootElement;
	}

	@Override
	public int getVersion() {
		return _version;
	}

	@Override
	public boolean isTasksNotSubmittable() {
		return _tasksNotSubmittable;
	}

	@Override
	public boolean isUseCustomCompletionMessage() {
		return _useCustomCompletionMessage;
	}

	/**
	 * A Boolean attribute becomes true only for "true" in any letter case, and any other value
	 * gives false. The id must be a UUID string and the version an integer, otherwise fromString
	 * or parseInt throws.
	 */
	public void loadAttributes(Element formXmlElement) {
		// Read attributes
		String getParameter = formXmlElement.getAttribute("id");
		if (null != getParameter) {
			_id = UUID.fromString(getParameter);
		}

		getParameter = formXmlElement.getAttribute("name");
		if (null != getParameter) {
			_name = getParameter;
		}

		getParameter = formXmlElement.getAttribute("version");
		if (null != getParameter) {
			_version = Integer.parseInt(getParameter);
		}

		getParameter = formXmlElement
				.getAttribute(XmlNodeNames.FormCategory);
		if (null != getParameter) {
			_formCategory = getParameter;
		}

		getParameter = formXmlElement.getAttribute(
				XmlNodeNames.TasksNotSubmittable);
		if (null != getParameter) {
			_tasksNotSubmittable = Boolean.parseBoolean(getParameter);
		}

		getParameter = formXmlElement.getAttribute(
				XmlNodeNames.UseCustomCompletionMessage);
		if (null != getParameter) {
			_useCustomCompletionMessage =
					Boolean.parseBoolean(getParameter);
		}

		getParameter = formXmlElement.getAttribute(
				XmlNodeNames.CustomCompletionMessage);
		if (null != getParameter) {
			_customCompletionMessage = getParameter;
		}
	}

	public void loadFromXml(Document xmlDocument) {
		_rootElement = (Element) xmlDocument
				.getElementsByTagName(XmlNodeNames.Form).item(0);

		if (null != _rootElement) {
			// Load the form's attributes
			loadAttributes(_rootElement);

			// Lists built earlier are rebuilt from the new root so they drop entries from a
			// previous load. Unbuilt lists stay null and are built on demand.
			if (null != _nameFields) {
				loadNameFields(_rootElement);
			}

			if (null != _keyFields) {
				loadKeyFields(_rootElement);
			}

			// Runs after the attributes and lists are loaded, so overrides can rely on them.
			loadFromXmlElement(_rootElement);
		}
	}

	/**
	 * Allows subclasses to load additional information from XML about the
	 * form definition.
	 * <p>
	 * The default implementation does not require forms to load any information
	 * from the remaining XML elements, override this method to load additional
	 * information from the form definition XML.
	 * </p>
	 *
	 * @param rootElement
	 *            The element which contains all of the descendants elements of
	 *            the form definition XML.
	 */
	public void loadFromXmlElement(Element rootElement) {
	}

	public void setFormCategory(String value) {
		if (value != _formCategory) {
			_formCategory = value;
		}
	}

	public void setName(String value) {
		_name = value;
	}

	public void setVersion(int value) {
		_version = value;
	}
}
