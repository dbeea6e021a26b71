package com.renvaro.common;

import java.beans.PropertyChangeEvent;

/**
* Provides an easy means of notifying property changes.
*/
public class NotifyPropertyChangedListenerSupport extends EventListenerSupportBase<PropertyChangedListener, PropertyChangeEvent>
{
	/**
	 * @see com.renvaro.common.EventListenerSupportBase#fireEvent(java.lang.Object, java.lang.Object)
	 */
	@Override
	public void fireEvent(PropertyChangedListener source, PropertyChangeEvent arguments)
	{
		// Here source is the listener being notified, not the object whose property changed.
		source.onPropertyChanged(arguments);
	}
}
