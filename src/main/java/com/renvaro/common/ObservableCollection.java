package com.renvaro.common;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Provides a dynamic data collection that notifies listeners when items get added, removed or updated.
 * 
 * @param <T>
 *            Item type.
 */
public class ObservableCollection<T> extends ArrayList<T> implements INotifyCollectionChanged, INotifyPropertyChanged
{
	private static final long serialVersionUID = 5306438312345932767L;
	
	/**
	 * Listeners for this object.
	 */
	private NotifyPropertyChangedListenerSupport	_propertyChangedListeners;
	private NotifyCollectionChangedListenerSupport	_collectionChangedSupport;
	private boolean								_busy;
	
	public ObservableCollection()
	{
		_propertyChangedListeners = new NotifyPropertyChangedListenerSupport();
		_collectionChangedSupport = new NotifyCollectionChangedListenerSupport();
	}
	
	/**
	 * @see java.util.ArrayList#add(java.lang.Object)
	 */
	@Override
	public boolean add(T object)
	{
		// Appends are routed through add(int, T) so they raise the same events; on a three-item
		// list the Add event carries index 3.
		add(this.size(), object);
		
		return true;
	}
	
	/**
	 * @see java.util.ArrayList#remove(int)
	 */
	@Override
	public T remove(int index)
	{
		// The reentrancy check runs before the change, so a rejected call leaves the list
		// untouched.
		checkReentrancy();
		
		T item = super.remove(index);
		
		// raise changes
		onPropertyChanged("Count");
		onPropertyChanged("Item[]");
		// Events are raised after the change, in the order Count, Item[], then the collection
		// event, so listeners see the updated list.
		onCollectionChanged(new NotifyCollectionChangedEventObject(this, NotifyCollectionChangedAction.Remove, item, index));
		
		return item;
	}
	
	/**
	 * @see java.util.ArrayList#add(int, java.lang.Object)
	 */
	@Override
	public void add(int index, T element)
	{
		checkReentrancy();
		
		super.add(index, element);
		
		// raise changes
		onPropertyChanged("Count");
		onPropertyChanged("Item[]");
		onCollectionChanged(new NotifyCollectionChangedEventObject(this, NotifyCollectionChangedAction.Add, element, index));
	}
	
	/**
	 * @see java.util.ArrayList#remove(java.lang.Object)
	 */
	@Override
	public boolean remove(Object object)
	{
		checkReentrancy();
		
		// The index has to be taken before removal, because afterwards the item can no longer be
		// found.
		int index = indexOf(object);
		
		// Events are raised only when an item was removed.
		boolean success = super.remove(object);
		
		if (!success)
		{
			return false;
		}
		
		// raise changes
		onPropertyChanged("Count");
		onPropertyChanged("Item[]");
		onCollectionChanged(new NotifyCollectionChangedEventObject(this, NotifyCollectionChangedAction.Remove, object, index));
		
		return success;
	}
	
	/**
	 * @see java.util.ArrayList#set(int, java.lang.Object)
	 */
	@Override
	public T set(int index, T object)
	{
		checkReentrancy();
		
		// Replacing leaves the size unchanged, so Count is not raised.
		T previousItem = super.set(index, object);
		
		// raise changes
		onPropertyChanged("Item[]");
		onCollectionChanged(new NotifyCollectionChangedEventObject(this, NotifyCollectionChangedAction.Replace, object, previousItem, index));
		
		return previousItem;
	}
	
	/**
	 * @see java.util.ArrayList#addAll(java.util.Collection)
	 */
	@Override
	public boolean addAll(Collection<? extends T> items)
	{
		// Each item is appended through add, so each raises its own events.
		for (T item : items)
		{
			add(item);
		}
		
		return !items.isEmpty();
	}
	
	/**
	 * @see java.util.ArrayList#removeAll(java.util.Collection)
	 */
	@Override
	public boolean removeAll(Collection<?> items)
	{
		// Every occurrence of each item is removed through remove, so each raises its own events.
		boolean changed = false;
		for (Object item : items)
		{
			while (remove(item))
			{
				changed = true;
			}
		}
		
		return changed;
	}
	
	/**
	 * @see java.util.ArrayList#clear()
	 */
	@Override
	public void clear()
	{
		checkReentrancy();
		
		super.clear();
		
		// raise changes
		onPropertyChanged("Count");
		onPropertyChanged("Item[]");
		// Reset carries no items or indexes.
		onCollectionChanged(new NotifyCollectionChangedEventObject(this, NotifyCollectionChangedAction.Reset));
	}
	
	//<editor-fold desc="INotifyCollectionChanged">
	/**
	 * @see com.renvaro.common.INotifyCollectionChanged#registerCollectionChangedListener(com.renvaro.common.CollectionChangedListener)
	 */
	@Override
	public void registerCollectionChangedListener(CollectionChangedListener listener)
	{
		_collectionChangedSupport.registerListener(listener);
	}
	
	/**
	 * @see com.renvaro.common.INotifyCollectionChanged#unregisterCollectionChangedListener(com.renvaro.common.CollectionChangedListener)
	 */
	@Override
	public void unregisterCollectionChangedListener(CollectionChangedListener listener)
	{
		_collectionChangedSupport.unregisterListener(listener);
	}
	
	/**
	 * Raises the CollectionChanged event
	 */
	private void onCollectionChanged(NotifyCollectionChangedEventObject args)
	{
		// Firing is skipped when nobody listens, but the event object has already been built by
		// the caller.
		if (_collectionChangedSupport.hasListeners())
		{
			_busy = true;
			try
			{
				_collectionChangedSupport.fireEvent(args);
			}
			finally
			{
				_busy = false;
			}
		}
	}
	//</editor-fold>
	
	//<editor-fold desc="INotifyProperty Changed">
	/**
	 * @see com.renvaro.common.INotifyPropertyChanged#registerPropertyChangedListener(com.renvaro.common.PropertyChangedListener)
	 */
	@Override
	public void registerPropertyChangedListener(PropertyChangedListener listener)
	{
		_propertyChangedListeners.registerListener(listener);
	}
	
	/**
	 * @see com.renvaro.common.INotifyPropertyChanged#unregisterPropertyChangedListener(com.renvaro.common.PropertyChangedListener)
	 */
	@Override
	public void unregisterPropertyChangedListener(PropertyChangedListener listener)
	{
		_propertyChangedListeners.unregisterListener(listener);
	}
	
	/**
	 * Raises the PropertyChanged event
	 */
	private void onPropertyChanged(String propertyName)
	{
		if (_propertyChangedListeners.hasListeners())
		{
			// Old and new values are always null, so listeners learn only which property changed.
			_propertyChangedListeners.fireEvent(new PropertyChangeEvent(this, propertyName, null, null));
		}
	}
	/**
	 * Check and assert for reentrant attemps to change this collection.
	 */
	private void checkReentrancy()
	{
		if (_busy)
		{
			throw new IllegalStateException("Cannot change ObservableCollection during the handling of an event.");
		}
	}
	//</editor-fold>
}
