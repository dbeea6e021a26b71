package com.renvaro.business.forms.dataitems;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Represents an object that contains task data items.
 */
public abstract class TaskDataItemContainer
{
	/**
	 * Plain data items and group items are kept in separate lists. Saving writes all plain items
	 * first, then the groups.
	 */
	private List<TaskDataItem> _dataItems =
			new ArrayList<TaskDataItem>();

	private List<TaskGroupDataItem> _groupDataItems =
			new ArrayList<TaskGroupDataItem>();
	
	/**
	 * Adds a task data item to the container
	 *
	 * @param dataItem The data item to add
	 */
	public void addDataItem(TaskDataItem dataItem)
	{
		_dataItems.add(dataItem);
	}

	/**
	 * Removes all of the task data items from the container
	 */
	public void clearDataItems()
	{
		_dataItems.clear();
		_groupDataItems.clear();
	}

	/**
	 * Creates a new group item to be used
	 */
	public TaskGroupDataItem createGroupDataItem()
	{
		return new TaskGroupDataItem();
	}

	/**
	 * Returns the first group with an equal name, or null. Each stored group needs a non-null name
	 * for the comparison.
	 */
	public TaskGroupDataItem findGroup(String name)
	{
		for (TaskGroupDataItem group: _groupDataItems)
		{
			if (group.getName().equals(name))
			{
				return group;
			}
		}

		return null;
	}

	/**
	 * Finds the specified task data item
	 *
	 * @param name The name of the data item
	 */
	public TaskDataItem findItem(String name)
	{
		// Returns the first item with an equal name. Names aren't forced unique, so a later
		// duplicate can't be found here.
		for (TaskDataItem item: _dataItems)
		{
			if (item.getName().equals(name))
			{
				return item;
			}
		}

		return null;
	}

	/**
	 * Appends to the caller's list only items whose attachment id is non-null. It searches this
	 * container's items first, then each group's item groups depth-first. It stops once the list
	 * size equals numberRequired. Entries already in the list count toward that limit, and a list
	 * that is already longer never triggers the stop.
	 */
	public void findUsedDataItemsWithAttachments(List<AttachmentTaskDataItem> dataItems, int numberRequired)
	{
		for (TaskDataItem dataItem: getDataItems()) {
			AttachmentTaskDataItem atdi = dataItem instanceof AttachmentTaskDataItem ? (AttachmentTaskDataItem)dataItem : null;
			if (atdi != null && atdi.getAttachmentId() != null) {
				dataItems.add(atdi);
			}
			if (dataItems.size() == numberRequired) {
				return;
			}
		}

		for (TaskGroupDataItem groupDataItem : this._groupDataItems) {
			for (TaskItemGroup itemGroup : groupDataItem.getItemGroups())
			{
				itemGroup.findUsedDataItemsWithAttachments(dataItems, numberRequired);
				if (dataItems.size() == numberRequired) {
					return;
				}
			}			
		}
	};	

	/**
	 * Gets the number of task data items held in the container
	 *
	 * @return The task data item count
	 */
	public int getDataItemCount()
	{
		return _dataItems.size();
	}

	/**
	 * Gets a list of the task data items held in the container
	 *
	 * @return The task data items held in the container.
	 */
	public List<TaskDataItem> getDataItems()
	{
		return _dataItems;
	}

	public List<TaskGroupDataItem> getGroups()
	{
		return _groupDataItems;
	}

	public void loadDataFromJson(JSONObject dataItemsContainerJson, boolean clear) throws JSONException {
		if (clear) {
			clearDataItems();
		}

		// With clear false, data items are appended to the existing ones. If the JSON has
		// groupDataItems, the groups are still replaced, because loadGroupItems clears them first.
		loadDataItems(dataItemsContainerJson.optJSONArray("dataItems"));
		if (dataItemsContainerJson.has("groupDataItems"))
		{
			loadGroupItems(dataItemsContainerJson.getJSONArray("groupDataItems"));
		}
	}

	public void loadDataFromXml(Element element, boolean clear) {
		if (element == null) {
			throw new RuntimeException("Task DataItems element is missing");
		} else {
			if (clear) {
				clearDataItems();
				_groupDataItems.clear();
			}
			
			// Strict loader: any child element other than DataItem or GroupDataItem throws.
			// Non-element nodes, such as whitespace text, are skipped.
			NodeList list = element.getChildNodes(); 
			for (int i = 0; i < list.getLength(); i++) {
				if (!(list.item(i) instanceof Element))
				{
					continue;
				}
				Element innerElement = (Element)list.item(i);
				if (innerElement.getTagName().equals("DataItem")) {
					TaskDataItem dataItem = TaskDataItem.create(innerElement);
					if (dataItem != null) {
						addDataItem(dataItem);
					}
				}
				else if (innerElement.getTagName().equals("GroupDataItem"))
				{
					TaskGroupDataItem groupDataItem = this.createGroupDataItem();
					groupDataItem.loadFromXml(innerElement);
					_groupDataItems.add(groupDataItem);
				}
				else
				{
					throw new RuntimeException(String.format("Unexpected data item element '%1$s' in task XML", innerElement.getTagName()));
				}						 
			}
		}

	}

