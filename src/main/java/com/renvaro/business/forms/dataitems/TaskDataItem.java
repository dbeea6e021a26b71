package com.renvaro.business.forms.dataitems;

import com.renvaro.common.Guard;
import com.renvaro.common.StringUtility;

import org.json.JSONObject;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base for all task data items. Each subclass must save its full state in saveToXml and read it
 * back in loadFromXml, because cloneItem copies an item by that route.
 */
public abstract class TaskDataItem
{
	/**
	 * Gets the name of the data item
	 * 
	 * @return The name of the data item
	 */
	public String getName()
	{
		return _name;
	}

	/**
	 * Sets the name of the data item
	 */
	public void setName(String value)
	{
		_name = value;
	}

	private String _name;

	/**
	 * The subclass is chosen from the "type" attribute. A missing attribute reads as an empty
	 * string and ends in an IllegalArgumentException; there is no default type.
	 */
	public static TaskDataItem create(Element element) {
		TaskDataItem dataItem = createTaskDataItem(
				element.getAttribute("type"));
		dataItem.loadFromXml(element);
		return dataItem;
	}

	/**
	 * Creates and initializes a new instance of the {@link TaskDataItem} class
	 * with the specified name.
	 * 
	 * @param name
	 *            The name of the data item.
	 */
	public TaskDataItem(String name) {
		setName(name);
	}

	public TaskDataItem() {

	}

	/**
	 * Creates a clone of the data item.
	 * 
	 * @return A new instance of <see cref="TaskDataItem"/> object, identical in
	 *         all respects to the original instance.
	 */
	@Override
	public TaskDataItem clone() {
		return cloneItem();
	}
	
	/**
	 * Creates a task data item of the specified type.
	 * 
	 * @param name					The <see cref="TaskDataItem"/> name required.
	 * @param type					The <see cref="TaskDataItem"/> type required.
	 * 
	 * @throws IllegalArgumentException	Thrown if a <see cref="TaskDataItem"/> of the specified type can't be created.
	 * 
	 * @return A new <see cref="TaskDataItem"/> with the specified name and type.
	 */
	public static TaskDataItem create(String name, String type)
	{
		return create(name, type, null);
	}
	
	/**
	 * Creates a task data item of the specified type. If possible, the data item is populated with the specified value.
	 * 
	 * @param name					The <see cref="TaskDataItem"/> name required.
	 * @param type					The <see cref="TaskDataItem"/> type required.
	 * @param valueAsString			The value to assign to the <see cref="TaskDataItem"/>, represented as a string.
	 * 
	 * @throws IllegalArgumentException	Thrown if a <see cref="TaskDataItem"/> of the specified type can't be created.
	 * 							Thrown if the specified value can't be converted to the specified type.
	 * 
	 * @return A new <see cref="TaskDataItem"/> with the specified name, type and value.
	 */
	public static TaskDataItem create(String name, String type, String valueAsString)
	{
		TaskDataItem dataItem = createTaskDataItem(type);
		dataItem.setName(name);
		
		// A null or empty value skips assignment, so any type can be created this way. Only a
		// non-empty value limits the call to SimpleTaskDataItem subclasses. The name is set before
		// the value.
		if (!StringUtility.isNullOrEmpty(valueAsString)) {
			if (!(dataItem instanceof SimpleTaskDataItem)) {
				throw new IllegalArgumentException("Only simple form data items can be created with a value");
			}
			SimpleTaskDataItem simpleDataItem = (SimpleTaskDataItem) dataItem;	
			simpleDataItem.setValueString(valueAsString);
		}
		return dataItem;
	}

	/**
	 * Creates a task data item from the JSON object
	 * @throws JSONException
	 */
	public static TaskDataItem create(JSONObject dataItemJson) throws JSONException {
		String type = dataItemJson.getString("type");

		// The "type" key picks the class before loadFromJson fills in the rest.
		TaskDataItem dataItem = createTaskDataItem(type);
		dataItem.loadFromJson(dataItemJson);

		return dataItem;
	}
	
