/*
 * Models one repeat inside a group data item: an id, edit, remove and selected flags, a change
 * action, and the data items and nested groups it inherits from TaskDataItemContainer.
 * loadFromJson and loadFromXml fill the flags first and then the inherited lists. saveToJson and
 * saveToXml write the same fields back under matching keys and attributes, so each format
 * round-trips. An id below zero means no id, and saving refuses a Remove or Update action without
 * one.
 */
package com.renvaro.business.forms.dataitems;

import com.renvaro.common.StringUtility;

import org.json.JSONArray;
import org.json.JSONObject;

import org.json.JSONException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TaskItemGroup extends TaskDataItemContainer 
{
    private static final int _idNotSet = -1;
    
    public boolean getAllowRemove()
    {
    	return _allowRemove;
    }
    
    public void getAllowRemove(boolean value)
    {
    	_allowRemove = value;
    }
    private boolean _allowRemove;
    /**
     * Any negative id, not only -1, counts as unset.
     */
    private boolean isIdSet() {
        return this._id >= 0;
    }

    
    public ChangeAction getAction() { return _action; }
    private ChangeAction _action = ChangeAction.NotApplicable;
  
    public boolean getAllowEdit()
    {
    	return _allowEdit;
    }
    private boolean _allowEdit;
    
    public int getId()
    {
    	return _id;
    }
    
    /**
     * Starts unset; only setId, an id JSON key or a non-empty id attribute changes it.
     */
    private int _id = _idNotSet;
    
    
    public boolean getIsSelected()
    {
    	return _isSelected;
    }
    
    private boolean _isSelected = false;
    
	/**
	 * A new group allows edit and remove, is unselected, has no id and carries the NotApplicable
	 * action.
	 */
	public TaskItemGroup() 
	{
		_allowEdit = true;
		_allowRemove = true;
	}

	/**
	 * Constant names are written verbatim to JSON and XML and read back with valueOf, so renaming
	 * a constant breaks stored data.
	 */
	public enum ChangeAction
	{
		NotApplicable, 
		
		Add, 
		
		Update, 
		
		Remove
	}
	
	@Override
	public void loadDataItems(JSONArray dataItems) throws JSONException 
	{
		// Entries that are not JSON objects are skipped; each object becomes a typed data item
		// through TaskDataItem.create, which throws IllegalArgumentException for an unknown type.
		for (int i = 0; i < dataItems.length(); i++) {
			JSONObject propertyJson = dataItems.optJSONObject(i);
			if (propertyJson == null) {
				continue;
			}

			TaskDataItem dataItem = TaskDataItem.create(propertyJson);
			getDataItems().add(dataItem);
		}
	}

	public void loadFromJson(JSONObject groupDataItemsJson) throws JSONException {
		// Without an id key the current id is kept, while the three flags below fall back to their
		// defaults when absent.
		if (groupDataItemsJson.has("id")){
			_id = groupDataItemsJson.getInt("id");
		}
		
		if (groupDataItemsJson.has("allowEdit")) {
			_allowEdit = groupDataItemsJson.getBoolean("allowEdit");
		} else {
			_allowEdit = true;
		}
		
		if (groupDataItemsJson.has("allowRemove")){
			_allowRemove = groupDataItemsJson.getBoolean("allowRemove");
		} else {
			_allowRemove = true;
		}
		
		if (groupDataItemsJson.has("selected")) {
			_isSelected = groupDataItemsJson.getBoolean("selected");
		} else {
			_isSelected = false;
		}
		
		if (groupDataItemsJson.has("action")) {
			// valueOf matches the constant name exactly, so "Update" works but "update" throws
			// IllegalArgumentException.
			_action = ChangeAction.valueOf(groupDataItemsJson.getString("action"));
		}
		
		// Passing true clears the current data items and nested groups before reading dataItems
		// and, when present, groupDataItems.
		this.loadDataFromJson(groupDataItemsJson, true);		
	}

	public void loadFromXml(Element groupDataItemsElement) 
	{
		if (!groupDataItemsElement.getNodeName().equals("ItemGroup")) {
            throw new IllegalArgumentException(String.format("Task Item Group expects '%1$s' element, actual element name was %2$s", "ItemGroup", groupDataItemsElement.getNodeName()));
        }
		
		String idAttribute = groupDataItemsElement.getAttribute("id");
		if (idAttribute != null && !idAttribute.isEmpty()) {
			// Integer.parseInt throws NumberFormatException for a non-numeric id.
			this.setId(Integer.parseInt(idAttribute));
		}
			
		// a missing attribute is returned as an empty string
		String allowEditAttribute = groupDataItemsElement.getAttribute("allowEdit");
		this.setAllowEdit(StringUtility.isNullOrEmpty(allowEditAttribute) ? true : Boolean.parseBoolean(allowEditAttribute));
		
		String allowRemoveAttribute = groupDataItemsElement.getAttribute("allowRemove");
		this.setAllowRemove(!StringUtility.isNullOrEmpty(allowRemoveAttribute) ? Boolean.parseBoolean(allowRemoveAttribute) : true);
		
		String selectedAttribute = groupDataItemsElement.getAttribute("selected");
		// DOM returns an empty string for a missing attribute, and Boolean.parseBoolean of that is
		// false, so an absent selected attribute leaves the group unselected.
		this.setIsSelected(selectedAttribute != null ? Boolean.parseBoolean(selectedAttribute) : false);
		
		String actionAttribute = groupDataItemsElement.getAttribute("action");
		if (!StringUtility.isNullOrEmpty(actionAttribute))
		{
			this.setAction(ChangeAction.valueOf(actionAttribute));
		}
		// Uses the container's element loader, which appends DataItem and GroupDataItem children
		// without clearing the current lists and skips any other tag.
		loadDataItems(groupDataItemsElement);
	}
	
	public JSONObject saveToJson() throws JSONException 
	{
		JSONObject groupDataItemsJson = new JSONObject();

        if (this.isIdSet()) {
        	groupDataItemsJson.put("id", _id);
        } else {
            // For example, action Update with id -1 throws here, while Add with id -1 is written
            // with no id key.
            if (this._action == ChangeAction.Remove|| this._action == ChangeAction.Update) {
                throw new IllegalStateException("When specifying an Action of Remove or Update, an Id must be specified");
            }
        }
        
        groupDataItemsJson.put("allowEdit", this._allowEdit);
        groupDataItemsJson.put("allowRemove", this._allowRemove);
        groupDataItemsJson.put("selected", this._isSelected);
        
        if (this._action != TaskItemGroup.ChangeAction.NotApplicable)
        {
        	// name() gives the exact constant text that loadFromJson passes to valueOf.
        	groupDataItemsJson.put("action", this._action.name());        	
        }		
		
        JSONArray dataItemsJson = new JSONArray();
		for (TaskDataItem dataItem: this.getDataItems())
		{
			dataItemsJson.put(dataItem.saveToJson());
		}		
		groupDataItemsJson.put("dataItems", dataItemsJson);
		// Nested groups are always written, as an empty array when there are none.
		groupDataItemsJson.put("groupDataItems", this.saveGroupItemsToJson());
		
		return groupDataItemsJson;
	}

	public Element saveToXml(Document doc) 
	{
		Element groupDataItem = doc.createElement("ItemGroup");
		
	   if (this.isIdSet())
       {
           groupDataItem.setAttribute("id", Integer.toString(getId()));
       }
       else
       {
           // Same rule as saveToJson, but reported as UnsupportedOperationException.
           if (this.getAction() == TaskItemGroup.ChangeAction.Remove || this.getAction() == TaskItemGroup.ChangeAction.Update)
           {
               throw new UnsupportedOperationException("When specifying an Action of Remove or Update, an Id must be specified");
           }
       }
		
       groupDataItem.setAttribute("allowEdit", Boolean.toString(this.getAllowEdit()));
       groupDataItem.setAttribute("allowRemove", Boolean.toString(this.getAllowRemove()));
       groupDataItem.setAttribute("selected", Boolean.toString(this.getIsSelected()));
       
		
        if (this.getAction() != ChangeAction.NotApplicable)
        {
            // ChangeAction does not override toString, so this is the constant name that
            // loadFromXml reads back with valueOf.
            groupDataItem.setAttribute("action", this.getAction().toString());
        }

        // Appends each data item's element and then each nested GroupDataItem element inside this
        // ItemGroup element.
        this.saveDataItemsToXml(groupDataItem);
			
		return groupDataItem;
	}

	public void setAction(ChangeAction value)
	{
		_action = value;
	}
	
	public void setAllowEdit(boolean value) 
	{
		_allowEdit = value;
	}

	public void setAllowRemove(boolean value)
	{
		_allowRemove = value;
	}

	public void setId(int value)
	{
		_id = value;
	}

	public void setIsSelected(boolean value)
	{
		_isSelected = value;
	}
}
