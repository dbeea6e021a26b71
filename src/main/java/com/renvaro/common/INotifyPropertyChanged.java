package com.renvaro.common;

/**
 * An object that tells listeners when its properties change.
 */
public interface INotifyPropertyChanged
{
	void registerPropertyChangedListener(PropertyChangedListener listener);

	void unregisterPropertyChangedListener(PropertyChangedListener listener);
}
