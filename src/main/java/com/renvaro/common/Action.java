package com.renvaro.common;

/**
 * A method that takes no arguments and returns nothing.
 */
public interface Action
{
	void run();
}
