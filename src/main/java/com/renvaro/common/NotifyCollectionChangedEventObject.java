package com.renvaro.common;

import java.util.EventObject;

/**
 * Provides data for the collection changed event.
 */
public class NotifyCollectionChangedEventObject extends EventObject
{
	private static final long serialVersionUID = 8344140269546463591L;
	
	private NotifyCollectionChangedAction		_action;
	/**
	 * -1 means no index on that side: both stay -1 for Reset, and the unused side stays -1 for Add
	 * and Remove.
	 */
	private int											_oldStartingIndex = -1;
	private int											_newStartingIndex = -1;
	/**
	 * Arrays stay null for a side the action does not involve.
	 */
	private Object[]										_oldItems;
	private Object[]										_newItems;

	/**
	 * Initializes a new instance of the {@link NotifyCollectionChangedEventObject}.
	 * 
	 * @param sender
	 *				The object on which the event occurred.
	 * @param action
	 *				The action that causes the event.
	 */
	public NotifyCollectionChangedEventObject(Object sender, NotifyCollectionChangedAction action)
	{
		super(sender);
		
		// Reset carries no items or indexes, so this constructor accepts only Reset and throws for
		// any other action.
		if (action != NotifyCollectionChangedAction.Reset)
		{
			throw new UnsupportedOperationException(String.format("Only action '%1$s' is supported for this NotifyCollectionChangedEventArgs constructor", NotifyCollectionChangedAction.Reset.name()));
		}
		
		_action = action;
	}
	
	/**
	 * Initializes a new instance of the {@link NotifyCollectionChangedEventObject}.
	 * 
	 * @param sender
	 *				The object on which the event occurred.
	 * @param action
	 *				The action that causes the event.
	 * @param changedItem
	 *				The item affected by the change.
	 * @param index
	 *				The index where the change occurred.
	 */
	public NotifyCollectionChangedEventObject(Object sender, NotifyCollectionChangedAction action, Object changedItem, int index)
	{
		super(sender);
		
		if ((action != NotifyCollectionChangedAction.Add) && (action != NotifyCollectionChangedAction.Remove))
		{
			throw new UnsupportedOperationException("NotifyCollectionChangedEventArgs constructor only supports Add or Remove");
		}
		
		_action = action;
		
		// Add fills only the new side and Remove only the old side; the other side keeps a null
		// array and index -1.
		if (action == NotifyCollectionChangedAction.Add)
		{
			_newItems = new Object [] { changedItem };
			_newStartingIndex = index;
		}
		else
		{
			_oldItems = new Object [] { changedItem };
			_oldStartingIndex = index;
		}
	}
	
	/**
	 * Initializes a new instance of the {@link NotifyCollectionChangedEventObject}.
	 * 
	 * @param sender
	 * 				The object on which the event occurred.
	 * @param action
	 *				The action that causes the event.
	 * @param newItem
	 *				The new item that is replacing the original item.
	 * @param oldItem
	 *				The original item that is replaced.
	 * @param index
	 *				The index where the change occurred.
	 */
	public NotifyCollectionChangedEventObject(Object sender, NotifyCollectionChangedAction action, Object newItem, Object oldItem, int index)
	{
		super(sender);
		
		if (action != NotifyCollectionChangedAction.Replace)
		{
			throw new UnsupportedOperationException(String.format("Only action '%1$s' is supported for this NotifyCollectionChangedEventArgs constructor", NotifyCollectionChangedAction.Replace.name()));
		}
		
		_action = action;
		// Each item is wrapped in a one-element array.
		_newItems = new Object [] { newItem };
		_oldItems = new Object [] { oldItem };
		// Only the new starting index is set; the old starting index stays -1, although the old
		// item sat at the same index.
		_newStartingIndex = index;
	}
	
	/**
	 * Gets the action that caused the event.
	 */
	public NotifyCollectionChangedAction getAction()
	{
		return _action;
	}
	
	/**
	 * Gets the list of new items involved in the change.
	 */
	public Object [] getNewItems()
	{
		return _newItems;
	}
	
	/**
	 * Gets the index at which the change occurred.
	 */
	public int getNewStartingIndex()
	{
		return _newStartingIndex;
	}
	
	/**
	 * Gets the list of items affected by a Replace or Remove action.
	 */
	public Object [] getOldItems()
	{
		return _oldItems;
	}
	
	/**
	 * Gets the index at which a Remove action occurred.
	 */
	public int getOldStartingIndex()
	{
		return _oldStartingIndex;
	}
}
