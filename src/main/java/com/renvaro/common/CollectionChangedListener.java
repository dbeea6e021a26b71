package com.renvaro.common;

/**
 * Listens for changes to an {@link INotifyCollectionChanged} collection.
 */
public interface CollectionChangedListener
{
	void onCollectionChanged(NotifyCollectionChangedEventObject args);
}