	/**
	 * Loads data items from the xml into the list
	 *
	 * @param dataItemsElement The xml element
	 */
	public void loadDataItems(Element dataItemsElement)
	{
		// Unlike loadDataFromXml, this never clears, and it skips unknown child elements without
		// error.
		NodeList list = dataItemsElement.getChildNodes(); 
		for (int i = 0; i < list.getLength(); i++) {
			if (!(list.item(i) instanceof Element))
			{
				continue;
			}
			Element innerElement = (Element)list.item(i);
			if (innerElement.getTagName().equals("DataItem")) {
				TaskDataItem dataItem = TaskDataItem.create(innerElement);
				if (dataItem != null) {
					addDataItem(dataItem);
				}
			}
			else if (innerElement.getTagName().equals("GroupDataItem"))
			{
				TaskGroupDataItem groupDataItem = this.createGroupDataItem();
				groupDataItem.loadFromXml(innerElement);
				_groupDataItems.add(groupDataItem);
			}						 
		}
	}

	public void loadDataItems(JSONArray dataItemsJson) throws JSONException {
		// A null array does nothing and null entries are skipped. Items are only appended, never
		// replaced.
		if (dataItemsJson == null) {
			return;
		}

		for (int index = 0; index < dataItemsJson.length(); index++) {
			JSONObject childJson = dataItemsJson.optJSONObject(index);
			if (childJson == null) {
				continue;
			}

			TaskDataItem childDataItem = TaskDataItem.create(childJson);
			addDataItem(childDataItem);
		}
	}	

	/**
	 * Removes the specified dataItem from the container
	 *
	 * @param dataItem The data item to remove
	 *
	 * @return True if the data item was successfully removed, false otherwise
	 */
	public boolean removeDataItem(TaskDataItem dataItem)
	{
		return _dataItems.remove(dataItem);
	}

	/**
	 * Removes the data item at the specified index
	 *
	 * @param index The index into the data item
	 */
	public void removeDataItemAt(int index)
	{
		// An index outside 0 to count minus 1 throws IndexOutOfBoundsException.
		_dataItems.remove(index);
	}

	/**
	 * Saves a list of data items to the specified xml element
	 *
	 * @param dataItemsElement The element to save the data items to
	 */
	public void saveDataItemsToXml(Element dataItemsElement)
	{
		for (TaskDataItem dataItem : _dataItems)
		{
			Element elementDataItem = dataItem.saveToXml(dataItemsElement.getOwnerDocument());
			dataItemsElement.appendChild(elementDataItem);
		}
		// Groups are written after all plain items, so they come last among the children.
		this.saveGroupItemsToXml(dataItemsElement);
	}

	public JSONArray saveGroupItemsToJson() throws JSONException {
		JSONArray jsonGroupItems = new JSONArray();

		for (TaskGroupDataItem groupDataItem: _groupDataItems)
		{
			JSONObject groupItemJson = groupDataItem.saveToJson();
			jsonGroupItems.put(groupItemJson);
		}

		return jsonGroupItems;		
	}
	
	public void saveGroupItemsToXml(Element dataItemsElement)
	{
		for (TaskGroupDataItem groupDataItem : this.getGroups())
		{
			Element elementDataItem = groupDataItem.saveToXml(dataItemsElement.getOwnerDocument());
			dataItemsElement.appendChild(elementDataItem);
		}		
	}
	
	public void loadGroupItems(JSONArray groupDataItemsJson) throws JSONException 
	{
		// Clears existing groups first, even when the array is null. A null array therefore leaves
		// the container with no groups.
		this._groupDataItems.clear();
		if (groupDataItemsJson == null) {
			return;
		}

		for (int index = 0; index < groupDataItemsJson.length(); index++) {
			JSONObject childJson = groupDataItemsJson.optJSONObject(index);
			if (childJson == null) {
				continue;
			}

			TaskGroupDataItem childDataItem = this.createGroupDataItem();
			childDataItem.loadFromJson(childJson);
			_groupDataItems.add(childDataItem);
		}	
	}
	
	public void updateGroupItems(JSONArray groupDataItemsJson) throws JSONException 
	{
		if (groupDataItemsJson == null) {
			return;
		}

		for (int index = 0; index < groupDataItemsJson.length(); index++) {
			JSONObject childJson = groupDataItemsJson.optJSONObject(index);
			if (childJson == null) {
				continue;
			}

			TaskGroupDataItem childDataItem = new TaskGroupDataItem();			
			childDataItem.loadFromJson(childJson);

			// Replaces groups by name. The first matching group is removed and the new one
			// appended at the end, so an updated group moves to the end of the list. A group with
			// no match is simply added.
			TaskGroupDataItem existingGroupDataItem = null;
			for (TaskGroupDataItem groupDataItem: this._groupDataItems)
			{
				if (groupDataItem.getName().equals(childDataItem.getName()))
				{
					existingGroupDataItem = groupDataItem;
					break;
				}
			}

			if (existingGroupDataItem != null)
			{
				this._groupDataItems.remove(existingGroupDataItem);
			}

			_groupDataItems.add(childDataItem);			

		}	
	}	
}
