package com.renvaro.common;

/**
 * Provides an easy means of supporting notify collection changed events.
 */
public class NotifyCollectionChangedListenerSupport extends EventListenerSupportBase <CollectionChangedListener, NotifyCollectionChangedEventObject>
{
	/**
	 * @see com.renvaro.common.EventListenerSupportBase#fireEvent(java.lang.Object, java.lang.Object)
	 */
	@Override
	public void fireEvent(CollectionChangedListener source, NotifyCollectionChangedEventObject arguments)
	{
		// The parameter named source is the listener receiving the event, not the object that
		// raised it.
		source.onCollectionChanged(arguments);
	}
}
