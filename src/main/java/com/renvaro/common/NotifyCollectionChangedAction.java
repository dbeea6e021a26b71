package com.renvaro.common;

/**
 * How a collection changed.
 */
public enum NotifyCollectionChangedAction
{
	Add, Remove, Replace, Reset
}
