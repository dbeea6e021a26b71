package com.renvaro.common;

import java.beans.PropertyChangeEvent;

/**
 * Listens for property changes of an {@link INotifyPropertyChanged} object.
 */
public interface PropertyChangedListener
{
	void onPropertyChanged(PropertyChangeEvent evt);
}
