/*
 * Holds a named set of TaskItemGroup repeats and moves them to and from JSON and XML. Loading
 * reads the name and then hands each entry to TaskItemGroup.loadFromJson or loadFromXml. Saving
 * writes the name and then each group's own JSON object or ItemGroup element, so the two
 * directions mirror each other.
 */
package com.renvaro.business.forms.dataitems;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import org.json.JSONException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TaskGroupDataItem 
{
	private String _name;
	public String getName()
	{
		return _name;
	}
	
	public void setName(String value)
	{
		_name = value;
	}	

	/**
	 * Returns the backing list itself, so callers such as
	 * TaskDataItemContainer.findUsedDataItemsWithAttachments see and change the same groups.
	 */
	public ArrayList<TaskItemGroup> getItemGroups()
	{
		return _itemGroups;
	}	
	
	private ArrayList<TaskItemGroup> _itemGroups = new ArrayList<TaskItemGroup>();
	
	public TaskItemGroup createTaskItemGroup()
	{
		return new TaskItemGroup();
	}
	
	public void loadFromJson(JSONObject json) throws JSONException
	{
		// isNull is true both for a missing key and for JSON null, so either case leaves the name
		// null rather than an empty string.
		_name = json.isNull("name") ? null : json.optString("name");

		// A missing or non-array itemGroups entry gives null and leaves the list as it was;
		// otherwise groups are appended without clearing, so loading twice keeps both sets.
		JSONArray jsonItemGroups = json.optJSONArray("itemGroups");
		if (jsonItemGroups != null)
		{
			for (int i = 0; i < jsonItemGroups.length(); i++)
			{
				JSONObject jsonItemGroup = jsonItemGroups.optJSONObject(i);
				if (jsonItemGroup != null)
				{
					TaskItemGroup itemGroup = new TaskItemGroup();
					itemGroup.loadFromJson(jsonItemGroup);
					this._itemGroups.add(itemGroup);								
				}
			}
		}
	}

	public void loadFromXml(Element element) 
	{
		// DOM returns a missing name attribute as an empty string, not null.
		this.setName(element.getAttribute("name"));
		
		NodeList list = element.getChildNodes(); 
		for (int i = 0; i < list.getLength(); i++) {
			if (!(list.item(i) instanceof Element))
			{
				continue;
			}
			Element innerElement = (Element)list.item(i);
			// Children other than ItemGroup elements, including text and comment nodes, are
			// ignored.
			if (innerElement.getTagName().equals("ItemGroup")) {
				TaskItemGroup itemGroup = this.createTaskItemGroup();
				itemGroup.loadFromXml(innerElement);
				_itemGroups.add(itemGroup);
			}									 
		}		
	}
	
	public void saveItemGroupsToXml(Element element)
	{
		for (TaskItemGroup itemGroup: _itemGroups)
		{
			Element itemGroupElement = itemGroup.saveToXml(element.getOwnerDocument());
			element.appendChild(itemGroupElement);
		}		
	}

	public JSONObject saveToJson() throws JSONException 
	{
		JSONObject json = new JSONObject();
		json.put("name", _name);
	
		JSONArray itemGroups = new JSONArray();		
		for (TaskItemGroup itemGroup: _itemGroups)
		{
			itemGroups.put(itemGroup.saveToJson());
		}
		json.put("itemGroups", itemGroups);
			
		return json;
    }

	public Element saveToXml(Document doc) 
	{
		Element elementDataItem = doc.createElement("GroupDataItem");
		elementDataItem.setAttribute("name",  this.getName());
		this.saveItemGroupsToXml(elementDataItem);
		return elementDataItem;
    }	
}