	/**
	 * Creates a <see cref="TaskDataItem"/> of the specified type.
	 * 
	 * @param type				The <see cref="TaskDataItem"/> type required.
	 * @throws IllegalArgumentException	Thrown if a <see cref="TaskDataItem"/> of the specified type can't be created.
	 * @return A new TaskDataItem of the requested type.
	 */
	private static TaskDataItem createTaskDataItem(String type)
	{
		Guard.argumentNotNull(type, "typeName");
			
		// Matching is exact and case-sensitive. Each string must equal the getTypeName of the
		// class it creates (e.g. "time" for TimeDataItem), or saved items can't be read back.
		if (type.equals("dateTime")) {
			return new DateTimeDataItem();
		} else if (type.equals("decimal")) {
			return new DecimalDataItem();
		} else if (type.equals("int")) {
			return new IntegerDataItem();
		} else if (type.equals("string")) {
			return new StringDataItem();
		} else if (type.equals("time")) {
			return new TimeDataItem();
		} else if (type.equals("event")) {
			return new EventDataItem();
		} else if (type.equals("signature")) {
			return new SignatureDataItem();
		} else if (type.equals("image")) {
			return new ImageDataItem();
		} else if (type.equals("binary")) {
			return new BinaryDataItem();
		} else if (type.equals("task")) {
			return new SubTaskDataItem();
		} else if (type.equals("request")) {
			return new RequestDataItem();
		} else
			throw new IllegalArgumentException(
					"Unexpected data item type " + type);
	}

	/**
	 * Creates a clone of the data item.
	 * 
	 * @return A new instance of {@link TaskDataItem} object. The new instance contains
	 *         all of the state of the original instance.
	 */
	public <TItem extends TaskDataItem> TItem cloneItem()
	{
		// Copies by writing this item to a throwaway DOM element and loading it into a fresh
		// instance, so the copy holds only what saveToXml writes. The class needs an accessible
		// no-arg constructor, otherwise null is returned. The cast is unchecked, so asking for the
		// wrong TItem fails with a ClassCastException at the caller.
		TItem newItem = null;
		try {

			DocumentBuilderFactory factory;
			Document doc =null;
			DocumentBuilder builder= null;
			try {
				factory = DocumentBuilderFactory.newInstance();				
				builder = factory.newDocumentBuilder();
				doc = builder.newDocument();

				newItem = (TItem)this.getClass().newInstance();
				// The element is never attached to doc; the document only serves to create it.
				newItem.loadFromXml(this.saveToXml(doc));
				
			} catch (ParserConfigurationException e) {
				throw new RuntimeException(e);
			}		
		} catch (InstantiationException e) {
			// the item can't be instantiated, null is returned
		} catch (IllegalAccessException e) {
			// the item can't be instantiated, null is returned
		} 
		return newItem;		
	}

	public abstract String getDisplayValue();

	/**
	 * Gets the name of the data item type, e.g. string, int or time
	 * 
	 * @return The type of the data item
	 */
	public abstract String getTypeName();

	public void loadFromJson(JSONObject dataItemJson) throws JSONException {
		setName(dataItemJson.getString("name"));
	}

	/**
	 * Subclasses that override this should call it so the name is still read.
	 */
	public void loadFromXml(Element element) {
		setName(element.getAttribute("name"));
	}

	public JSONObject saveToJson() throws JSONException {
		JSONObject json = new JSONObject();

		json.put("name", getName());
		json.put("type", getTypeName());

		return json;
	}

	/**
	 * Writes only name and type; subclasses add their own value to the returned element.
	 */
	public Element saveToXml(Document document) {
		Element elementDataItem = document.createElement("DataItem");

		elementDataItem.setAttribute("name", getName());
		elementDataItem.setAttribute("type", getTypeName());

		return elementDataItem;
	}

	/**
	 * Returns a string that represents the current <see
	 * cref="TaskDataItem"/>.
	 * 
	 * @return A string that represents the current <see cref="TaskDataItem"/>.
	 */
	@Override
	public String toString() {
		// e.g. a time item named "Start" gives "Start [time]".
		return String.format("%1$s [%2$s]", getName(), getTypeName());
	}

}
