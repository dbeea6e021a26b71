package com.renvaro.common;

import java.util.EventObject;

/**
 * An event that carries no data and names no particular source.
 */
public class EmptyEventObject extends EventObject
{
	private static final Object _noSource = new Object();

	public EmptyEventObject()
	{
		super(_noSource);
	}
}
