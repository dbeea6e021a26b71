package com.renvaro.common;

/**
 * A collection that tells listeners when its items change.
 */
public interface INotifyCollectionChanged
{
	void registerCollectionChangedListener(CollectionChangedListener listener);

	void unregisterCollectionChangedListener(CollectionChangedListener listener);
}
