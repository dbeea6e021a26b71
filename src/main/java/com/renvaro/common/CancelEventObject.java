package com.renvaro.common;

/**
 * An event that carries a piece of data, and whether what is about to happen is cancelled.
 */
public class CancelEventObject<T> extends DataEventObject<T>
{
	private final boolean _cancel;

	public CancelEventObject(Object source, T data, boolean cancel)
	{
		super(source, data);
		_cancel = cancel;
	}

	public boolean getCancel()
	{
		return _cancel;
	}
}
